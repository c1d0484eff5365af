/*
 * Posts a password change with the old password, the new password and the token, then maps the
 * reply's numeric status to a Chinese message stored under the status key.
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
 * 修改密码 的网络请求处理类
 */
public class ReceiveService {
    /**
     * 网络请求
     *
     * @param id          阿姨ID 用来进行数据的查找
     * @param password     旧密码
     * @param password_new 新密码
     * @param opreat      回调对象
     * @param OperationId 回调类型
     */
    public static void httpRequest(String id, String password, String password_new, HttpOperation opreat, int OperationId) {
        RequestParams params = new RequestParams();
        params.put("key", "YOUR_API_KEY");
        params.put("password", password);
        params.put("password_new", password_new);
        params.put("token", id);
        HttpUtil.post(Constants.update_password, params, opreat, OperationId);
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

            // Codes 1 to 6 each pick one message; with status 4 the map gets the length-rule
            // message, while an unknown code such as 7 writes nothing.
            if (rspCode == 1) {
                map.put("status", "密码修改成功");
            }  else if (rspCode == 2) {
                map.put("status", "密码修改失败");
            } else if (rspCode == 3) {
                map.put("status", "内容没有输入完整");
            } else if (rspCode == 4) {
                map.put("status", "新密码长度应在6-32个字符");
            } else if (rspCode == 5) {
                map.put("status", "旧密码和新密码不能一致");
            } else if (rspCode == 6) {
                map.put("status", "旧密码输入不正确");
            }
            // True means only that the reply parsed and had an integer status, not that the
            // password changed; callers must read the status entry, which may be absent.
            whether = true;
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return whether;
    }
}
