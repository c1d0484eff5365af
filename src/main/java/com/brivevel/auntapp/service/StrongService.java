/*
 * Requests one page of notices by limit and token from the fixed list_news endpoint, then keeps
 * the reply's limit and result as raw strings for the caller to parse further.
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
 * 通告 的网络请求逻辑处理类
 */
public class StrongService {
    public static void httpRequest(int limit, String id, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("key", "YOUR_API_KEY");
        params.put("token", id);
        params.put("limit", limit);
        HttpUtil.post(Constants.list_news, params, opreat, OperationId);
    }

    public static boolean onSuccesOperation(String data, Map<String, String> map) {
        boolean whether = false;
        try {
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            if (rspCode == 1) {
                // Limit is stored before result, so if result is missing, limit stays in the map
                // although the method returns false.
                map.put("limit", data_obj.getString("limit"));
                map.put("result", data_obj.getString("result"));
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
