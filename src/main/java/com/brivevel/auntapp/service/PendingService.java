package com.brivevel.auntapp.service;

import com.brivevel.auntapp.util.HttpOperation;
import com.brivevel.auntapp.util.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待服务订单 的网络请求处理类
 */
public class PendingService {

    /**
     * http post请求 用以待服务 的网络请求逻辑
     *
     * @param limit       从服务器拉取第几页
     * @param url         服务器接口地址
     * @param id          阿姨ID 用来进行数据的查找
     * @param opreat      回调对象
     * @param OperationId 回调类型
     */
    public static void httpRequest(int limit, String url, String id, HttpOperation opreat, int OperationId) {
        // The url chooses the endpoint, and limit is the page number.
        RequestParams params = new RequestParams();
        params.put("token", id);
        params.put("key", "YOUR_API_KEY");
        params.put("limit", limit);
        HttpUtil.post(url, params, opreat, OperationId);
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
            if (rspCode == 1) {
                // The page number is echoed by the server and kept for requesting the next page.
                map.put("limit", data_obj.getString("limit"));
                // The list is kept as raw JSON text for the caller to parse.
                map.put("result", data_obj.getString("result"));
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
