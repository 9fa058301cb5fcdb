/*
 * Gathers the SDK's working state into one object of public fields. Any holder of the reference
 * can read or overwrite them directly, with no accessors or locking.
 */
package com.cyvatix.sdk.inner.base;

import com.cyvatix.sdk.inner.utils.AccountStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class SdkContext {

    public boolean isBindMobile;
    public boolean isGuest;
    public boolean trueNameRequired;

    /**
     * These object fields start null until assigned, so each must be checked before use.
     */
    public LoginResult loginResult;
    public ExtraData extraData;
    public PayParam payParam;
    public LoginInfo loginInfo;
    public ArrayList<LoginInfo> loginInfoList;

    /**
     * The only final field; every other field here can be reassigned.
     */
    public final String sdkVersion = "V4.0.0.000";

    public String appId = "";
    public String appKey = "";
    public JSONObject jsonParams = new JSONObject();
    /**
     * Initializers run on each construction, so every new SdkContext asks AccountStore again and
     * keeps the values returned at that moment.
     */
    public String deviceId = AccountStore.getDeviceId();
    public String channelCode = AccountStore.getChannelCode();
    /**
     * errorMessage, sid and payOrderId start null while the other strings start empty, so
     * readers must check those three for null.
     */
    public String errorMessage = null;
    public String channel = "";
    public String sid = null;
    public String androidId = "";
    public String uid = "";
    public String uuid = "";
    public String nickName = "";
    public String productDesc = "";
    public String amount = "";
    public String callbackUrl = "";
    /**
     * Starts true, unlike isBindMobile, isGuest, trueNameRequired and isSandbox, which take the
     * default false.
     */
    public boolean autoLogin = true;
    public boolean loginRequested = false;
    public String registerAccount = "";
    public String registerPassword = "";
    public boolean isSandbox;
    public String notifyUrl = "";
    public String payOrderId;
    public String gameId = "YOUR_GAME_ID";
    public String sign = "";
    public String remark = "";
}
