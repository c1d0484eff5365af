/*
 * Shows the details of one order. initView reads the order id from the launching intent and the
 * token from shared preferences, then calls httpRequest(1), which hands both to DetailService; the
 * reply comes back in onSuccesOperation. There DetailService parses the text into the shared map,
 * and the text views and the two list adapters are filled from its keys. The goods and logs
 * entries are JSON arrays turned into lists with Gson, and each list's heading view is hidden when
 * the server sends no data for it.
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

public class Pending_detailAty extends BaseActivity implements
		android.view.View.OnClickListener {

	private ListViewForScrollView listGoods;
	private ListViewForScrollView listLogs;
	private TextView order_status, category, cplid, money, time, rmb, address,
			servicetime, require, textview1, textview2;
	/**
	 * Holds the stored login token, not an order id; it is read once in initView and sent
	 * alongside order_id.
	 */
	private String id;
	private ImageView back;
	/**
	 * Result map that DetailService.onSuccesOperation fills; every value shown on screen is read
	 * back from it by key.
	 */
	Map<String, String> map = new HashMap<String, String>();
	List<Logs> ldatas = new ArrayList<Logs>();
	List<Goods> gdatas = new ArrayList<Goods>();

	private BaseAdp<Goods> goodsAdp;
	private BaseAdp<Logs> logsAdp;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initView();
	}

	@Override
	protected void initView() {
		// The launching intent must supply extras holding an "order_id" string.
		Bundle bundle = this.getIntent().getExtras();
		id = SharedPrefsUtil.getValue(this, "token", "");
		order_id = bundle.getString("order_id");
		back = (ImageView) this.findViewById(R.id.title_back);
		back.setOnClickListener(this);

		time = (TextView) this.findViewById(R.id.time);
		category = (TextView) this.findViewById(R.id.category);
		rmb = (TextView) this.findViewById(R.id.rmb);
		cplid = (TextView) this.findViewById(R.id.cplid);
		money = (TextView) this.findViewById(R.id.money);
		address = (TextView) this.findViewById(R.id.address);
		order_status = (TextView) this.findViewById(R.id.order_status);
		servicetime = (TextView) this.findViewById(R.id.servicetime);
		require = (TextView) this.findViewById(R.id.require);
		textview1 = (TextView) this.findViewById(R.id.textview1);
		textview2 = (TextView) this.findViewById(R.id.textview2);
		listLogs = (ListViewForScrollView) this.findViewById(R.id.listView1);
		listGoods = (ListViewForScrollView) this.findViewById(R.id.listView2);
		goodsAdp = new GoodsAdp(this);
		logsAdp = new LogsAdp(this);
		// Called last so that order_id, id and every view are set before a reply can arrive and be
		// displayed.
		httpRequest(1);
	}

	@Override
	public void httpRequest(int tag) {
		DetailService.httpRequest(order_id, id, this, tag);
	}

	@Override
	public void onSuccesOperation(Object result, String url, int tag) {
		String resultText = result.toString();
		Gson gson = new Gson();
		// A true result means map holds the order fields; on false only the error toast is shown
		// and no view is changed.
		if (DetailService.onSuccesOperation(resultText, map)) {
			order_status.setText(map.get("order_status"));
			category.setText(map.get("type"));
			cplid.setText(map.get("order_id"));
			String times=Utils.convertDate(map.get("dateline"), "yyyy-MM-dd HH:mm");
			time.setText(times);
			// Both amounts are the raw strings from the map with a yuan sign in front, so "120" is
			// shown as "￥120".
			rmb.setText("￥" + map.get("all_price"));
			money.setText("￥" + map.get("js_price"));
			address.setText(ToSBC(map.get("service_addr")));
			String servicetimes=Utils.convertDate(map.get("service_time"), "yyyy-MM-dd HH:mm");
			servicetime.setText(servicetimes);
			require.setText(ToSBC(map.get("service_demand")));
			String goods = map.get("goods");
			String logs = map.get("logs");
		
			// An empty goods string means there are no goods: heading textview2 is hidden and
			// listGoods gets no adapter. Otherwise the JSON array is parsed into gdatas and bound
			// through goodsAdp.
			if (goods.length()>0) {
					gdatas = gson.fromJson(map.get("goods"),
							new TypeToken<List<Goods>>() {
							}.getType());
				goodsAdp.setDatas(gdatas);
				listGoods.setAdapter(goodsAdp);
			}else {
				textview2.setVisibility(View.GONE);
			}

			// Logs use a different empty marker: the literal string "0" hides heading textview1,
			// and any other value is parsed as a JSON array of Logs.
			if (!logs.equals("0")) {
				ldatas = gson.fromJson(map.get("logs"),
						new TypeToken<List<Logs>>() {
						}.getType());
				logsAdp.setDatas(ldatas);
				listLogs.setAdapter(logsAdp);
			} else {
				textview1.setVisibility(View.GONE);
			}
		} else {
			DisplayToast("网路连接失败");
		}
	}

	@Override
	public void onFailureOperation(String url) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}

	}
}
