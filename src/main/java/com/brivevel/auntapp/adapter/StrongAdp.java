/*
 * Lists open orders that a worker can grab (抢单) and carries out the grab itself. The constructor
 * stores the worker's position and token. getView fills a strong_item row from a Detail, shows a
 * distance only when the order has a latitude, and wires two click targets: the check area opens
 * DetailActivity for that order, and the button calls showInfo. showInfo asks for confirmation
 * before posting order_id and token to Constants.qiang, then maps the returned status code to a
 * toast and, on status 1, opens DetailActivity.
 */
package com.brivevel.auntapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.auntapp.BaseAdp;
import com.brivevel.auntapp.R;
import com.brivevel.auntapp.entity.Detail;
import com.brivevel.auntapp.ui.DetailActivity;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单适配器
 */
public class StrongAdp extends BaseAdp {

    private LayoutInflater mInflater;
    protected Context context;// 上下文
    private ViewHolder holder;
    /**
     * The worker's own coordinates, measured against each order's lat/lng to build the distance
     * text. They are set only in the constructor, so a new position needs a new adapter.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;
    /**
     * Sent under the key "id" in the detail screen extras and under "token" in the grab request.
     */
    private String token;

    public StrongAdp(Context context, double latitude, double longitude, String token) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.token = token;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {// 判断内存缓存中是否存在该布局
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.strong_item, null);
            holder.id = (TextView) convertView.findViewById(R.id.cplid);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.category = (TextView) convertView
                    .findViewById(R.id.category);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.viewBtn = (Button) convertView.findViewById(R.id.button);
            holder.check = (LinearLayout) convertView
                    .findViewById(R.id.check);
            holder.range = (TextView) convertView.findViewById(R.id.range);
            convertView.setTag(holder);// 设置缓存
        } else {
            holder = (ViewHolder) convertView.getTag();// 直接从缓存中取
        }
        Detail item = (Detail) datas.get(position);
        // An order with no latitude gets no distance line. GONE hides the view so it takes no
        // space, and the else branch sets it VISIBLE again because a recycled row may have been
        // hidden by an earlier item.
        if (item.getLat() == null || "".equals(item.getLat())) {
            holder.range.setVisibility(View.GONE);
        } else {
            holder.range.setVisibility(View.VISIBLE);
            double lat = Double.parseDouble(item.getLat());
            double lng = Double.parseDouble(item.getLng());
            String distance = Utils.getShortDistance(lat, lng, latitude,
                    longitude);
            holder.range.setText(distance);

            holder.range.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        String time = item.getService_time();
        time = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
        // Final so the click listeners created below can capture this row's order id. Both
        // listeners are replaced on every bind, so a recycled row never acts on the order it
        // showed before.
        final String str = item.getOrder_id();
        holder.time.setText(time);
        holder.id.setText(str);
        holder.category.setText(item.getType());
        holder.address.setText(item.getService_addr());
        holder.check.setOnClickListener(new View.OnClickListener() {// 查看详情
                    @Override
                    public void onClick(View v) {
                        // Both extras are Strings put with putSerializable, and String is
                        // Serializable, so they reach the started activity as string extras.
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("order_id", str);
                        mBundle.putSerializable("id", token);
                        Intent intent = new Intent(context, DetailActivity.class);
                        if (mBundle != null) {
                            intent.putExtras(mBundle);
                        }
                        context.startActivity(intent);
                    }
                });
        holder.viewBtn.setOnClickListener(new View.OnClickListener() {// 抢单
                    @Override
                    public void onClick(View v) {
                        showInfo(str);
                    }
                });
        return convertView;
    }

    /**
     * Caches the seven views of one row. As a non-static inner class, each holder keeps a
     * reference to its adapter.
     */
    class ViewHolder {
        TextView time;
        TextView id;
        TextView category;
        TextView address;
        Button viewBtn;
        LinearLayout check;
        TextView range;
    }

    /**
     * Nothing is sent until the user confirms, and Cancel only closes the dialog.
     */
    public void showInfo(final String order_id) {
        // An empty ImageView is set as the dialog's custom view, so the dialog shows nothing
        // beyond its title, its message and the two buttons.
        final ImageView img = new ImageView(context);
        new AlertDialog.Builder(context).setView(img).setTitle("温馨提示：").setMessage("您确定要抢单码？抢单后请在规定时间内完成" + order_id).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request fields are a key, the order id, and the worker token stored
                        // at construction.
                        RequestParams params = new RequestParams();
                        params.put("key", "YOUR_API_KEY");
                        params.put("order_id", order_id);
                        params.put("token", token);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.post(Constants.qiang, params,
                                new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        String str = response.toString();
                                        JSONObject data_obj;
                                        // rspCode starts at 0, so a response that lacks "status"
                                        // or fails to parse falls through every branch below and
                                        // shows no message.
                                        int rspCode = 0;
                                        try {
                                            data_obj = new JSONObject(str);
                                            rspCode = data_obj.getInt("status");
                                            // Reading "result" throws when that key is absent and
                                            // the value is discarded. Because status was read
                                            // first, rspCode keeps its value in that case.
                                            data_obj.getString("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Status 1 means the grab succeeded and opens the order's
                                        // detail screen with the same extras as the check area.
                                        // Statuses 2 to 7 each show one failure message: failed,
                                        // bad order id, bad worker id, no such order, already
                                        // taken, or wrong order state. Any other code shows
                                        // nothing.
                                        if (rspCode == 1) {
                                            Toast.makeText(context, "抢单成功", Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent(context, DetailActivity.class);
                                            intent.putExtra("order_id", order_id);
                                            intent.putExtra("id", token);
                                            context.startActivity(intent);
                                        } else if (rspCode == 2) {
                                            Toast.makeText(context, "抢单失败", Toast.LENGTH_SHORT).show();
                                        } else if (rspCode == 3) {
                                            Toast.makeText(context, "订单ID错误", Toast.LENGTH_SHORT).show();
                                        } else if (rspCode == 4) {
                                            Toast.makeText(context, "阿姨ID错误", Toast.LENGTH_SHORT).show();
                                        } else if (rspCode == 5) {
                                            Toast.makeText(context, "订单不存在", Toast.LENGTH_SHORT).show();
                                        } else if (rspCode == 6) {
                                            Toast.makeText(context, "订单已被抢", Toast.LENGTH_SHORT).show();
                                        } else if (rspCode == 7) {
                                            Toast.makeText(context, "订单状态错误", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        // A failed request shows only a generic failure toast (失败)
                                        // and opens nothing.
                                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }).setNegativeButton("取消", null).show();
    }


}
