/*
 * Shows an order list for a server path passed in by the caller, loading it page by page through
 * FinishService. The caller must supply a "url" extra, which is passed with the token on every
 * request. httpRequest shows a progress dialog and picks the page number; the reply lands in
 * onSuccesOperation, which uses the tag to either replace the rows or append to them. Rows show
 * distance, map navigation and a link to DetailActivity, but have no grab action. Location updates
 * registered through the inherited helper are removed in onDestroy.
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

public class TodayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private BaseAdp<Detail> todayAdp;
    private PullToRefreshListView listView;
    List<Detail> datas = new ArrayList<Detail>();
    Map<String, String> map = new HashMap<String, String>();
    private String token;
    /**
     * This endpoint is read once from the launching intent and sent unchanged with every page
     * request.
     */
    private String url;
    private LinearLayout nodate;
    /**
     * The page number of the last request: 1 for reloads, one more than the stored "limit" for
     * pull-up.
     */
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);
        initView();
        initLocation(this);

    }

    @Override
    protected void initView() {
        // getExtras() must return a bundle here, so this activity has to be started with extras
        // that include "url".
        url = this.getIntent().getExtras().getString("url");
        token = SharedPrefsUtil.getValue(TodayActivity.this, "token", "");
        back = (ImageView) findViewById(R.id.title_back);
        back.setOnClickListener(this);
        nodate = (LinearLayout) findViewById(R.id.nodate);
        nodate.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                httpRequest(1);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up before any "limit" has been stored reloads page 1, so httpRequest
                // never parses a missing value.
                httpRequest(map.containsKey("limit") ? 2 : 1);
                new FinishRefresh().execute();
            }
        });
        // The adapter is created before the first request so that onSuccesOperation can always
        // fill it.
        todayAdp = new TodayAdp(TodayActivity.this);
        httpRequest(1);
    }



    @Override
    public void onSuccesOperation(Object result,String url, int tag) {
        String str = result.toString();

        Gson gson = new Gson();
        // A successful reload replaces the rows and shows the list, a successful append adds rows,
        // and a failed reload shows the nodate view instead of the list.
        if (FinishService.onSuccesOperation(str,map) && tag == 1) {
            datas = gson.fromJson(map.get("result"), new TypeToken<List<Detail>>() {
            }.getType());
            todayAdp.setDatas(datas);
            listView.setAdapter(todayAdp);
            listView.setVisibility(View.VISIBLE);
            nodate.setVisibility(View.GONE);
        } else if (FinishService.onSuccesOperation(str,map) && tag == 2) {
            datas = gson.fromJson(map.get("result"), new TypeToken<List<Detail>>() {
            }.getType());
            todayAdp.appendDatas(datas);
            todayAdp.notifyDataSetChanged();
        } else if (!FinishService.onSuccesOperation(str,map) && tag == 1) {
            listView.setVisibility(View.GONE);
            DisplayToast("没有订单了");
            nodate.setVisibility(View.VISIBLE);
        } else if (!FinishService.onSuccesOperation(str,map) && tag == 2) {
            // A failed append leaves the list as it is and only tells the user there are no more
            // orders.
            DisplayToast("没有订单了");
        }
        // The progress dialog opened in httpRequest is dismissed on every path, even if no branch
        // matched.
        proDialog.dismiss();
    }

    @Override
    public void onFailureOperation(String url) {
        DisplayToast("网路连接失败，请检查网络");
        // After a failure the last map values stay in place, so a later pull-up still asks for the
        // page after the last good one.
        proDialog.dismiss();

    }

    @Override
    public void httpRequest(int tag){
        proDialog = ProgressDialog.show(TodayActivity.this,null,"请稍候...");
        if (tag == 1) {
            limit = 1;
        } else {
            // Pull-up sends tag 2 only once a successful response has stored "limit" in map;
            // before that it reloads page 1.
            limit = Integer.parseInt(map.get("limit")) + 1;
        }
        // Unlike the grab list, this call also passes the url taken from the intent, so one
        // activity can serve different order lists.
        FinishService.httpRequest(limit,url,token,TodayActivity.this,tag);

    }


    /**
     * Runs nothing in the background; its onPostExecute clears the pull indicator on the UI thread
     * after the refresh listener has returned.
     */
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
     * Binds rows from the activity's datas field by position and uses the today_item layout.
     */
    private class TodayAdp extends BaseAdp {
        private LayoutInflater mInflater;
        private ViewHolder holder;
        protected Context context;

        public TodayAdp(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        class ViewHolder {
            TextView time;
            TextView category;
            TextView address;
            TextView id;
            TextView range;
            Button viewBtn;
            LinearLayout check;
            LinearLayout navigation;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // The view is inflated only when there is no recycled row; recycled rows reuse the
                // ViewHolder kept in their tag.
                convertView = mInflater.inflate(R.layout.today_item, null);
                holder.id = (TextView) convertView.findViewById(R.id.cplid);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.viewBtn = (Button) convertView.findViewById(R.id.button);
                holder.check = (LinearLayout) convertView.findViewById(R.id.check);
                holder.range = (TextView) convertView.findViewById(R.id.range);
                holder.navigation = (LinearLayout) convertView.findViewById(R.id.navigation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Detail item = (Detail) datas.get(position);
            // Navigation shows only when the order has a latitude and the inherited device
            // latitude is not zero. Each branch sets the visibility, so recycled rows are always
            // reset.
            if (item.getLat() != null && !"".equals(item.getLat())) {
                if (latitude != 0 && !"".equals(latitude)) {
                    final double a1 = Double.parseDouble(item.getLat());
                    final double b1 = Double.parseDouble(item.getLng());
                    // The distance text comes from Utils.getShortDistance, with the order
                    // coordinates first and then the device coordinates.
                    String distance = Utils.getShortDistance(a1, b1, latitude, longitude);
                    holder.range.setText(distance);
                    holder.navigation.setVisibility(View.VISIBLE);
                    holder.navigation.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both map URIs are built from the coordinates as converted by the two
                            // Utils helpers, not from the raw order values.
                            double latitudeg = Utils.bd_encrypt2(a1,b1);
                            double longitudeg = Utils.bd_encrypt1(a1, b1);
                            String strbai = "intent://map/marker?location="+latitudeg+","+longitudeg+"&" +
                                    "title=顾客位置&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                            String strgao = "androidamap://viewMap?&poiname=顾客位置&lat="+latitudeg+"&lon="+longitudeg+"&dev=0";
                            try {

                            // The first client accepted by Utils.isInstallByread wins; if neither
                            // Constants.mapbai nor Constants.mapgao passes, only a toast is shown.
                            if(Utils.isInstallByread(Constants.mapbai)){
                                    Intent intent = Intent.getIntent(strbai);
                                    startActivity(intent); //启动调用
                                    Toast.makeText(context, "百度地图客启动", Toast.LENGTH_SHORT).show();
                            }
                            else if(Utils.isInstallByread(Constants.mapgao)) {
                                    Intent intent = Intent.getIntent(strgao);
                                    startActivity(intent); //启动调用
                                Toast.makeText(context, "高德地图客启动", Toast.LENGTH_SHORT).show();

                                }
                                else {
                                Toast.makeText(context, "没有安装百度或者高德地图客户端", Toast.LENGTH_SHORT).show();
                            }

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        }
                    });


                } else {
                    holder.navigation.setVisibility(View.GONE);
                }
            } else {
                holder.navigation.setVisibility(View.GONE);
            }
            // The service time is shown in the "yyyy-MM-dd HH:mm" pattern.
            String time = Utils.convertDate(item.getService_time(), "yyyy-MM-dd HH:mm");
            holder.time.setText(time);
            holder.id.setText(item.getOrder_id());
            holder.category.setText(item.getType());
            holder.address.setText(item.getService_addr());
            holder.check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("order_id", ((Detail) datas.get(position)).getOrder_id());
                    // This screen passes the token under the key "token", not "id", so
                    // DetailActivity gets it under a different extra key depending on which list
                    // opened it.
                    mBundle.putSerializable("token", token);
                    Intent intent = new Intent(context, DetailActivity.class);
                    if (mBundle != null) {
                        intent.putExtras(mBundle);
                    }
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the location updates that rows use for distance; lm and locationListener are
        // inherited fields.
        lm.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                TodayActivity.this.finish();
                break;
            case R.id.nodate:
                // Tapping the empty-state view retries the page-1 load.
                httpRequest(1);
                break;
        }
    }
}
