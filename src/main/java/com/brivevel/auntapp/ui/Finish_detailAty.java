/*
 * Shows one order's details: it takes the order id from the launching intent and the saved login
 * token, asks DetailService for that order, and fills text fields and two lists from the map that
 * DetailService.onSuccesOperation populates. initView has to bind every view and create both
 * adapters before the request, because the response handler writes straight into them. Goods and
 * logs arrive in that map as JSON strings and are parsed with Gson into their adapters. An empty
 * goods string, or a logs value of "0", hides the matching heading instead.
 */
package com.brivevel.auntapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivevel.auntapp.BaseActivity;
import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.adapter.GoodsAdp;
import com.brivevel.auntapp.adapter.LogsAdp;
import com.brivevel.auntapp.entity.Goods;
import com.brivevel.auntapp.entity.Logs;
import com.brivevel.auntapp.service.DetailService;
import com.brivevel.auntapp.util.ListViewForScrollView;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.brivevel.auntapp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情界面
 */
public class Finish_detailAty extends BaseActivity implements View.OnClickListener{

	private ImageView back;
	/**
	 * Holds the saved login token read from SharedPrefsUtil under "token", not an order id; it is
	 * sent together with order_id on the detail request.
	 */
	private String id;
	private TextView time,category,rmb,cplid,money,address,servicetime,require;
	private BaseAdp<Goods> goodsAdp;
	private BaseAdp<Logs> logsAdp;
	private TextView order_status;
	/**
	 * Filled by DetailService.onSuccesOperation with the response fields as strings; every value
	 * that onSuccesOperation shows is read from here.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private String order_id;
	private ListViewForScrollView listLogs,listGoods;
	private TextView textview1,textview2;
	
	List<Logs> ldatas = new ArrayList<Logs>();
	List<Goods> gdatas = new ArrayList<Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail);
		initView();
	}
	
	@Override
	protected void initView() {
		// Precondition: the launching intent carries extras holding an "order_id" string, because
		// getExtras() is used directly.
		Bundle mBundle = getIntent().getExtras();
		id = SharedPrefsUtil.getValue(Finish_detailAty.this, "token", "");
		order_id = mBundle.getString("order_id");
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
		goodsAdp = new GoodsAdp(Finish_detailAty.this);
		logsAdp = new LogsAdp(Finish_detailAty.this);
		// Tag 1 goes to the service and comes back into onSuccesOperation, which does not branch
		// on it.
		httpRequest(1);
	}

	@Override
	public void httpRequest(int tag) {
		DetailService.httpRequest(order_id, id, this, tag);
	}

	@Override
	public void onSuccesOperation(Object obj, String url, int tag) {
		String result = obj.toString();
		Gson gson = new Gson();
		if(DetailService.onSuccesOperation(result, map)){
			//返回字段
			order_status.setText(map.get("order_status"));
			category.setText(map.get("type"));
			cplid.setText(map.get("order_id"));
			// Both order time and service time go through Utils.convertDate with the pattern
			// yyyy-MM-dd HH:mm.
			String times = Utils.convertDate(map.get("dateline"), "yyyy-MM-dd HH:mm");
			time.setText(times);
			rmb.setText("￥"+map.get("all_price"));
			money.setText("￥"+map.get("js_price"));
			address.setText(ToSBC(map.get("service_addr")));
			
			String servicetimes = Utils.convertDate(map.get("service_time"), "yyyy-MM-dd HH:mm");
			servicetime.setText(servicetimes);
			
			require.setText(ToSBC(map.get("service_demand")));
			// Both entries must be present, since goods is tested by length and logs by comparison
			// with "0". Goods counts as empty only when it is the empty string, and only the exact
			// string "0" means there are no logs.
			String goods = map.get("goods");
			String logs = map.get("logs");
			
			if(goods.length() > 0)
			{
				// The whole goods string is parsed as a JSON array into a new List<Goods>, which
				// replaces gdatas before it is handed to the adapter.
				gdatas  = gson.fromJson(map.get("goods"),
						new TypeToken<List<Goods>>() {
				}.getType());
				goodsAdp.setDatas(gdatas);
				listGoods.setAdapter(goodsAdp);
			}else{
				textview2.setVisibility(View.GONE);;
			}
			if(!logs.equals("0"))
			{
				ldatas = gson.fromJson(map.get("logs"),
						new TypeToken<List<Logs>>() {
				}.getType());
				logsAdp.setDatas(ldatas);
				listLogs.setAdapter(logsAdp);
			}else{
				textview1.setVisibility(View.GONE);
			}
		}else{
			// Reached when DetailService.onSuccesOperation returns false; the fields keep whatever
			// they showed before.
			DisplayToast("网路连接失败");
		}
		
	}

	@Override
	public void onFailureOperation(String url) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.title_back:
				finish();
				break;
		}
	}

}
