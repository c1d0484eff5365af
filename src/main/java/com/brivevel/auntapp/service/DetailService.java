/*
 * Builds and posts the order-detail request for one order, then turns the server's JSON reply into
 * flat string entries in a caller-supplied map. httpRequest sends the token, the order id and the
 * key through HttpUtil, along with the caller's HttpOperation and OperationId. onSuccesOperation
 * parses a reply body and returns true only when status is 1 and every listed field is present.
 */
package com.brivevel.auntapp.service;

import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.HttpOperation;
import com.brivevel.auntapp.util.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面 的网络请求处理类
 */
public class DetailService {
    /**
     * http post请求 用以具体订单内容界面的数据加载
     *
     * @param order_id    订单ID 用来进行数据的查找
     * @param id          阿姨ID 用来进行数据的查找
     * @param opreat      回调对象
     * @param OperationId 回调类型
     */
    public static void httpRequest(String order_id, String id, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("token", id);
        params.put("order_id", order_id);
        params.put("key", "YOUR_API_KEY");
        HttpUtil.post(Constants.detail, params, opreat, OperationId);
    }

    /**
     * 成功回调 用来处理服务器返回的数据
     *
     * @param data 服务器返回的数据
     * @param map  用来存放数据的map 回调逻辑再次取用
     * @return 是否为成功返回的数据
     */
    public static boolean onSuccesOperation(String data, Map<String, String> map) {
        boolean whether = false;
        try {
            // The result string is parsed as a nested JSON object before status is checked, so a
            // result that is not an object string throws and yields false whatever the status is.
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            String result = data_obj.getString("result");
            JSONObject des_data = new JSONObject(result);
            if (rspCode == 1) {
                // Status 2 splits on js_price: with status 2 and js_price 50 the label is 待付款, and
                // with js_price 0 it is 已接单; any status other than 1, 2 or 3 leaves order_status
                // unset.
                int order = des_data.getInt("order_status");//判断订单状态
                int js = des_data.getInt("js_price");
                if(order == 1){
                    map.put("order_status", "未抢");
                }else if(order==2 && js >0){
                    map.put("order_status", "待付款");
                }else if(order == 2){
                    map.put("order_status", "已接单");
                }else if(order == 3){
                    map.put("order_status", "已完成");
                }
                // If a later field is missing, the entries already put stay in the map while the
                // method returns false.
                map.put("order_id", des_data.getString("order_id"));//订单ID  订单唯一的识别标示
                map.put("all_price", des_data.getString("all_price"));//订单总价格
                map.put("js_price", des_data.getString("js_price"));//分成价格
                map.put("dateline", des_data.getString("dateline"));//发表订单日期
                map.put("service_addr", des_data.getString("service_addr"));//服务地址
                map.put("service_demand", des_data.getString("service_demand"));//服务要求
                map.put("service_addr", des_data.getString("service_addr"));//服务地址
                map.put("service_time", des_data.getString("service_time"));//服务时间
                map.put("type", des_data.getString("type"));//订单类型
                map.put("goods", des_data.getString("goods"));//是否带材料
                map.put("logs", des_data.getString("logs"));//服务记录列表
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
