/*
 * Renders each Logs entry as one line of text in a logs_item row. Recycled rows are reused through
 * a ViewHolder tag, so only newly inflated rows need findViewById.
 */
package com.brivevel.auntapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.entity.Logs;
import com.brivevel.auntapp.util.Utils;

/**
 * 日志适配器
 */
public class LogsAdp extends BaseAdp{

	private LayoutInflater mInflater;
	protected Context context;// 上下文
	private ViewHolder holder;
	
	public LogsAdp(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {//判断内存缓存中是否存在该布局 
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.logs_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.textView1);
			convertView.setTag(holder);// 设置缓存
		} else {
			holder = (ViewHolder) convertView.getTag();// 直接从缓存中取
		}
		Logs item = (Logs)datas.get(position);
		// The single TextView carries both fields: the dateline formatted down to minutes by
		// Utils.convertDate, a hyphen, then the tips text.
		String time = Utils.convertDate(item.getDateline(), "yyyy-MM-dd HH:mm");
		holder.time.setText(time+"-"+item.getTips());
		return convertView;
	}
	
	public static class ViewHolder{
		TextView time;
	}

}
