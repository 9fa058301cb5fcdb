/*
 * Supplies device and channel values from a lazily made singleton. The channel is read once from
 * AccountStore when the instance is first built, and an empty code becomes null. The build fields
 * come straight from android.os.Build on each call.
 */
package com.cyvatix.sdk.inner.base;

import android.os.Build;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.utils.AccountStore;

/**
 * Device and channel fields sent with the binding request. A field with no value is null.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final String channel;

    private DeviceInfo() {
        String code = AccountStore.getChannelCode();
        // Read once, and both channel getters return it, so a later change to the stored code is
        // not seen.
        channel = TextUtils.isEmpty(code) ? null : code;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDecryptChannel() {
        return channel;
    }

    public String getUnDecryptChannel() {
        return channel;
    }

    public String getOldChannel() {
        return null;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }
}
