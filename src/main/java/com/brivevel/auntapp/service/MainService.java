/*
 * Posts the main-screen header request for one worker token and parses the reply into a string map
 * of daily and total order counters, the service rating and the withdrawable amount.
 * onSuccesOperation reads status and the nested result object, and fills the map only when status
 * is 1.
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
 * 主界面 台头 的网络请求逻辑处理类
 */
public class MainService {

    /**
     * 网络请求
     *
     * @param id          阿姨ID 用来进行数据的查找
     * @param opreat      回调对象
     * @param OperationId 回调类型
     */
    public static void httpRequest(String id, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("token", id);
        params.put("key", "YOUR_API_KEY");
        HttpUtil.post(Constants.index, params, opreat, OperationId);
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
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            // Result is parsed before the status check, so any reply whose result is not a JSON
            // object string returns false regardless of status.
            String result = data_obj.getString("result");
            JSONObject des_data = new JSONObject(result);
            if (rspCode == 1) {
                map.put("new_order", des_data.getString("new_order"));// 今日新单数数
                map.put("today_tast", des_data.getString("today_tast"));//今日订单数
                map.put("today_finish", des_data.getString("today_finish"));//今日完成订单数
                map.put("today_not_finish", des_data.getString("today_not_finish"));//今日未完成订单数
                map.put("all_finish", des_data.getString("all_finish"));//总共完成订单数
                map.put("service_ok", des_data.getString("service_ok"));//服务态度
                map.put("money", des_data.getString("money"));//可提现金额

                // Set only after all seven keys were read; a missing key throws first and leaves
                // the earlier entries in the map.
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
