/*
 * Lists orders from the URL given in the "url" extra in a pull-to-refresh list. Requests go
 * through PendingService, whose reply arrives in onSuccesOperation or onFailureOperation: tag 1
 * replaces the list and tag 2 appends to it. The page number comes from the "limit" entry in map.
 * A row shows time, type and address. When the order and the device both have coordinates, the row
 * also shows a distance and a navigation button that opens an installed map app. The check area
 * opens DetailActivity. The row button opens a FinishDialog that posts a settlement price to
 * Constants.end, then reloads page 1 and opens the order's details.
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
import android.widget.EditText;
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
import com.brivevel.auntapp.service.PendingService;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.FinishDialog;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.brivevel.auntapp.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private PullToRefreshListView listView;
	private LinearLayout nodate;
	Map<String, String> map = new HashMap<String, String>();
	List<Detail> datas = new ArrayList<Detail>();
	private BaseAdp<Detail> pendingAdp;
	private String url;
	private String token;
	private FinishDialog dialog;
	/**
	 * Page number sent with the request: 1 for a fresh load, or one more than the "limit" value
	 * held in map when loading more.
	 */
	private int limit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending);
		
		initView();
		initLocation(this);
 
	}
	@Override
	protected void initView() {
		// The launching intent must carry extras; getExtras() returns null when there are none,
		// and this line would then throw.
		url=getIntent().getExtras().getString("url");
		token=SharedPrefsUtil.getValue(this, "token","");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		nodate=(LinearLayout) findViewById(R.id.nodate);
		nodate.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						httpRequest(1);
						// FinishRefresh does no background work, so the refresh indicator closes
						// almost at once, before the request's reply arrives.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Falls back to a full reload from page 1 when map holds no "limit" entry
						// yet.
						httpRequest(map.containsKey("limit") ? 2 : 1);
						new FinishRefresh().execute();
					}
				});
		pendingAdp=new PendingAdp(this);
		httpRequest(1);
	}
	/**
	 * 请求列表
	 * @param tag  tag=1返回数据  tag=2返回更多数据
	 */
	public void httpRequest(int tag) {
		// The progress dialog is dismissed in both the success and the failure callback.
		proDialog = ProgressDialog.show(
				PendingActivity.this, null, "请稍候...");
		if(tag==1){
			limit=1;
		}else{
			// For example, with "limit" stored as "2" the request asks for page 3. A non-numeric
			// or missing value makes parseInt throw.
			limit=Integer.parseInt(map.get("limit"))+1;
		}
		
		PendingService.httpRequest(limit, url, token, this, tag);
		
	}
	@Override
	public void onSuccesOperation(Object result, String url,int tag) {
		String str = result.toString();
		Gson gson = new Gson();
		// The reply is parsed into map, and the "result" entry read below comes from it. The call
		// is repeated in each condition until one matches, so the boolean it returns, together
		// with tag, chooses one of four outcomes.
		if (PendingService.onSuccesOperation(str, map)&&tag==1) {
			datas = gson.fromJson(map.get("result"),
					new TypeToken<List<Detail>>() {
					}.getType());
			pendingAdp.setDatas(datas);
			listView.setAdapter(pendingAdp);
			listView.setVisibility(View.VISIBLE);
			nodate.setVisibility(View.GONE);
		}else if(PendingService.onSuccesOperation(str, map)&&tag==2){
			datas = gson.fromJson(map.get("result"),
					new TypeToken<List<Detail>>() {
					}.getType());
			pendingAdp.appendDatas(datas);
			pendingAdp.notifyDataSetChanged();
		}else if(!PendingService.onSuccesOperation(str, map)&&tag==1){
			listView.setVisibility(View.GONE);
			DisplayToast("没有订单了");
			nodate.setVisibility(View.VISIBLE);
		}else if(!PendingService.onSuccesOperation(str, map)&& tag==2){
			DisplayToast("没有订单了");
		}
		// Reached after every outcome, including a tag other than 1 or 2, so the dialog never
		// stays open after a reply.
		proDialog.dismiss();

	}
	@Override
	public void onFailureOperation(String url) {
		DisplayToast("网路连接失败，请检查网络");
		proDialog.dismiss();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.nodate:
			httpRequest(1);
			break;
		}
	}
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			 

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
		}

	}
	/**
	 * Row adapter for the order list. Each row is taken by position from the activity's datas
	 * field, and its click handlers use the activity's token, dialog and httpRequest.
	 */
	public class PendingAdp extends BaseAdp<Detail> {
		private LayoutInflater mInflater;
		/**
		 * Shared across calls; each getView sets it to the current row's holder before using it.
		 */
		private ViewHolder holder;
		protected Context context;
		public PendingAdp(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The child views are looked up only when a row is first inflated, then cached with
			// setTag and reused for recycled rows.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pending_item, null);
				holder.id = (TextView) convertView.findViewById(R.id.cplid);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.range=(TextView) convertView.findViewById(R.id.range); //阿姨与顾客之间的距离
				holder.viewBtn = (Button) convertView.findViewById(R.id.button);
				holder.check = (LinearLayout) convertView.findViewById(R.id.check);
				holder.navigation=(LinearLayout) convertView.findViewById(R.id.navigation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Detail item=datas.get(position);
			 // Navigation appears only when the order has a non-empty latitude and the device
			 // latitude is non-zero. Every other path hides it explicitly, because a recycled row
			 // may still be visible from an earlier order.
			 if(item.getLat()!=null && !"".equals(item.getLat())){
				 if(latitude!=0.0 && !"".equals(latitude)){
					 // The order's longitude is parsed without a check, so a latitude without a
					 // longitude makes parseDouble throw.
					 final double lat=Double.parseDouble(item.getLat());   //获取顾客的地址
					 final double lng=Double.parseDouble(item.getLng());
					 String distance=Utils.getShortDistance(lat, lng, latitude,longitude);
					 holder.range.setText(distance);
					 holder.navigation.setVisibility(View.VISIBLE);
					 holder.navigation.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The order's coordinates go through the Utils conversions first:
							// bd_encrypt2 supplies the latitude and bd_encrypt1 the longitude
							// placed in both URIs.
							double latitudeg = Utils.bd_encrypt2(lat, lng);
							double longitudeg = Utils.bd_encrypt1(lat, lng);
							//拼接导航的字符串
							 String strbai = "intent://map/marker?location="+latitudeg+","+longitudeg+"&title=顾客位置&" +
										"src=yourCompanyName|yourAppName#Intent;" +
										"scheme=bdapp;package=com.baidu.BaiduMap;end";
							 String strgao= "androidamap://viewMap?&poiname=顾客位置&lat="+latitudeg+"&lon="+longitudeg+"&dev=0";
							 // The first map app whose package name Constants names is launched,
							 // and the other is tried only if the first is absent. If a URI cannot
							 // be parsed, Intent.getIntent throws URISyntaxException, and nothing
							 // is launched.
							 try {
										if(Utils.isInstallByread(Constants.mapbai)){
											Intent intent = Intent.getIntent(strbai);
											startActivity(intent); 
											Toast.makeText(context, "百度地图客启动", Toast.LENGTH_SHORT).show();
										}else if(Utils.isInstallByread(Constants.mapgao)){
											Intent intent = Intent.getIntent(strgao);
											startActivity(intent); 
											Toast.makeText(context, "高德地图客启动", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(context, "没有安装百度或者高德地图客户端", Toast.LENGTH_SHORT).show();
										}
									
								
							 } catch (URISyntaxException e) {
									e.printStackTrace();
							}		
							
						}
					});
				 }
				 else {
						holder.navigation.setVisibility(View.GONE);
				 }
				 
			 }else{
				 holder.navigation.setVisibility(View.GONE);
			 }
			String time=Utils.convertDate(item.getService_time(), "yyyy-MM-dd HH:mm");
			holder.time.setText(time);
			holder.id.setText(item.getOrder_id());
			holder.category.setText(item.getType());
			holder.address.setText(item.getService_addr());
			
			// Captured per row so the listener opens this order even after the holder is reused
			// for another position.
			final String str =item.getOrder_id();
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("order_id",  str);
					mBundle.putSerializable("token", token);
					
					Intent intent =new Intent(context,DetailActivity.class);
					if (mBundle != null) {
						intent.putExtras(mBundle);
					}
					context.startActivity(intent);
				}
			});
			
			
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// position is final, so the dialog acts on the row that was tapped.
					dialog(position);
				}
				
			});
			return convertView;
		}
		
		/**
		 * The dialog is kept in a field so its own listeners can read the entered text and dismiss
		 * it.
		 */
		private void dialog(final int position){
			dialog = new FinishDialog(PendingActivity.this);
			dialog.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					EditText editText = dialog.getEditText();
					// The price is sent exactly as typed. The reply's status code picks the
					// message, for example 5 for a missing price.
					String str = editText.getText().toString();
					System.out.println(str);
					RequestParams params = new RequestParams();
					params.put("key", "123456789");
					params.put("order_id",datas.get(position).getOrder_id());
					params.put("token",token);
					params.put("price",str);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(Constants.end, params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {

									String str = response.toString();

									// Stays 0 when "status" is missing; no branch matches 0, so no
									// message appears.
									int rspCode = 0;
									try {
										JSONObject data_obj = new JSONObject(str);
										 rspCode = data_obj.getInt("status");

										 data_obj.getString("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (rspCode == 1) {
										Toast.makeText(context, "结算成功", Toast.LENGTH_SHORT).show();
										// Reloads the list from page 1 and then opens the order's
										// details. Both use datas and position as they stand when
										// the reply arrives.
										httpRequest(1);
										
										Intent intent = new Intent(context, DetailActivity.class);
										intent.putExtra("order_id", datas.get(position).getOrder_id());
										intent.putExtra("id", token);
										startActivity(intent);
									}else if (rspCode == 2) {
										Toast.makeText(context, "结算失败", Toast.LENGTH_SHORT).show();
									}else if (rspCode == 3) {
										Toast.makeText(context, "订单ID错误", Toast.LENGTH_SHORT).show();
									}else if (rspCode == 4) {
										Toast.makeText(context, "阿姨ID错误", Toast.LENGTH_SHORT).show();
									}else if (rspCode == 5) {
										Toast.makeText(context, "没有填写结算价格", Toast.LENGTH_SHORT).show();
									}else if (rspCode == 6) {
										Toast.makeText(context, "不是自己的订单", Toast.LENGTH_SHORT).show();
									}else if (rspCode == 7) {
										Toast.makeText(context, "订单状态错误", Toast.LENGTH_SHORT).show();
									}
									
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {

									Toast.makeText(context, "失败",
											Toast.LENGTH_SHORT).show();

								}

							});
					
					
					// Closes the dialog right after the request is sent, without waiting for the
					// reply.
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
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView id;
			TextView time;
			TextView category;
			TextView address;
			TextView range;
			
			Button viewBtn;
			LinearLayout check;
			LinearLayout navigation;  //导航
		}
	}
}
