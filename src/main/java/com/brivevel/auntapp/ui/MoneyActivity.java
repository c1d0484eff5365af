/*
 * Shows the balance and a list of balance changes. On each onResume it requests them from
 * MoneyService with the saved token, and the response handler parses the "result" entry of the
 * filled map as a JSON list of Capital for the adapter. The back icon closes the screen. The
 * withdrawal link opens RegcashActivity with the balance from the latest response.
 */
package com.brivevel.auntapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.adapter.CapitalAdp;
import com.brivevel.auntapp.entity.Capital;
import com.brivevel.auntapp.service.MoneyService;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金变动
 */
public class MoneyActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private ListView listView;
	private String token;
	private BaseAdp<Capital> capitalAdp;
	private TextView moneyText;
	private TextView regcash;

	/**
	 * Filled by MoneyService.onSuccesOperation. onClick reads "money" from here again, so get
	 * returns null while the map is still empty.
	 */
	Map<String, String> map = new HashMap<String, String>();
	List<Capital> datas = new ArrayList<Capital>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_money);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume refreshes the list after returning from RegcashActivity as well
		// as on first display.
		httpRequest(1);
	}

	@Override
	protected void initView() {
		token = SharedPrefsUtil.getValue(MoneyActivity.this, "token", "");
		moneyText = (TextView) findViewById(R.id.money);
		regcash = (TextView) findViewById(R.id.regcash);
		regcash.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		capitalAdp = new CapitalAdp(MoneyActivity.this);
	}

	@Override
	public void httpRequest(int tag) {
		MoneyService.httpRequest(token, this, tag);
	}

	@Override
	public void onSuccesOperation(Object obj, String url, int tag) {
		String result = obj.toString();
		Gson gson = new Gson();
		if(MoneyService.onSuccesOperation(result, map)){
			// Each response replaces the list rather than adding to it, and the adapter is set on
			// the ListView again every time to rebind the rows.
			datas = gson.fromJson(map.get("result"),
					new TypeToken<List<Capital>>() {
			}.getType());
			moneyText.setText(map.get("money"));
			capitalAdp.setDatas(datas);
			listView.setAdapter(capitalAdp);
		}else{
			DisplayToast("网路连接失败");
		}
		
	}

	@Override
	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败");
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.title_back:
				finish();
				break;
			case R.id.regcash:
				Bundle mBundle = new Bundle();  
				// The balance passed on is the string from the last loaded response, not a value
				// recomputed here.
				mBundle.putSerializable("money", map.get("money"));
				openActivity(RegcashActivity.class,mBundle);
				break;
		}
	}

}
