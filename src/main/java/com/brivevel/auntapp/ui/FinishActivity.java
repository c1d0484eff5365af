/*
 * Lists orders from a server endpoint whose URL comes in the intent. Pull-down reloads the first
 * page, and pull-up fetches the next one. httpRequest works out the page number, FinishService
 * fetches it, and onSuccesOperation uses the tag to decide: tag 1 replaces the list, tag 2 appends
 * to it. The shared map carries the response fields, including "limit", from one request to the
 * next. Location fields from BaseActivity feed each row's distance and navigation link, and
 * onDestroy stops those location updates.
 */
package com.brivevel.auntapp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.entity.Detail;
import com.brivevel.auntapp.service.FinishService;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.brivevel.auntapp.util.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private BaseAdp<Detail> finishAdp;
	private PullToRefreshListView listView;
	/**
	 * Rewritten by FinishService on each response; its "limit" entry is the page number last
	 * reported and sets the next pull-up page.
	 */
	Map<String, String> map = new HashMap<String, String>();
	List<Detail> datas = new ArrayList<Detail>();
	private String token,url;
	private LinearLayout nodate;
	/**
	 * Page number sent to the server; it is reset to 1 for every fresh load.
	 */
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);
		initView();
		// Starts location tracking for the distance column; the matching removeUpdates is in
		// onDestroy.
		initLocation(this);
	}

	protected void initView() {
		// The list endpoint is chosen by the caller through the "url" extra, so this one screen
		// can serve different order lists.
		url = getIntent().getExtras().getString("url");
		token = SharedPrefsUtil.getValue(this, "token", "");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		nodate = (LinearLayout) findViewById(R.id.nodate);
		nodate.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				httpRequest(1);
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Paging starts only once a response has put "limit" in the map; before that,
				// pulling up just reloads the first page.
				httpRequest(map.containsKey("limit") ? 2 : 1);
				new FinishRefresh().execute();
			}

		});
		finishAdp = new FinishAdp(this);
		httpRequest(1);
	}

	public void httpRequest(int tag) {
		proDialog = ProgressDialog.show(this, null, "请稍后...");
		if(tag==1){
			limit=1;
		}else{
			// Next page is the stored limit plus one; for example, "2" requests page 3. The entry
			// must parse as an integer.
			limit= Integer.parseInt(map.get("limit"))+1;
		}
		FinishService.httpRequest(limit,url,token, this, tag);
		
	}


	public void onSuccesOperation(Object result, String url, int tag) {
		String str = result.toString();
		Gson gson = new Gson();
		// Four cases, chosen by success and tag: tag 1 success rebinds the adapter and shows the
		// list; tag 2 success appends the page; tag 1 failure hides the list and shows the
		// clickable empty view; tag 2 failure only shows a toast.
		if (FinishService.onSuccesOperation(str, map)&& tag==1) {
			datas = gson.fromJson(map.get("result"),
					new TypeToken<List<Detail>>() {
					}.getType());
		
			finishAdp.setDatas(datas);
			listView.setAdapter(finishAdp);
			listView.setVisibility(View.VISIBLE);
			nodate.setVisibility(View.GONE);
		} else if(FinishService.onSuccesOperation(str, map)&& tag==2){
			datas = gson.fromJson(map.get("result"),
					new TypeToken<List<Detail>>() {
					}.getType());
	
			finishAdp.appendDatas(datas);
			finishAdp.notifyDataSetChanged();
		}else if(!FinishService.onSuccesOperation(str, map)&& tag==1){
			listView.setVisibility(View.GONE);
			DisplayToast("没有订单了");
			nodate.setVisibility(View.VISIBLE);
		}else if(!FinishService.onSuccesOperation(str, map)&& tag==2){
			DisplayToast("没有订单了");
		}
		proDialog.dismiss();
	}

	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败，请检查网络");
		proDialog.dismiss();
	}

	/**
	 * Row adapter that uses the ViewHolder pattern. Each row's click listeners capture final
	 * copies of its item values, because holder is a shared field that the next getView call
	 * overwrites.
	 */
	private class FinishAdp extends BaseAdp {
		private LayoutInflater mInflater;
		private ViewHolder holder;
		protected Context context;

		public FinishAdp(Context context) {
			super(context);
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when there is nothing to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.finish_item, null);
				holder.id = (TextView) convertView.findViewById(R.id.cplid);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.category = (TextView) convertView
						.findViewById(R.id.category);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.viewBtn = (Button) convertView.findViewById(R.id.button);
				holder.check = (LinearLayout) convertView
						.findViewById(R.id.check);
				holder.range = (TextView) convertView.findViewById(R.id.range);
				holder.navigation = (LinearLayout) convertView
						.findViewById(R.id.navigation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Detail item = (Detail) datas.get(position);
			final double lat;
			final double lng;
			final String distance;
			// Navigation is shown only when the order has a latitude and the device latitude is
			// non-zero. Every other path sets it to GONE explicitly, because a recycled row could
			// still be visible from an earlier item.
			if (item.getLat() != null && !"".equals(item.getLat())) {

				if (latitude != 0 && !"".equals(latitude)) {

					lat = Double.parseDouble(item.getLat());
					lng = Double.parseDouble(item.getLng());
					distance = Utils.getShortDistance(lat, lng, latitude,
							longitude);
					holder.range.setText(distance);
					holder.navigation.setVisibility(View.VISIBLE);
					holder.navigation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The order's coordinates pass through Utils.bd_encrypt2 and
							// bd_encrypt1 before being placed in both map URIs.
							double latitudeg = Utils.bd_encrypt2(lat, lng); // 纬度
							double longitudeg = Utils.bd_encrypt1(lat, lng); // 经度
							String strbai = "intent://map/marker?location="
									+ latitudeg
									+ ","
									+ longitudeg
									+ "&title=顾客位置"
									+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
							String strgao = "androidamap://viewMap?&poiname=顾客位置&lat="
									+ latitudeg + "&lon=" + longitudeg + "&dev=0";
							try {

								// The client checked through Constants.mapbai is tried first, then
								// the one checked through Constants.mapgao, and otherwise a toast
								// is shown. Intent.getIntent parses the URI string and can throw
								// URISyntaxException, which is caught and logged.
								if (Utils.isInstallByread(Constants.mapbai)) {
									Intent intent = Intent.getIntent(strbai);
									startActivity(intent);
									Toast.makeText(context, "百度地图客启动",
											Toast.LENGTH_SHORT).show();
								} else if (Utils
										.isInstallByread(Constants.mapgao)) { // 高德地图客户端

									Intent intent = Intent.getIntent(strgao);
									startActivity(intent);
									Toast.makeText(context, "高德地图客启动",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											"没有安装百度或者高德地图客户端",
											Toast.LENGTH_SHORT).show();
								}
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					holder.navigation.setVisibility(View.GONE);
				}
			} else
				holder.navigation.setVisibility(View.GONE);
				
			String time = Utils.convertDate(item.getService_time(),
					"yyyy-MM-dd HH:mm");
			final String str = item.getOrder_id();
			holder.time.setText(time);
			holder.id.setText(item.getOrder_id());
			holder.category.setText(item.getType());
			holder.address.setText(item.getService_addr());
			// Opens DetailActivity for this row. DetailActivity reads only "order_id" from the
			// bundle and takes the token from shared preferences.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("order_id", str);
					mBundle.putSerializable("token", token);
					Intent intent = new Intent(FinishAdp.this.context,
							DetailActivity.class);
					if (mBundle != null) {
						intent.putExtras(mBundle);
					}
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView address;
			TextView id;
			TextView category;
			Button viewBtn;
			LinearLayout check;
			TextView range;

			LinearLayout navigation;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Tapping the empty view retries the first page.
		case R.id.nodate:
			httpRequest(1);
			break; 
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Location updates are removed before super.onDestroy, so the listener stops receiving
		// fixes once the screen is gone.
		lm.removeUpdates(locationListener);
		super.onDestroy();

	}

	// Ends the pull-to-refresh animation back on the UI thread.
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		/**
		 * Stops the list's pull indicator whether or not the request has finished.
		 */
		@Override
		protected void onPostExecute(Void result) {

			listView.onRefreshComplete();
		}

	}
}
