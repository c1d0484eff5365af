/*
 * Shows the worker's withdrawal records as a pull-to-refresh list of Capital rows. It pages the
 * same way as the cash log but posts to Constants.money and shows a progress dialog for each
 * request. initView loads page 1, sets pull-down to reload it, and sets pull-up to request the
 * page after the stored "limit". The response handler replaces the adapter data for page 1 and
 * appends for other pages, and the dialog is dismissed on both success and failure.
 */
package com.brivevel.auntapp.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.adapter.CapitalAdp;
import com.brivevel.auntapp.entity.Capital;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;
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

public class NotBrowseFragment extends Fragment{
	
	PullToRefreshListView listView;
	private int limit;
	private BaseAdp<Capital> capitalAdp;
	Map<String, String> map = new HashMap<String, String>();
	List<Capital> datas = new ArrayList<Capital>();
	/**
	 * Reassigned by each request. Both response callbacks dismiss whichever dialog this field
	 * holds when they run.
	 */
	protected ProgressDialog proDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list , null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (PullToRefreshListView)view.findViewById(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestNotice(1);
				// FinishRefresh clears the pull indicator without waiting for the response. The
				// progress dialog stays until a response callback dismisses it.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestNotice(map.containsKey("limit") ? 2 : 1);
				new FinishRefresh().execute();
			}
		});
		// Created before the first request so onSuccess can fill it. It is attached to the list
		// only by a page-1 response.
		capitalAdp = new CapitalAdp(getActivity());
		requestNotice(1);
	}
	
	/**
	 * The background step is empty. onPostExecute ends the pull-to-refresh animation on the UI
	 * thread.
	 */
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
		}
	}

	private void requestNotice(final int tag) {
		
		if(tag == 1){
			limit = 1;
		}else{
			// Pull-up sends tag 2 only once a successful response has filled map's "limit"; before
			// that it reloads page 1. If the server last returned "2", this request asks for 3.
			limit = Integer.parseInt(map.get("limit"))+1;
		}
		// The dialog is shown before the request is built and closed in both onSuccess and
		// onFailure. A JSON error inside onSuccess is caught, so the dismiss still runs.
		proDialog = ProgressDialog.show(getActivity(), null, "请稍候...");
		RequestParams params = new RequestParams();
		String token = SharedPrefsUtil.getValue(getActivity(), "token", "");
		params.put("token", token);
        params.put("key", "YOUR_API_KEY");
        params.put("limit",limit);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.money, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String str = response.toString();
                Gson gson = new Gson();
                JSONObject data_obj;
                try {
                    data_obj = new JSONObject(str);
                    int rspCode = data_obj.getInt("status");
                    if(rspCode == 1){
                    map.put("result",data_obj.getString("result"));
                    map.put("limit",data_obj.getString("limit"));
                    // Page 1 replaces the data and sets the adapter on the list. Later pages are
                    // appended, and the list is told to redraw.
                    if(tag == 1){
        				datas = gson.fromJson(map.get("result"),  
        				         new TypeToken<List<Capital>>() {  
        				         }.getType());
        				capitalAdp.setDatas(datas);
        				listView.setAdapter(capitalAdp);
        			}else{
        				datas = gson.fromJson(map.get("result"),  
       				         new TypeToken<List<Capital>>() {  
       				         }.getType());
        				capitalAdp.appendDatas(datas);
        				capitalAdp.notifyDataSetChanged();
        			}
                    }else{
                		// A status other than 1 is read as no more withdrawals (没有提现信息了). map
                		// keeps its old "limit", so the next pull-up asks for the same page again.
                		Toast.makeText(getActivity(), "没有提现信息了", Toast.LENGTH_SHORT).show();
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                proDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure shows a network error toast and still dismisses the dialog.
                Toast.makeText(getActivity(), "网路连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                proDialog.dismiss();
            }
        });

	}

}
