package com.brivevel.auntapp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.brivevel.auntapp.R;

/**
 * 抢单确认对话框
 */
public class StrongDialog extends Dialog {

	public StrongDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_strong);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		findViewById(R.id.positive).setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		findViewById(R.id.negative).setOnClickListener(listener);
	}
}
