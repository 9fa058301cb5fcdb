/*
 * Sends real-name verification requests to one HTTP endpoint. Both methods build a JSON payload
 * holding an emulator flag and the username. They sign that payload with the app id and key from
 * the SDK context and post it with device and version fields as a string map. The response's
 * "state" and "data" objects are then copied into an ApiResult. Any exception inside the try block
 * is caught and printed, so callers then get the ApiResult as it was constructed.
 */
package com.cyvatix.sdk.inner.service;

import android.content.Context;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.net.BaseService;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：实名认证
 */
public class RealNameService extends BaseService {

    /**
     * Reports a real-name timing event for an account, signing only the emulator flag and
     * username; unlike submitRealName it sends no session id.
     */
    public ApiResult reportRealNameTiming(String account) {
        ApiResult apiresult = new ApiResult();
        SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
        String appId = sdkContext.appId;
        String appKey = sdkContext.appKey;
        Context context = PlatformManager.getInstance().getContext();
        // The emulator check is turned into the string "1" or "0" so it travels inside the signed
        // JSON payload.
        String isEmulator = AccountStore.isEmulator(context) ? "1" : "0";
        JSONObject data = new JSONObject();
        try {
            data.put("isEmulator", isEmulator);
            data.put("username", account);
            // The service name given to sign matches the "service" field below, and data is
            // complete before signing.
            String sign = AccountStore.sign("sdk.realName.timing", appId, appKey, data);
            Logger.info("sign:"+sign);
            Map<String, String> reqData = new HashMap<>();
            reqData.put("service", "sdk.realName.timing");
            reqData.put("appid", appId);
            reqData.put("androidId", sdkContext.androidId);
            reqData.put("sdkVersion", sdkContext.sdkVersion);
            reqData.put("data", data.toString());
            reqData.put("sign", sign);
            // The body must parse as JSON; otherwise the constructor below throws and the catch
            // swallows it.
            String result = HttpClient.getInstance().post("https://api.sdk.example", reqData);
            JSONObject resultJson = new JSONObject(result);
            // optJSONObject yields null when the key is absent or not an object, so state or data
            // may be null even after a successful parse.
            apiresult.state = resultJson.optJSONObject("state");
            apiresult.data = resultJson.optJSONObject("data");
            Logger.info("sdk_realname:" + resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiresult;
    }


    /**
     * Submits the name and ID card number for an account and also sends the session id, so a login
     * result must exist; if it is null, the call throws inside the try and returns the unfilled
     * result.
     */
    public ApiResult submitRealName(String name, String idCard, String account) {
        ApiResult apiresult = new ApiResult();
        SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
        String appId = sdkContext.appId;
        String appKey = sdkContext.appKey;
        Context context = PlatformManager.getInstance().getContext();
        String isEmulator = AccountStore.isEmulator(context) ? "1" : "0";
        JSONObject data = new JSONObject();
        try {
            data.put("isEmulator", isEmulator);
            data.put("username", account);
            data.put("realName", name);
            data.put("idCard", idCard);
            // The service name signed here must equal the "service" field sent below.
            String sign = AccountStore.sign("sdk.user.realName", appId, appKey, data);
            Logger.info("sign:"+sign);
            Map<String, String> reqData = new HashMap<>();
            reqData.put("service", "sdk.user.realName");
            reqData.put("sid", sdkContext.loginResult.getSessionId());
            reqData.put("appid", appId);
            reqData.put("androidId", sdkContext.androidId);
            reqData.put("sdkVersion", sdkContext.sdkVersion);
            reqData.put("data", data.toString());
            reqData.put("sign", sign);
            String result = HttpClient.getInstance().post("https://api.sdk.example", reqData);
            // Logging the raw body before parsing keeps it visible even when the parse fails.
            Logger.debug("realNameUser:"+result);
            JSONObject resultJson = new JSONObject(result);
            apiresult.state = resultJson.optJSONObject("state");
            apiresult.data = resultJson.optJSONObject("data");
            Logger.info("sdk_realname:" + resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiresult;
    }
}
