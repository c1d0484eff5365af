package com.brivevel.auntapp.service;

import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.HttpOperation;
import com.brivevel.auntapp.util.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆 的网络请求逻辑
 */
public class LoginService {
    /**
     * 网络请求
     * @param username  输入的用户名
     * @param password  输入的用户密码
     * @param opreat 网络请求回调对象
     * @param OperationId 回调函数供上层调用的标示
     */
    public static void httpRequest(String username, String password,HttpOperation opreat, int OperationId) {
        // The aunt ID returned from this call is what every other request sends as "token".
        RequestParams params = new RequestParams();
        params.put("key", "YOUR_API_KEY");
        params.put("u", username);
        params.put("p", password);
        HttpUtil.post(Constants.login, params, opreat, OperationId);
    }

    /**
     * 请求成功后的回调逻辑
     * @param data  服务器返回的数据
     * @param map   将数据用于 map 一次存放
     * @return 返回此次请求是否有效
     */
    public static boolean onSuccesOperation(String data, Map<String, String> map) {
        boolean whether = false;
        try {
            JSONObject data_obj = new JSONObject(data);
            int rspCode = data_obj.getInt("status");
            // "result" is parsed before the status check, so a failed login whose result is not an
            // object returns false through the exception.
            String result = data_obj.getString("result");
            JSONObject des_data = new JSONObject(result);
            if (rspCode == 1) {//功能码为1 表示回调数据有效
                map.put("money", des_data.getString("money"));//用户可提现金额
                map.put("name", des_data.getString("name"));//用户的昵称
                // The token comes from the top level of the reply, not from inside "result" like
                // money and name.
                map.put("token", data_obj.getString("token"));//用户的id 是用户的唯一标示符  阿姨id
                // This is reached only when all three fields are present. A missing one leaves the
                // map partly filled and returns false.
                whether = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }

}
