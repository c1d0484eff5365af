/*
 * Posts a withdrawal request carrying the token and the amount as a string, and on status 1 stores
 * the reply's result in the caller's map.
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
 * 申请提现 的网络请求处理类
 */
public class RegcashService {
    public static void httpRequest(String token, String money, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("money", money);
        params.put("key", "YOUR_API_KEY");
        HttpUtil.post(Constants.reg_cash, params, opreat, OperationId);
    }

    public static boolean onSuccesOperation(String data, Map<String, String> map) {
        boolean whether = false;
        try {
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            // Only status 1 counts as success; any other status, or a reply without an integer
            // status, returns false and leaves the map unchanged.
            if (rspCode == 1) {
                map.put("result", data_obj.getString("result"));
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
