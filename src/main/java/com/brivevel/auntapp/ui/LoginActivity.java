/*
 * Signs the user in: the login button calls httpRequest, which checks that both trimmed fields are
 * non-empty and then passes them to LoginService. On a successful response, the token from the
 * service's map is stored under "token", where the other screens read it. MainActivity is then
 * opened with the name and money values, and this screen closes.
 */
package com.brivevel.auntapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.service.LoginService;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener   {

	private Button loginBtn;
	private EditText actEdt, pwdEdt;
	private String username, password;
	Map<String, String> map = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		initView();		
	}
	
	@Override
	protected void initView() {
		loginBtn = (Button) findViewById(R.id.login);
		actEdt = (EditText) findViewById(R.id.actEdt);
		pwdEdt = (EditText) findViewById(R.id.pwdEdt);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.login:
			httpRequest(1);
			break;
		}
	}

	@Override
	public void httpRequest(int tag) {
		// Trimming means input made only of spaces counts as empty, so it is rejected before any
		// request is sent.
		username = actEdt.getText().toString().trim();
		password = pwdEdt.getText().toString().trim();
		if (username.equals("")) {
			DisplayToast("用户名不能为空!");
		} else if (password.equals("")) {
			DisplayToast("密码不能为空!");
		} else {
			LoginService.httpRequest(username, password, this, tag);
		}		
	}

	@Override
	public void onSuccesOperation(Object obj, String url, int tag) {
		String result = obj.toString();
		if(LoginService.onSuccesOperation(result, map)){
			DisplayToast("登录成功!");
			// 保存token
			SharedPrefsUtil.putValue(LoginActivity.this, "token", map.get("token"));
			Bundle mBundle = new Bundle();  
			mBundle.putSerializable("name", map.get("name"));
			mBundle.putSerializable("money", map.get("money"));
			openActivity(MainActivity.class, mBundle); 
		    // Finishing removes the login screen from the back stack, so pressing back in
		    // MainActivity does not come back here.
		    this.finish();
		}else{
			DisplayToast("账号或者密码错误!");
		}
		
	}

	@Override
	public void onFailureOperation(String url) {
		DisplayToast("网络连接失敗!");
	}

}
