/*
 * Shows the user's balance: every time the screen resumes it posts the stored token to
 * Constants.index, writes the returned "money" value into the money label, and rebuilds the
 * NoSlideViewPager with a CommonTitleAdapter. Two title buttons select pages 0 and 1 and restyle
 * themselves, and the chosen index is kept in NUM so the next resume reopens that page. The
 * fetched amount stays in map under "money" and is read again when the regcash view is tapped,
 * which passes it as the "money" extra to RegcashActivity. Until a reply with status 1 arrives,
 * that extra is null.
 */
package com.brivevel.auntapp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.auntapp.AppManager;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.adapter.CommonTitleAdapter;
import com.brivevel.auntapp.entity.Capital;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.NoSlideViewPager;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyAty extends FragmentActivity implements View.OnClickListener {

	private ImageView back;
	private ListView listView;
	Map<String, String> map = new HashMap<String, String>();
	List<Capital> datas = new ArrayList<Capital>();
	private String token;
	protected ProgressDialog proDialog;
	private Button mUsableBtn, mHistoryBtn;
	private NoSlideViewPager viewPager;
	private TextView moneyText;
	/**
	 * Index of the page last picked with a title button, so initPagerAdapter reopens that page
	 * after the activity is paused and resumed.
	 */
	private int NUM = 0;
	private TextView regcash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hongbao);
		AppManager.getInstance().addActivity(this);
		 
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only after onCreate, so the balance is fetched
		// again and a fresh adapter is set each time.
		initPagerAdapter();
	}

	protected void initView() {
		mUsableBtn = (Button) findViewById(R.id.hongbao_usable);
		mHistoryBtn = (Button) findViewById(R.id.hongbao_history);
		moneyText = (TextView) findViewById(R.id.money);
		regcash = (TextView) findViewById(R.id.regcash);
		regcash.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
 
		mUsableBtn.setOnClickListener(new OnTitleClickListener(0));
		mHistoryBtn.setOnClickListener(new OnTitleClickListener(1));

	}

	private void initPagerAdapter() {
		// The request is asynchronous, so the pager below is set up at once and the balance label
		// is filled later in the callback.
		httpRequest(1);
		viewPager = (NoSlideViewPager) findViewById(R.id.hongbao_viewpager);
		viewPager.setAdapter(new CommonTitleAdapter(
				getSupportFragmentManager(), 1));
		viewPager.setCurrentItem(NUM); // 设置默认显示第0页
	}

	public void httpRequest(int tag) {

		RequestParams params = new RequestParams();
		// The token is read again from shared preferences on each call; when none is stored, an
		// empty string is sent as is.
		String token = SharedPrefsUtil.getValue(this, "token", "");
		params.put("token", token);
		params.put("key","123456789");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.index, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						String str = response.toString();

						// Stays 0 if "status" is missing, because the JSONException skips the rest
						// of the block, and neither branch runs.
						int rspCode = 0;
						try {
							JSONObject data_obj = new JSONObject(str);
							rspCode = data_obj.getInt("status");

							if (rspCode == 1) {
								String result = data_obj.getString("result");
								// "result" is taken as text and parsed a second time. getString
								// also returns the JSON text of a nested object, so this works
								// whether the server sends an object or an encoded JSON string.
								JSONObject des_data = new JSONObject(result);
								map.put("money",
									des_data.getString("money"));
							}else{
								Toast.makeText(MoneyAty.this, "没有资金信息", Toast.LENGTH_SHORT).show();
							}
							 

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after every outcome. On a non-1 status or a parse error, the label
						// keeps the amount from an earlier load, or shows empty text if nothing
						// was loaded yet.
						moneyText.setText(map.get("money"));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						Toast.makeText(MoneyAty.this, "网路连接失败，请检查网络",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.regcash:
			
			Intent intent = new Intent();
			intent.putExtra("money", map.get("money"));
			intent.setClass(MoneyAty.this, RegcashActivity.class);
			startActivity(intent);
			break;
		}
	}

	public class OnTitleClickListener implements View.OnClickListener {

		private int index = 0;

		public OnTitleClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			// Stored so that onResume, which rebuilds the pager, opens this page again.
			NUM = index;
			viewPager.setCurrentItem(index);
			// The selected button gets a green background with white text and the other gets white
			// with green text. Padding is set again after the background change because setting a
			// background drawable applies that drawable's padding to the view.
			if(index == 0){
				mUsableBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_btn_green_left));
				mHistoryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_btn_white_right));
				mUsableBtn.setTextColor(getResources().getColor(R.color.white));
				mHistoryBtn.setTextColor(getResources().getColor(R.color.green));
				mHistoryBtn.setPadding(40, 20, 40, 20);
				mUsableBtn.setPadding(40, 20, 40, 20);
			}
			else {
				mUsableBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_btn_white_left));
				mHistoryBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_btn_green_right));
				mUsableBtn.setTextColor(getResources().getColor(R.color.green));
				mHistoryBtn.setTextColor(getResources().getColor(R.color.white));
				mHistoryBtn.setPadding(40, 20, 40, 20);
				mUsableBtn.setPadding(40, 20, 40, 20);
			}
		}

	}

}
