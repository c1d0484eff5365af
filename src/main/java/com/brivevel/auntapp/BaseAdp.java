/*
 * Base list adapter whose row count and items come from datas, with each row's id equal to its
 * position; subclasses draw the rows. setDatas keeps the given list itself, so a later appendDatas
 * adds into that same list.
 */
package com.brivevel.auntapp;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，行数据保存在 datas
 */
public abstract class BaseAdp<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas = new ArrayList<T>();

	public BaseAdp(Context context) {
		this.context = context;
	}

	/** 替换全部数据 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	/** 追加一页数据 */
	public void appendDatas(List<T> datas) {
		this.datas.addAll(datas);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
