/*
 * Posts the account-balance request for a token and, on a status of 1, copies the reply's result
 * and money fields into the caller's map.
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
 * 账户金额 的网络请求处理类
 */
public class MoneyService {
    public static void httpRequest(String id, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("token", id);
        params.put("key", "YOUR_API_KEY");
        HttpUtil.post(Constants.money, params, opreat, OperationId);
    }

    /**
     * Unlike the detail and main parsers, result and money are read from the top level, not from a
     * nested object; any status other than 1 returns false without writing to the map.
     */
    public static boolean onSuccesOperation(String data, Map<String, String> map) {
        boolean whether = false;
        try {
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            if (rspCode == 1) {
                map.put("result", data_obj.getString("result"));
                map.put("money", data_obj.getString("money"));
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
