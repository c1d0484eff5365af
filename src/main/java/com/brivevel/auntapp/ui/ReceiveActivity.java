/*
 * Lets the user change the password. The button calls httpRequest(1), which sends the current and
 * new password with the stored token through ReceiveService, but only when both new-password
 * fields match. The reply is parsed into map and its status text is always shown; the screen
 * closes only for one exact success message.
 */
package com.brivevel.auntapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.service.ReceiveService;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

public class ReceiveActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private Button button;
	private EditText pwdEdt, newPwdEdt, newPwdEdt2;
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);
		initView();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		pwdEdt = (EditText) findViewById(R.id.editText1);
		newPwdEdt = (EditText) findViewById(R.id.editText2);
		newPwdEdt2 = (EditText) findViewById(R.id.editText3);
	}

	@Override
	public void httpRequest(int tag) {
		String password = pwdEdt.getText().toString().trim();
		String password_new = newPwdEdt.getText().toString().trim();
		String password_new2 = newPwdEdt2.getText().toString().trim();
		// Both entries are trimmed first, so "abc " and "abc" count as equal; on a mismatch
		// nothing is sent and a toast is shown instead.
		if(password_new.equals(password_new2)){
			String token = SharedPrefsUtil.getValue(this, "token", "");
			ReceiveService.httpRequest(token, password, password_new, this, tag);
		}else{
			DisplayToast("两次输入的密码不一致");
		}
	
	}

	@Override
	public void onSuccesOperation(Object result, String url, int tag) {
		String resultText = result.toString();
		if (ReceiveService.onSuccesOperation(resultText, map)) {
			String status = map.get("status");
			DisplayToast(status);
			// Exact comparison with the server's status text; any other message leaves the screen
			// open so the fields can be edited and sent again.
			if(status.equals("密码修改成功"))
			{
				finish();
			}
		} else {
			DisplayToast("网路连接失败");
		}
	}

	@Override
	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button:
			httpRequest(1);
			break;
		default:
			break;
		}
	}

}
