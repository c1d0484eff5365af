/*
 * Untitled dialog whose layout must hold views with the ids positive and negative. The public
 * constructor uses the grab-confirm layout, and subclasses pass their own.
 */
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
		this(context, R.layout.dialog_strong);
	}

	/** 使用另一个带 positive、negative 按钮的布局 */
	protected StrongDialog(Context context, int layout) {
		super(context);
		// Must come before setContentView, which rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		// If the layout lacks this id, findViewById returns null and this call throws.
		findViewById(R.id.positive).setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		findViewById(R.id.negative).setOnClickListener(listener);
	}
}
