/*
 * Lists orders the user can grab, loading them page by page from StrongService and letting the
 * user claim one through a confirm dialog. httpRequest picks the page number, shows a progress
 * dialog and calls StrongService. The result comes back through onSuccesOperation or
 * onFailureOperation, which fill or extend the adapter and dismiss the dialog. The fields map,
 * datas and limit are shared by the refresh listeners, the callbacks and the adapter, so the last
 * response decides what the next pull-up asks for. Each row can open DetailActivity, hand the
 * customer location to a map app, or post a grab request and then reload page 1.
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
import com.brivevel.auntapp.service.StrongService;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.brivevel.auntapp.util.StrongDialog;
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

public class StrongActivity extends BaseActivity implements View.OnClickListener {
    public static final int REFRESH = 0;
    private static final String TAG = "SimpleHandlerTest";
    private ImageView back;
    private PullToRefreshListView listView;
    /**
     * The page number sent with the last request; it is reset to 1 for reloads and derived from
     * map for pull-up.
     */
    private int limit;
    private LinearLayout nodate;
    private BaseAdp<Detail> strongAdp;
    private StrongDialog strong;
    private String token;
    /**
     * Filled by StrongService.onSuccesOperation on each response; "result" holds the order list
     * JSON and "limit" drives the next page number.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Holds the orders from the latest response only; the adapter's getView and click handlers
     * read rows from this field by position.
     */
    List<Detail> datas = new ArrayList<Detail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strong);
        setProgressBarIndeterminateVisibility(true);
        initView();
        initLocation(this);
    }

    @Override
    protected void initView() {
        // An empty string is the default when no token has been saved, and that empty value is
        // still sent with every request.
        token = SharedPrefsUtil.getValue(StrongActivity.this, "token", "");
        back = (ImageView) findViewById(R.id.title_back);
        back.setOnClickListener(this);
        nodate = (LinearLayout) findViewById(R.id.nodate);
        nodate.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                httpRequest(1);
                // The empty background task only moves onRefreshComplete to run on the UI thread
                // after this listener returns; it does not wait for the network reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before any successful response there is no "limit" key, so pull-up falls back to
                // a full reload instead of parsing a missing value.
                httpRequest(map.containsKey("limit") ? 2 : 1);
                new FinishRefresh().execute();
            }
        });
        strongAdp = new StrongAdp(StrongActivity.this);
        // The first load runs as soon as the views are wired, so the list opens with page 1.
        httpRequest(1);
    }

    @Override
    public void httpRequest(int tag) {
        // The dialog is stored in the inherited proDialog field so that either callback can
        // dismiss it.
        proDialog = ProgressDialog.show(StrongActivity.this, null, "请稍候...");
        if (tag == 1) {
            limit = 1;
        } else {
            // Pull-up sends tag 2 only once a successful response has stored "limit" in map;
            // before that it reloads page 1.
            limit = Integer.parseInt(map.get("limit")) + 1;
        }
        // The tag is passed through so the reply reaches onSuccesOperation with the same value,
        // marking it as a reload (1) or an append (2).
        StrongService.httpRequest(limit, token, StrongActivity.this, tag);
    }

    @Override
    public void onSuccesOperation(Object result, String url, int tag) {
        String str = result.toString();
        Gson gson = new Gson();
        // Four cases: a successful reload replaces the list and shows it, a successful append adds
        // rows, a failed reload shows the empty view, and a failed append only shows a toast.
        if (StrongService.onSuccesOperation(str, map) && tag == 1) {
            datas = gson.fromJson(map.get("result"), new TypeToken<List<Detail>>() {
            }.getType());
            strongAdp.setDatas(datas);
            // Setting the adapter again on every reload makes the list redraw from the top with
            // the new rows.
            listView.setAdapter(strongAdp);
            listView.setVisibility(View.VISIBLE);
            nodate.setVisibility(View.GONE);
        } else if (StrongService.onSuccesOperation(str, map) && tag == 2) {
            datas = gson.fromJson(map.get("result"), new TypeToken<List<Detail>>() {
            }.getType());
            strongAdp.appendDatas(datas);
            strongAdp.notifyDataSetChanged();
        } else if (!StrongService.onSuccesOperation(str, map) && tag == 1) {
            listView.setVisibility(View.GONE);
            DisplayToast("没有订单了");
            nodate.setVisibility(View.VISIBLE);
        } else if (!StrongService.onSuccesOperation(str, map) && tag == 2) {
            DisplayToast("没有订单了");
        }
        // The dialog is dismissed on every path, including when no branch matches.
        proDialog.dismiss();
    }

    @Override
    public void onFailureOperation(String url) {
        // A network failure leaves the current list and the map as they are, so the next pull-up
        // still builds on the last good response.
        DisplayToast("网路连接失败，请检查网络");
        proDialog.dismiss();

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                StrongActivity.this.finish();
                break;
            case R.id.nodate:
                // This is the retry path from the empty-state view, which only appears after a
                // failed page-1 load.
                httpRequest(1);

                break;
        }

    }

    /**
     * Row adapter whose getView reads rows from the activity's datas field, not from data held
     * inside BaseAdp.
     */
    private class StrongAdp extends BaseAdp {
        private LayoutInflater mInflater;
        private ViewHolder holder;
        protected Context context;

        public StrongAdp(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so findViewById only runs when a row
            // view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.strong_item, null);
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

            // Distance and navigation are shown only when the order has a latitude string and the
            // inherited device latitude is not zero. Otherwise the navigation view is hidden, so a
            // recycled row never keeps an old button.
            if (item.getLat() != null && !"".equals(item.getLat())) {
                if (latitude != 0 && !"".equals(latitude)) {
                    // Only the latitude is checked for emptiness; the longitude is parsed with
                    // Double.parseDouble and must be a number too.
                    final double a1 = Double.parseDouble(item.getLat());
                    final double b1 = Double.parseDouble(item.getLng());
                    String distance = Utils.getShortDistance(a1, b1, latitude, longitude);
                    holder.range.setText(distance);
                    holder.navigation.setVisibility(View.VISIBLE);
                    holder.navigation.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The order coordinates go through the two Utils conversions before
                            // they are put into both map URIs.
                            double latitudeg = Utils.bd_encrypt2(a1, b1);
                            double longitudeg = Utils.bd_encrypt1(a1, b1);
                            String strbai = "intent://map/marker?location=" + latitudeg + ","
                                    + longitudeg
                                    + "&title=顾客位置&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                            String strgao = "androidamap://viewMap?&poiname=顾客位置&lat="
                                    + latitudeg + "&lon=" + longitudeg + "&dev=0";
                            try {

                                // The URIs are tried in order: strbai if the Utils check accepts
                                // Constants.mapbai, otherwise strgao for Constants.mapgao,
                                // otherwise a toast saying neither client is installed.
                                // Intent.getIntent throws URISyntaxException if a URI cannot be
                                // parsed.
                                if (Utils.isInstallByread(Constants.mapbai)) {
                                    Intent intent = Intent.getIntent(strbai);
                                    startActivity(intent);
                                    Toast.makeText(context, "百度地图客启动", Toast.LENGTH_SHORT).show();
                                } else if (Utils.isInstallByread(Constants.mapgao)) {
                                    Intent intent = Intent.getIntent(strgao);
                                    startActivity(intent);
                                    Toast.makeText(context, "高德地图客启动", Toast.LENGTH_SHORT).show();

                                } else {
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
            // The service time is reformatted to the "yyyy-MM-dd HH:mm" pattern before display.
            String time = Utils.convertDate(item.getService_time(), "yyyy-MM-dd HH:mm");
            holder.time.setText(time);
            holder.id.setText(item.getOrder_id());
            holder.category.setText(item.getType());
            holder.address.setText(item.getService_addr());

            // A new listener is set each time the row is bound, so a recycled row opens the order
            // at its current position.
            holder.check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    // DetailActivity gets the order id under "order_id" and the token under "id".
                    mBundle.putSerializable("order_id", ((Detail) datas.get(position)).getOrder_id());
                    mBundle.putSerializable("id", token);
                    Intent intent = new Intent(context, DetailActivity.class);
                    if (mBundle != null) {
                        intent.putExtras(mBundle);
                    }
                    context.startActivity(intent);
                }
            });
            // The grab button opens a confirmation dialog; nothing is sent until the user
            // confirms.
            holder.viewBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog(position);
                }
            });
            return convertView;
        }
        /**
         * A new StrongDialog is created for each tap and kept in the strong field, so both
         * listeners dismiss the dialog they belong to.
         */
        private void dialog(final int position) {
            strong = new StrongDialog(StrongActivity.this);
            strong.setOnPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RequestParams params = new RequestParams();
                    params.put("key", "YOUR_API_KEY");
                    params.put("order_id", ((Detail) datas.get(position)).getOrder_id());
                    params.put("token", token);

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The request is asynchronous, so the dialog is dismissed right after it is
                    // sent, without waiting for the reply.
                    client.post(Constants.qiang, params,
                            new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {


                                    String str = response.toString();
                                    // rspCode stays 0 if the body lacks "status" or fails to
                                    // parse, and 0 matches no branch, so no toast is shown.
                                    int rspCode = 0;
                                    try {
                                        JSONObject data_obj = new JSONObject(
                                                str);
                                        rspCode = data_obj.getInt("status");
                                        data_obj.getString("result");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Status 1 is success and 2 to 7 are specific errors, each
                                    // with its own toast; any other value is ignored.
                                    if (rspCode == 1) {
                                        Toast.makeText(context,"抢单成功",Toast.LENGTH_SHORT).show();
                                        // A successful grab reloads page 1 and opens the order's
                                        // details, using the same extra keys as the row click.
                                        StrongActivity.this.httpRequest(1);
                                        Intent intent = new Intent(context,DetailActivity.class);
                                        intent.putExtra("order_id", ((Detail) datas.get(position)).getOrder_id());
                                        intent.putExtra("id", token);
                                        startActivity(intent);
                                    } else if (rspCode == 2) {
                                        Toast.makeText(context,"抢单失败",Toast.LENGTH_SHORT).show();
                                    }else if (rspCode == 3) {
                                        Toast.makeText(context,"订单ID错误",Toast.LENGTH_SHORT).show();
                                    }else if (rspCode == 4) {
                                        Toast.makeText(context,"阿姨ID错误",Toast.LENGTH_SHORT).show();
                                    }else if (rspCode == 5) {
                                        Toast.makeText(context,"订单不存在",Toast.LENGTH_SHORT).show();
                                    }else if (rspCode == 6) {
                                        Toast.makeText(context,"订单已被抢",Toast.LENGTH_SHORT).show();
                                    }else if (rspCode == 7) {
                                        Toast.makeText(context,"订单状态错误",Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, JSONObject errorResponse) {
                                    // An HTTP or parse failure shows one generic toast, whatever
                                    // the status code was.
                                    Toast.makeText(context,"失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                    strong.dismiss();
                }
            });
            strong.setOnNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    strong.dismiss();

                }
            });
            strong.show();
        }

        /**
         * Caches the child views of a row so that binding a recycled row costs no lookups.
         */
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
    }
}
