/*
 * Handles a withdrawal request. The current balance arrives as the "money" intent extra and is
 * only displayed, while the amount typed into moneyEdit is sent with the stored token through
 * RegcashService when confirm is pressed. The reply is read as JSON and its integer status picks
 * the toast to show; only a status outside the listed rejection codes closes the screen.
 */
package com.brivevel.auntapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.service.RegcashService;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现请求Activity
 */
public class RegcashActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView moneyText;
	/**
	 * money is the balance on display, cash the amount last sent, and token the login token read
	 * once in initView.
	 */
	private String money,token,cash;
	private EditText moneyEdit;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regcash);
		initView();
	}

	@Override
	protected void initView() {
		// The launching intent must carry extras with a "money" string; it is shown as given,
		// without formatting.
		Bundle bundle = this.getIntent().getExtras();
		token=SharedPrefsUtil.getValue(this, "token", "");
		money = bundle.getString("money");
		moneyText = (TextView) this.findViewById(R.id.money);
		moneyText.setText(money);
		moneyEdit=(EditText) this.findViewById(R.id.moneyEdit);
		back = (ImageView) this.findViewById(R.id.title_back);
		back.setOnClickListener(this);
		confirm = (Button) this.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.confirm:
			httpRequest(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void httpRequest(int tag) {
		// The trimmed text is sent as is, with no local check for empty or non-numeric input; the
		// reply status alone decides what the user sees.
		cash=moneyEdit.getText().toString().trim();
		RegcashService.httpRequest(token,cash,this,tag);
	}

	@Override
	public void onSuccesOperation(Object result, String url, int tag) {
		String resultText = result.toString();

		// rspCode stays 0 when the response is not JSON or has no integer status field, and 0
		// is shown as a failure, like 2.
		int rspCode = 0;
		try {
			JSONObject object = new JSONObject(resultText);
			rspCode = object.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Codes 0 and 2 to 8 are rejection reasons and keep the screen open. Every other value
		// shows the completion toast and closes it.
		if (rspCode == 2 || rspCode == 0) {
			DisplayToast("失败");
		} else if (rspCode == 3) {
			DisplayToast("阿姨ID错误");
		} else if (rspCode == 4) {
			DisplayToast("没有填写提现金额");
		} else if (rspCode == 5) {
			DisplayToast("不存在的阿姨");
		} else if (rspCode == 6) {
			DisplayToast("提现过了，1天只能提现1次,");
		} else if (rspCode == 7) {
			DisplayToast("提现金额不能大于账户余额");
		} else if (rspCode == 8) {
			DisplayToast("提现金额不合法");
		} else {
			DisplayToast("提现提交完成");
			finish();
		}
	}

	@Override
	public void onFailureOperation(String url) {
		// A failed request shows this toast and keeps the screen open, so confirm can be pressed
		// again.
		DisplayToast("网络连接失敗!");
	}
}
