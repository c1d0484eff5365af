/*
 * StrongDialog with the settle layout; getEditText hands out its price field so callers can read
 * the typed amount.
 */
package com.brivevel.auntapp.util;

import android.content.Context;
import android.widget.EditText;

import com.brivevel.auntapp.R;

/**
 * 结算对话框，输入结算价格
 */
public class FinishDialog extends StrongDialog {

	public FinishDialog(Context context) {
		super(context, R.layout.dialog_finish);
	}

	public EditText getEditText() {
		return (EditText) findViewById(R.id.price);
	}
}
