/*
 * Home screen that shows the worker's order counts and balance and opens the order, money and
 * withdrawal screens. The counts come from MainService, which fills the shared map. The request
 * runs on every onResume, so the figures load on first display and reload whenever the user
 * returns from another screen. Pulling the scroll view either way sends the same request. Clicks
 * open other activities and pass either a list URL constant or the last loaded balance in a
 * Bundle.
 */
package com.brivevel.auntapp.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.service.MainService;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private TextView name, order,today_tast,today_finish,all_finish,new_order,today_not_finish,service_ok;
	private ImageView revise;
	private LinearLayout moneyLayout,regcashLayout,strongLayout,pendingLayout,finishLayout,
	today_tast_lay,today_finish_lay,today_not_finish_lay;
	private TextView moneyText,nofinish;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private String money;
	private String token;
	/**
	 * Holds the latest MainService response fields. onClick reads "money" from here, so get
	 * returns null while the map is still empty.
	 */
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well as the reload
		// after coming back from screens such as RegcashActivity or PendingActivity.
		httpRequest(1);
	}
	
	@Override
	protected void initView() {
		name = (TextView) findViewById(R.id.name);
		moneyText = (TextView) findViewById(R.id.money);
		// Requires extras carrying "name", which LoginActivity supplies; the token read just below
		// is the one LoginActivity stored.
		Bundle bundle = getIntent().getExtras();
		name.setText(bundle.getString("name"));
		token = SharedPrefsUtil.getValue(MainActivity.this, "token", "");
		order = (TextView) findViewById(R.id.order);
		today_tast = (TextView) findViewById(R.id.today_tast);
		today_finish = (TextView) findViewById(R.id.today_finish);
		all_finish = (TextView) findViewById(R.id.all_finish);
		new_order = (TextView) findViewById(R.id.new_order);
		today_not_finish = (TextView) findViewById(R.id.not_finish);
		service_ok = (TextView) findViewById(R.id.service_ok);
		nofinish = (TextView) findViewById(R.id.nofinish);
		nofinish.setOnClickListener(this);
		moneyLayout = (LinearLayout) findViewById(R.id.money_detail);
		moneyLayout.setOnClickListener(this);
		regcashLayout = (LinearLayout) findViewById(R.id.regcash);
		regcashLayout.setOnClickListener(this);
		strongLayout = (LinearLayout) findViewById(R.id.strong);
		strongLayout.setOnClickListener(this);
		pendingLayout = (LinearLayout) findViewById(R.id.pending);
		pendingLayout.setOnClickListener(this);
		finishLayout = (LinearLayout) findViewById(R.id.finish);
		finishLayout.setOnClickListener(this);
		today_tast_lay = (LinearLayout) findViewById(R.id.today_tast_lay);
		today_tast_lay.setOnClickListener(this);
		today_finish_lay = (LinearLayout) findViewById(R.id.today_finish_lay);
		today_finish_lay.setOnClickListener(this);
		today_not_finish_lay = (LinearLayout) findViewById(R.id.today_not_finish_lay);
		today_not_finish_lay.setOnClickListener(this);
		
		revise = (ImageView) findViewById(R.id.revise);
		revise.setOnClickListener(this);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Mode BOTH turns on pull-down and pull-up, and the two listeners below do the same thing.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						httpRequest(1);
						// FinishRefresh ends the refresh indicator as soon as its empty background
						// step returns, not when the HTTP response arrives, so the spinner can
						// disappear before the new numbers are shown.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						httpRequest(1);
						new FinishRefresh().execute();
					}
				});

	}

	@Override
	public void onClick(View arg0) {
		Bundle mBundle = new Bundle(); 
		switch (arg0.getId()) {
		case R.id.regcash:
			mBundle.putSerializable("money", map.get("money"));
			openActivity(RegcashActivity.class,mBundle);
			break;
		case R.id.revise:
			openActivity(ReceiveActivity.class);
			break;
		case R.id.nofinish:
			// The url value picks the list the target screen loads: nofinish and pending both send
			// list_wait2, and the today-task row sends list_wait.
			mBundle.putSerializable("url", Constants.list_wait2);
			openActivity(PendingActivity.class,mBundle);
			break;
		case R.id.today_tast_lay:
			mBundle.putSerializable("url", Constants.list_wait);
			openActivity(PendingActivity.class,mBundle);
			break;
		case R.id.today_finish_lay:
			mBundle.putSerializable("url", Constants.list_tc);
			openActivity(TodayActivity.class,mBundle);
			break;
		case R.id.today_not_finish_lay:
			mBundle.putSerializable("url", Constants.list_complete);
			openActivity(TodayActivity.class,mBundle);
			break;
		case R.id.money_detail:
			openActivity(MoneyAty.class);
			break;
		case R.id.strong:
			openActivity(StrongActivity.class);
			break;
		case R.id.pending:
			mBundle.putSerializable("url", Constants.list_wait2);
			openActivity(PendingActivity.class,mBundle);
			break;
		case R.id.finish:
			mBundle.putSerializable("url", Constants.list_waits);
			openActivity(FinishActivity.class,mBundle);
			break;
		}
	}

	@Override
	public void httpRequest(int tag) {
		MainService.httpRequest(token, this, tag);
	}

	@Override
	public void onSuccesOperation(Object obj, String url, int tag) {
		String result = obj.toString();
		if(MainService.onSuccesOperation(result, map))
		{
			// The order view and the today_not_finish view both show the today_not_finish field.
			order.setText(map.get("today_not_finish"));
			today_tast.setText(map.get("today_tast"));
			today_finish.setText(map.get("today_finish"));
			all_finish.setText(map.get("all_finish"));
			new_order.setText(map.get("new_order"));
			today_not_finish.setText(map.get("today_not_finish"));
			service_ok.setText(map.get("service_ok"));
			moneyText.setText(map.get("money"));
			// Because onResume also triggers this request, the toast appears on every return to
			// the screen, not only after a pull.
			DisplayToast("刷新成功!");
		}else{
			DisplayToast("网路连接失败");
		}
		
	}

	@Override
	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败");
	}
	
	// 不做后台工作，只在主线程结束下拉刷新状态
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Returning null right away means onPostExecute is queued almost as soon as execute()
			// is called.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

}
