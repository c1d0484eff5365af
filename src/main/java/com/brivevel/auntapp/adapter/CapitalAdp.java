/*
 * Binds each Capital cash-flow record to a capital_item row. getView inflates a row only once,
 * caches its four TextViews in a ViewHolder stored as the view's tag, and on every call fills them
 * from the item at that position in the datas list held by BaseAdp.
 */
package com.brivevel.auntapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.entity.Capital;
import com.brivevel.auntapp.util.Utils;

/**
 * 现金流适配器
 */
public class CapitalAdp extends BaseAdp {

	private LayoutInflater mInflater;
	protected Context context;// 上下文
    private ViewHolder holder;
	
	public CapitalAdp(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}		

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {//判断内存缓存中是否存在该布局 
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.capital_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.money = (TextView) convertView
					.findViewById(R.id.money);
			holder.cause = (TextView) convertView
					.findViewById(R.id.cause);			
			holder.mold = (TextView) convertView
					.findViewById(R.id.mold);
			convertView.setTag(holder);// 设置缓存
		} else {
			holder = (ViewHolder) convertView.getTag();// 直接从缓存中取
		}
		// The cast assumes every element placed in datas is a Capital.
		Capital item = (Capital)datas.get(position);
		String time = Utils.convertDate(item.getDateline(), "yyyy-MM-dd");
		int money = item.getMoney();
		// Only a strictly positive amount is labelled income (收入); zero and negative amounts both
		// get 支出, so 50 gives 收入 while 0 and -30 give 支出.
		if(money > 0){
			holder.mold.setText("收入");
		} else {
			holder.mold.setText("支出");
		}		
		holder.time.setText(time);
		// The signed integer is shown unchanged, so -30 appears as "-30" beside its 支出 label.
		holder.money.setText(Integer.toString(money));
		holder.cause.setText(item.getIntro());
		return convertView;

	}
	
	public static class ViewHolder {
		TextView time;
		TextView money;
		TextView cause;
		TextView mold;
	}
	

}
