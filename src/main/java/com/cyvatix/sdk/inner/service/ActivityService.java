/*
 * Builds and sends signed activity and account requests to one HTTP endpoint, with one method per
 * server service name. Each method reads the app id, app key, channel and device id from the
 * shared SdkContext that PlatformManager holds. It fills a JSON data object with device, emulator
 * and player fields, signs it through AccountStore.sign with the service name, app id and app key,
 * and posts a form map of service, appid, sdkVersion, data and sign. The reply is parsed as JSON,
 * and its state and data objects are copied into a new ApiResult. Exceptions are printed and
 * swallowed, so callers get an ApiResult back even on failure and must check its fields.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.base.DeviceInfo;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.net.BaseService;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields of its own. Every call reads SdkContext through PlatformManager again, so
 * changes made to the context between calls take effect on the next request.
 */
public class ActivityService extends BaseService {
    public ActivityService() {
    }

    public ApiResult getGiftList(int page) {
        // The result is created before the try, so the same object is returned whether the request
        // succeeds or throws. On failure, state and data keep whatever the ApiResult constructor
        // gave them.
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            String uuid = sdkContext.uuid;
            String channel = sdkContext.channel;
            //获取物理设备的唯一标示
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid;
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // imeiCode reads the same SdkContext.uuid field as uuid, so the two keys carry
            // identical values. isEmulator is sent as the string "1" or "0", not as a boolean.
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uuid", uuid);
            data.put("page", page);
            // The page size is fixed here, so callers can only choose which page to ask for. page
            // itself is passed through without any range check.
            data.put("num", 10);
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);

            final String service = "sdk.activity.getGiftList";
            // The signature covers service, appid, appkey and the data object as it stands at this
            // point. Any data.put added after this line would send fields the signature was not
            // computed over.
            String sign = AccountStore.sign(service, appid, appkey, data);

            // The whole payload travels as the JSON text of data in a single form field beside the
            // signature. The app key goes only into sign and is not put into the map.
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);

            // post returns the reply body as a String, so the call waits for the full reply before
            // parsing.
            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            // A reply that is not a JSON object makes this constructor throw, which lands in the
            // catch below and leaves result unfilled. A valid object that lacks state or data
            // leaves that field null, because optJSONObject returns null for absent or non-object
            // values.
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.info("getGiftList result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Requests a code for gift id from sdk.activity.getCdk. If loginInfo is null, getUsername()
     * throws inside the try and the method returns an unfilled result.
     */
    public ApiResult getGiftCode(int id, LoginResult loginInfo) {
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            String uuid = sdkContext.uuid;
            String channel = sdkContext.channel;
            //获取物理设备的唯一标示
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid;
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uuid", uuid);
            data.put("username", loginInfo.getUsername());
            data.put("giftId", id);
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);

            // The same string is passed to sign and sent as service, so both must be kept in step.
            final String service = "sdk.activity.getCdk";
            String sign = AccountStore.sign(service, appid, appkey, data);

            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);

            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.info("getGitfCode result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Reports player role data to sdk.activity.userGain. The player fields come from the extraData
     * argument, but createTime comes from the extraData stored on SdkContext. The two objects can
     * therefore describe different roles if they were set from different sources.
     */
    public ApiResult getUserGain(ExtraData extraData) {
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();

            // Read separately from the argument. Only its getRoleCTime() is used below.
            ExtraData sdkExtraData = PlatformManager.getInstance().getSdkContext().extraData;
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            // Unlike getGiftList, this payload sends uid from extraData and no uuid key. The
            // device id travels only as imeiCode.
            String uid = extraData.getUid();
            String username = extraData.getUserName();
            String channel = sdkContext.channel;
            //获取物理设备的唯一标示
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid;
            String roleId = extraData.getRoleID();
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uid", uid);
            data.put("username", username);
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);
            data.put("roleId", roleId);
            data.put("createTime", sdkExtraData.getRoleCTime());

            final String service = "sdk.activity.userGain";
            String sign = AccountStore.sign(service, appid, appkey, data);

            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);

            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getUserGain result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Exchanges amount through sdk.activity.exchange, sending the full role profile taken from
     * extraData. amount is put into data unchanged, with no range check here, so zero or negative
     * values reach the server as given.
     */
    public ApiResult redeemRedBag(ExtraData extraData, int amount) {
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            String uuid = sdkContext.uuid;
            String userName = extraData.getUserName();
            String createTime = extraData.getRoleCTime();
            String roleName = extraData.getRoleName();
            String roleId = extraData.getRoleID();
            String serverId = extraData.getServerID();
            String serverName = extraData.getServerName();
            String roleLevel = extraData.getRoleLV();
            String channel = sdkContext.channel;
            //获取物理设备的唯一标示
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid;
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uuid", uuid);
            data.put("username", userName);
            data.put("createTime", createTime);
            data.put("roleName", roleName);
            data.put("roleId", roleId);
            data.put("serverId", serverId);
            data.put("serverName", serverName);
            data.put("roleLevel", roleLevel);
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);
            data.put("amount", amount);

            // This service name differs from the method name. Both sign and the service field use
            // this string.
            final String service = "sdk.activity.exchange";
            String sign = AccountStore.sign(service, appid, appkey, data);

            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);

            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getRedeemRedGag result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 领取奖励
    public ApiResult getReward(ExtraData extraData, int rewardType, int rewardId) {
        // rewardType and rewardId are sent as given. createTime comes from the extraData argument,
        // unlike getUserGain, which reads it from the copy on the context.
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            String uid = extraData.getUid(); // 平台用户id
            String userName = extraData.getUserName(); // 平台用户账号
            String roleName = extraData.getRoleName(); // 游戏角色昵称
            String roleId = extraData.getRoleID(); // 游戏角色id
            String roleLevel = extraData.getRoleLV(); // 游戏方角色等级
            String serverId = extraData.getServerID(); // 游戏区服号
            String serverName = extraData.getServerName(); // 游戏区服名称
            String channel = sdkContext.channel; // 渠道号
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid; // 手机唯一标识
            // The trailing underscore is there because extends is a Java keyword. The value is
            // sent under the key extends.
            String extends_ = extraData.getExtendstr(); // 预留字段
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uid", uid);
            data.put("username", userName);
            data.put("roleId", roleId);
            data.put("roleLevel", roleLevel);
            data.put("roleName", roleName);
            data.put("createTime", extraData.getRoleCTime());
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);
            data.put("extends", extends_);
            data.put("rewardType", rewardType);
            data.put("rewardId", rewardId);
            data.put("serverId", serverId);
            data.put("serverName", serverName);
            // The data is logged before signing and the raw reply is logged again below, so debug
            // output shows both sides of the exchange.
            Logger.debug("getReward: " + data.toString());
            final String service = "sdk.activity.getReward";
            String sign = AccountStore.sign(service, appid, appkey, data);

            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);
            Logger.debug("map: " + map);

            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            Logger.debug("resultStr: " + resultStr);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getUserGain result1: " + resultObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the common username and device payload to whatever service the caller names, signing
     * with that name. The service string is not checked here, so an unknown name is still signed
     * and posted, and the server reply decides the outcome.
     */
    public ApiResult requestWithService(LoginResult loginInfo, String service) {
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            String appkey = sdkContext.appKey;
            String appid = sdkContext.appId;
            String uuid = sdkContext.uuid;
            String username = loginInfo.getUsername();
            String channel = sdkContext.channel;
            //获取物理设备的唯一标示
            String imeiCode = PlatformManager.getInstance().getSdkContext().uuid;
            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator);
            data.put("uuid", uuid);
            data.put("username", username);
            data.put("channel", channel);
            data.put("imeiCode", imeiCode);

            // Signing uses the caller's service string, so the value sent under service matches
            // the one that was signed.
            String sign = AccountStore.sign(service, appid, appkey, data);

            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", sdkContext.sdkVersion);
            map.put("data", data.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);

            String resultStr = HttpClient.getInstance().post("https://api.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getUserGain result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 绑定手机号
    public ApiResult bindMobile(String phone, String code) {
        // Binds phone to the logged-in account using code through sdk.user.bindMobile. The account
        // is read from sdkContext.loginInfo rather than passed in, so a null loginInfo makes the
        // call fail inside the try and return an unfilled result.
        ApiResult result = new ApiResult();
        try {
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            final String channel = sdkContext.channel; // 官方渠道号
            // The app key is named secret here, but it is passed to sign in the same position as
            // appkey in the other methods.
            final String secret = sdkContext.appKey;     // 接入方密钥
            final String appid = sdkContext.appId;       // 接入方id
            final String androidId = sdkContext.uuid;  // 设备唯一标识
            // The server id is taken from the context's sid field and sent as "sid".
            final String serverId = sdkContext.sid;   // 区服 id
            final String username = sdkContext.loginInfo.getU();

            //模拟器检测
            String isEmulator = AccountStore.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";

            JSONObject data = new JSONObject();
            data.put("isEmulator", isEmulator); // check is emulator
            data.put("username", username); // 账号
            data.put("channel", channel); // 渠道号
            data.put("code", code); // 验证码
            // The device id is sent under udid here, not under uuid or imeiCode as in the activity
            // calls.
            data.put("udid", androidId); // 手机唯一标识
            data.put("mobile", phone); // 手机号码
            data.put("sid", serverId); // 游戏区服

            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            String decryptChannel = deviceInfo.getDecryptChannel(); // string，可空，解码的渠道号
            String unDecryptChannel = deviceInfo.getUnDecryptChannel(); // string，可空，未解码的渠道号
            String androidVersion = deviceInfo.getAndroidVersion(); // string，可空，当前系统androd版本号
            String manufacturer = deviceInfo.getManufacturer(); // string，可空，生产厂商
            String phoneModel = deviceInfo.getPhoneModel(); // string，可空，手机型号
            String oldChannel = deviceInfo.getOldChannel(); // string，可空，旧的渠道号
            // Only decryptChannel is replaced with an empty string when null, so its key is always
            // present. For the other five fields, org.json's put removes the key when the value is
            // null. For example, a null manufacturer means no manufacturer key at all.
            data.put("decryptChannel", decryptChannel == null ? "" : decryptChannel); // string，可空，解码的渠道号
            data.put("unDecryptChannel", unDecryptChannel); // string，可空，未解码的渠道号
            data.put("androidVersion", androidVersion); // string，可空，当前系统androd版本号
            data.put("manufacturer", manufacturer); // string，可空，生产厂商
            data.put("phoneModel", phoneModel); // string，可空，手机型号
            data.put("oldChannel", oldChannel); // string，可空，旧的渠道号

            final String service = "sdk.user.bindMobile";
            final String sign = AccountStore.sign(service, appid, secret, data);
            Logger.debug(data.toString());
            Map<String, String> params = new HashMap<>();
            params.put("service", service);
            params.put("sdkVersion", sdkContext.sdkVersion);
            params.put("appid", appid);
            // Only this request adds androidId as a top-level form field. It is taken from
            // sdkContext.androidId, which is a different field from the uuid sent as udid inside
            // data. Because it sits outside data, it is not covered by the signature.
            params.put("androidId", sdkContext.androidId);
            params.put("data", data.toString());
            params.put("sign", sign);

            String resultStr = HttpClient.getInstance().post("https://api.example", params);
            // The raw reply is logged before parsing, so a non-JSON body still shows in debug
            // output when the constructor below throws.
            Logger.debug("getBindResult resultStr: " + resultStr);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getBindResult: " + result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
