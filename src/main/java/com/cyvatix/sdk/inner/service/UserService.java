/*
 * Builds and sends the SDK's account requests. Each public method starts from deviceData's shared
 * device fields, adds its own fields, and passes the object to request. request signs the object,
 * wraps it with app and device identifiers in a form map, posts it, and splits the JSON reply into
 * state and data. Only modifyPassword passes a session id, read from the current login result. Any
 * exception is printed and turned into an empty ApiResult.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.net.BaseService;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.utils.AccountStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号请求：登录、手机登录、验证码、修改密码。Each method sends one signed request and returns an
 * ApiResult that is never null; a failure leaves its state and data null.
 */
public class UserService extends BaseService {

    public ApiResult login(String account, String password) {
        try {
            JSONObject data = deviceData();
            data.put("username", account);
            data.put("password", password);
            return request("sdk.user.login", data, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult();
        }
    }

    /**
     * password is the SMS code, or the token of this mobile's last login.
     */
    public ApiResult loginByMobile(String mobile, String account, String password) {
        try {
            JSONObject data = deviceData();
            data.put("mobile", mobile);
            data.put("username", account);
            data.put("password", password);
            return request("sdk.user.mobileLogin", data, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult();
        }
    }

    // 发送短信验证码
    public ApiResult sendCode(String mobile) {
        try {
            JSONObject data = deviceData();
            data.put("mobile", mobile);
            return request("sdk.user.sendCode", data, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult();
        }
    }

    /**
     * Changes the logged-in account's password; needs a session.
     */
    public ApiResult modifyPassword(String newPassword) {
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            JSONObject data = deviceData();
            // Reads the current login result from the SdkContext; if none is set the exception is
            // caught below and an empty result returned.
            data.put("username", sdkContext.loginResult.getUsername());
            data.put("password", newPassword);
            // The session id goes in the outer form map as sid, not in data, so it is not part of
            // the signature.
            return request("sdk.user.modifyPassword", data, sdkContext.loginResult.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult();
        }
    }

    static JSONObject deviceData() throws Exception {
        SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
        JSONObject data = new JSONObject();
        //模拟器检测
        data.put("isEmulator", AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0");
        data.put("uuid", sdkContext.uuid);
        data.put("channel", sdkContext.channel);
        // imeiCode carries the same uuid value as the uuid field.
        data.put("imeiCode", sdkContext.uuid);
        return data;
    }

    /**
     * data must be complete here: the signature covers it as it stands.
     */
    static ApiResult request(String service, JSONObject data, String sid) throws Exception {
        SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
        // The signature covers data.toString(), so the very same text must be what is sent as the
        // data field below.
        String sign = AccountStore.sign(service, sdkContext.appId, sdkContext.appKey, data);
        Map<String, String> map = new HashMap<>();
        map.put("service", service);
        map.put("appid", sdkContext.appId);
        map.put("sdkVersion", sdkContext.sdkVersion);
        map.put("androidId", sdkContext.androidId);
        // With no session the sid key is left out entirely, not sent empty.
        if (sid != null) {
            map.put("sid", sid);
        }
        map.put("data", data.toString());
        map.put("sign", sign);
        // The reply must be a JSON object; a non-JSON body makes the next line throw, which each
        // caller turns into an empty ApiResult.
        String resultStr = HttpClient.getInstance().post("https://api.example", map);
        JSONObject resultObj = new JSONObject(resultStr);
        ApiResult result = new ApiResult();
        // optJSONObject gives null when a key is missing or is not an object, so state and data
        // may each be null even when a reply arrives.
        result.state = resultObj.optJSONObject("state");
        result.data = resultObj.optJSONObject("data");
        Logger.debug(service + " result: " + result);
        return result;
    }
}
