/*
 * Shows the full details of one order and lets the user claim it or settle it. initView reads the
 * order id from the launching intent and the token from shared preferences, then httpRequest shows
 * a progress dialog and hands both to DetailService. The service reports back through
 * onSuccesOperation or onFailureOperation, and both of them dismiss that dialog. On success the
 * parsed fields land in the shared map, which then fills the views and decides which action button
 * is shown. The two buttons open dialogs that post straight to the server with AsyncHttpClient and
 * close the activity when the reply has status 1.
 */
package com.brivevel.auntapp.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.adapter.GoodsAdp;
import com.brivevel.auntapp.adapter.LogsAdp;
import com.brivevel.auntapp.entity.Goods;
import com.brivevel.auntapp.entity.Logs;
import com.brivevel.auntapp.service.DetailService;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.FinishDialog;
import com.brivevel.auntapp.util.ListViewForScrollView;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.brivevel.auntapp.util.StrongDialog;
import com.brivevel.auntapp.util.Utils;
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

public class DetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageView back;
	private TextView time, category, rmb, cplid, money, address, order_status,
			servicetime, require, textview1, textview2;
	private ListViewForScrollView listLogs, listGoods;
	private BaseAdp<Goods> goodsAdp;
	private BaseAdp<Logs> logsAdp;
	/**
	 * id holds the login token taken from shared preferences, not an order id, and it is sent as
	 * "token" in every request; order_id identifies the order being shown.
	 */
	private String id, order_id;
	/**
	 * Filled by DetailService.onSuccesOperation with the response fields as strings; "goods" and
	 * "logs" hold JSON array text that is parsed again with Gson.
	 */
	Map<String, String> map = new HashMap<String, String>();
	List<Logs> ldatas = new ArrayList<Logs>();
	List<Goods> gdatas = new ArrayList<Goods>();
	/**
	 * Both dialogs are kept in fields so their own button listeners can dismiss them.
	 */
	private FinishDialog dialog;
	private StrongDialog strong;
	private Button button1, button2;
	private PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initView();
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		id = SharedPrefsUtil.getValue(this, "token", "");
		// Precondition: the launching intent must carry extras containing "order_id", as the row
		// click in FinishActivity supplies.
		order_id = bundle.getString("order_id");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		category = (TextView) findViewById(R.id.category);
		rmb = (TextView) findViewById(R.id.rmb);
		cplid = (TextView) findViewById(R.id.cplid);
		money = (TextView) findViewById(R.id.money);
		address = (TextView) findViewById(R.id.address);
		order_status = (TextView) findViewById(R.id.order_status);
		servicetime = (TextView) findViewById(R.id.servicetime);
		require = (TextView) findViewById(R.id.require);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		listLogs = (ListViewForScrollView) findViewById(R.id.listView1);
		listGoods = (ListViewForScrollView) findViewById(R.id.listView2);
		goodsAdp = new GoodsAdp(this);
		logsAdp = new LogsAdp(this);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Both pull directions do the same thing here, reloading the single order with tag 1,
		// because one record has no further page to load.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						httpRequest(1);
						// The pull indicator is ended by FinishRefresh rather than by the request
						// callbacks, so the spinner and the progress dialog stop independently.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						httpRequest(1);
						new FinishRefresh().execute();
					}

				});

		httpRequest(1);
	}

	/**
	 * Each call shows a new progress dialog in the inherited proDialog field; only the response
	 * callbacks dismiss it. The tag is passed through to the service unchanged.
	 */
	public void httpRequest(int tag) {
		proDialog = ProgressDialog.show(this, null, "请稍候...");
		DetailService.httpRequest(order_id, id, this, tag);
	}

	public void onSuccesOperation(Object result, String url, int tag) {
		String str = result.toString();
		Gson gson = new Gson();
		// The service call parses the response text into map and returns whether it succeeded;
		// when it returns false, no view is touched and a network-failure toast is shown.
		if (DetailService.onSuccesOperation(str, map)) {

			order_status.setText(map.get("order_status"));
			category.setText(map.get("type"));
			cplid.setText(map.get("order_id"));
			String times = Utils.convertDate(map.get("dateline"),
					"yyyy-MM-dd HH:mm");
			time.setText(times);
			// Both prices are shown as the raw strings from the response, prefixed with the
			// currency sign; for example, all_price "80" displays as ￥80.
			rmb.setText("￥" + map.get("all_price"));
			money.setText("￥" + map.get("js_price"));
			address.setText(map.get("service_addr"));
			String servicetimes = Utils.convertDate(map.get("service_time"),
					"yyyy-MM-dd HH:mm");
			servicetime.setText(servicetimes);
			require.setText(ToSBC(map.get("service_demand")));
			// The goods and logs text is turned into typed lists through TypeToken, because a
			// plain List.class would lose the element type.
			gdatas = gson.fromJson(map.get("goods"),
					new TypeToken<List<Goods>>() {
					}.getType());
			ldatas = gson.fromJson(map.get("logs"),
					new TypeToken<List<Logs>>() {
					}.getType());
			// The status text picks the action: "未抢" shows button1, which opens the claim dialog;
			// "已接单" shows button2, which opens the settle dialog; any other status hides both. The
			// map must contain order_status, or equals is called on null.
			if (map.get("order_status").equals("未抢")) {
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
			} else if (map.get("order_status").equals("已接单")) {
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.VISIBLE);
			} else {
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
			}
			// A list is bound only when parsing gives a non-empty list. For example, goods "[]"
			// gives size 0, so the goods heading textview2 is hidden and no adapter is set.
			if (gdatas != null && gdatas.size() != 0) {
				gdatas = gson.fromJson(map.get("goods"),
						new TypeToken<List<Goods>>() {
						}.getType());
				goodsAdp.setDatas(gdatas);
				listGoods.setAdapter(goodsAdp);
			} else {
				textview2.setVisibility(View.GONE);
			}
			if (ldatas != null && ldatas.size() != 0) {
				logsAdp.setDatas(ldatas);
				listLogs.setAdapter(logsAdp);
			} else {
				textview1.setVisibility(View.GONE);
			}
		} else {
			DisplayToast("网路连接失败");
		}
		// Runs after either branch, so the dialog opened in httpRequest is closed whether parsing
		// worked or not.
		proDialog.dismiss();
	}

	/**
	 * Called by the service when the request itself fails; it also closes the progress dialog.
	 */
	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败");
		proDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.button1:
			showStrongDialog();
			break;

		case R.id.button2:
			showFinishDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * A new FinishDialog is built on each click. Its positive button posts the typed price
	 * together with the key, order id and token to Constants.end.
	 */
	private void showFinishDialog() {
		dialog = new FinishDialog(this);
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = dialog.getEditText();
				String str = editText.getText().toString();
				System.out.println(str);
				RequestParams params = new RequestParams();
				params.put("key", "YOUR_API_KEY");
				params.put("order_id", order_id);
				params.put("token", id);
				// The price is sent exactly as typed; an empty entry is left to the server, which
				// answers with status 5.
				params.put("price", str);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(Constants.end, params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								String str = response.toString();
								JSONObject data_obj;
								// rspCode starts at 0, so if "status" cannot be read, no branch
								// matches and no toast appears.
								int rspCode = 0;
								try {
									data_obj = new JSONObject(str);

									rspCode = data_obj.getInt("status");
									// The "result" value is discarded; this call can only throw,
									// and since status was read first, rspCode keeps its value
									// even then.
									data_obj.getString("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only status 1 closes the activity; statuses 2 to 7 each show
								// their own message and leave the screen open.
								if (rspCode == 1) {
									Toast.makeText(DetailActivity.this, "结算成功",
											Toast.LENGTH_SHORT).show();
									finish();

								} else if (rspCode == 2) {
									Toast.makeText(DetailActivity.this, "结算失败",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 3) {
									Toast.makeText(DetailActivity.this, "订单ID错误",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 4) {
									Toast.makeText(DetailActivity.this, "阿姨ID错误",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 5) {
									Toast.makeText(DetailActivity.this, "没有填写结算价格",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 6) {
									Toast.makeText(DetailActivity.this, "不是自己的订单",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 7) {
									Toast.makeText(DetailActivity.this, "订单状态错误",
											Toast.LENGTH_SHORT).show();
								}
							}

							// Covers transport or HTTP failures that arrive with a JSON error
							// body, and shows one generic message.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								Toast.makeText(DetailActivity.this, "失败",
										Toast.LENGTH_SHORT).show();
							}
						});

				// The dialog closes as soon as the request is queued, before any reply comes back.
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Same flow as showFinishDialog, but it posts to Constants.qiang with no price. Statuses 5 and
	 * 6 carry different messages here than in settling.
	 */
	private void showStrongDialog() {
		strong = new StrongDialog(this);
		strong.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams(); 
				params.put("key", "YOUR_API_KEY");
				params.put("order_id", order_id);
				params.put("token", id);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(Constants.qiang, params,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								String str = response.toString();
								JSONObject data_obj;
								int rspCode = 0;
								try {
									data_obj = new JSONObject(str);
									rspCode = data_obj.getInt("status");
									data_obj.getString("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (rspCode == 1) {
									Toast.makeText(DetailActivity.this, "抢单成功",
											Toast.LENGTH_SHORT).show();
									finish();

								} else if (rspCode == 2) {
									Toast.makeText(DetailActivity.this, "抢单失败",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 3) {
									Toast.makeText(DetailActivity.this, "订单ID错误",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 4) {
									Toast.makeText(DetailActivity.this, "阿姨ID错误",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 5) {
									Toast.makeText(DetailActivity.this, "订单不存在",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 6) {
									Toast.makeText(DetailActivity.this, "订单已被抢",
											Toast.LENGTH_SHORT).show();
								} else if (rspCode == 7) {
									Toast.makeText(DetailActivity.this, "订单状态错误",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								Toast.makeText(DetailActivity.this, "失败",
										Toast.LENGTH_SHORT).show();
							}
						});
				strong.dismiss();
			}
		});
		strong.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strong.dismiss();
			}
		});
		strong.show();

	}

	// Ends the pull-to-refresh animation back on the UI thread.
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * The task does no background work; it exists so that onRefreshComplete runs in
		 * onPostExecute, after the refresh callback has returned.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mPullRefreshScrollView.onRefreshComplete();
		}

	}
}
