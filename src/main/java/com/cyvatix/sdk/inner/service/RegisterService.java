/*
 * Registers a new account by adding the username and password to the shared device fields and
 * sending one signed sdk.user.register request through UserService's helpers.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.net.BaseService;

import org.json.JSONObject;

/**
 * 账号注册
 */
public class RegisterService extends BaseService {

    public ApiResult register(String account, String password) {
        try {
            JSONObject data = UserService.deviceData();
            data.put("username", account);
            data.put("password", password);
            return UserService.request("sdk.user.register", data, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a network or JSON error, gives an empty ApiResult rather than
            // null.
            return new ApiResult();
        }
    }
}
