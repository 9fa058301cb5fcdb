/*
 * Keeps the SDK's small on-device state and signs requests. getDeviceId, getValue and saveValue
 * share one private preferences file; getChannelCode reads the app manifest; sign hashes a request
 * for UserService. Saved accounts follow a fixed order: saveAccount moves an account to the end of
 * the in-memory list and rewrites the whole file, and refresh rebuilds SdkContext.loginInfoList
 * from that file. The last entry is therefore the account saved most recently.
 */
package com.cyvatix.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.storage.CacheConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device values, request signing and the saved accounts. Single values live in the app's
 * preferences; the account list is a JSON array in the file at CacheConfig.cacheFilePath.
 */
public class AccountStore {

    private static final String PREFS = "game_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 设备唯一标识：首次调用时生成并保存
     */
    public static String getDeviceId() {
        Context context = PlatformManager.getInstance().getContext();
        String deviceId = getValue(context, "device_id");
        // A missing key comes back from getValue as "", which is what triggers generation; later
        // calls reuse the saved value.
        if (deviceId.isEmpty()) {
            // A random UUID with its dashes removed gives 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            saveValue(context, "device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * 渠道号：取自应用清单的 SDK_CHANNEL meta-data，没有时为空串
     */
    public static String getChannelCode() {
        Context context = PlatformManager.getInstance().getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Both checks are needed, since metaData is null when the manifest has no meta-data at
            // all.
            if (info.metaData != null && info.metaData.get("SDK_CHANNEL") != null) {
                // String.valueOf turns non-string meta-data, such as an integer channel, into
                // text.
                return String.valueOf(info.metaData.get("SDK_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isEmulator(Context context) {
        // Compares build fields with values typical of emulator builds; a device that matches none
        // of them counts as real. The context argument is not used.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * MD5 hex of service + appid + data text + appkey. The server checks the same.
     */
    public static String sign(String service, String appid, String appkey, JSONObject data) {
        try {
            // The parts are joined without separators, so the exact text of data, including its
            // key order from toString, must match what is sent.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((service + appid + data.toString() + appkey).getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, and %032x pads the result back to 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveValue(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after still sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Puts the account last in the list with this password, then writes the list.
     */
    public static void saveAccount(Context context, ArrayList<LoginInfo> list, String account, String password) {
        LoginInfo info = null;
        // The loop does not stop at the first match, so if names repeat, the last matching entry
        // is the one moved.
        for (LoginInfo item : list) {
            if (item.getU().equals(account)) {
                info = item;
            }
        }
        if (info == null) {
            info = new LoginInfo(account, password);
        }
        // Removing and then appending moves an existing account to the end of the list, which
        // refresh treats as the current account.
        list.remove(info);
        // The password is overwritten even for an existing entry, so the latest login's password
        // is the one saved.
        info.setP(password);
        list.add(info);
        // The whole list is rewritten each time, and the caller's list is also changed in place.
        saveAccountList(context, list);
    }

    public static void saveAccountList(Context context, ArrayList<LoginInfo> list) {
        try {
            JSONArray array = new JSONArray();
            for (LoginInfo item : list) {
                // Each entry is stored under the keys u, p and tip, which refresh reads back.
                array.put(new JSONObject().put("u", item.getU()).put("p", item.getP()).put("tip", item.isTip()));
            }
            File file = new File(CacheConfig.cacheFilePath);
            // Creates any missing parent folders first; the result of mkdirs is ignored.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the saved list into the SdkContext; loginInfo becomes its last entry.
     */
    public static void refresh(Context context) {
        SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
        // The list is cleared before reading, so a missing file leaves it empty, and a parse error
        // keeps only the entries read before it.
        sdkContext.loginInfoList.clear();
        File file = new File(CacheConfig.cacheFilePath);
        if (file.isFile()) {
            try {
                FileInputStream in = new FileInputStream(file);
                // Reads the whole file into one buffer sized from its length; the loop repeats
                // because a single read may return fewer bytes than asked.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
                in.close();
                JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getString makes u and p required; a missing one throws and stops loading at
                    // that entry.
                    LoginInfo info = new LoginInfo(item.getString("u"), item.getString("p"));
                    // Entries written without a tip value default to true.
                    info.setTip(item.optBoolean("tip", true));
                    sdkContext.loginInfoList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The last entry becomes the current account, matching saveAccount's move-to-end order;
        // for example, with [a, b, c] loginInfo is c.
        sdkContext.loginInfo = sdkContext.loginInfoList.isEmpty() ? null
                : sdkContext.loginInfoList.get(sdkContext.loginInfoList.size() - 1);
        Logger.debug("saved accounts: " + sdkContext.loginInfoList.size());
    }
}
