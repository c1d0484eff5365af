/*
 * Shows each Goods item in a goods_item row as its name, quantity and total price. Recycled rows
 * are reused through a ViewHolder kept in the view's tag, so the three TextViews are looked up
 * only when a row is first inflated.
 */
package com.brivevel.auntapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.entity.Goods;

/**
 * 物品适配器
 */
public class GoodsAdp extends BaseAdp{

	private LayoutInflater mInflater;
	protected Context context;// 上下文
	private ViewHolder holder;
	
	public GoodsAdp(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {//判断内存缓存中是否存在该布局 
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.number = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.price = (TextView) convertView
					.findViewById(R.id.textView3);
			convertView.setTag(holder);// 设置缓存
		} else {
			holder = (ViewHolder) convertView.getTag();// 直接从缓存中取
		}
		Goods item = (Goods)datas.get(position);
		// Each text is built by concatenation, so a name "Soap" with num 2 and total_price 10
		// shows as "Soap:", "×2" and "￥10".
		holder.name.setText(item.getName()+":");
		holder.number.setText("×"+item.getNum());
		holder.price.setText("￥"+item.getTotal_price());
		return convertView;
	}

	public static class ViewHolder{
		TextView name;
		TextView number;
		TextView price;
	}

}
