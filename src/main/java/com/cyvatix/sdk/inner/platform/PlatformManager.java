/*
 * Holds the SDK's shared state for one game and routes calls between the game and the SDK pages.
 * init must come first. It stores the activity and listener, sets the cache path and orientation,
 * and builds a fresh SdkContext that every later call reads. login then picks a saved mobile
 * login, a saved account or the login page. The dialogs report back through notifyLogin and
 * notifyResult, and logout clears the session and tells the listener.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.service.UserService;
import com.cyvatix.sdk.inner.storage.CacheConfig;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.ui.auth.AutoLoginDialog;
import com.cyvatix.sdk.inner.ui.auth.LoginLoadingDialog;
import com.cyvatix.sdk.inner.ui.floatview.FloatBall;
import com.cyvatix.sdk.inner.ui.floatview.FloatMenu;
import com.cyvatix.sdk.inner.utils.AccountStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The SDK's entry: the game calls init, login and, once a role is entered, setExtraData.
 */
public class PlatformManager {

    private static final PlatformManager instance = new PlatformManager();

    /**
     * The activity from the latest init or login. Dialogs and popups are built on it, and logout
     * casts it to Activity.
     */
    private Context context;
    private SdkContext sdkContext;
    private SdkListener listener;
    private final UserService userService = new UserService();

    public static PlatformManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, String appKey, SdkListener listener) {
        this.context = activity;
        this.listener = listener;
        // The account cache file lives in the app's private files directory.
        CacheConfig.cacheFilePath = new File(activity.getFilesDir(), "sdk_accounts.json").getPath();
        // 1 for portrait and 0 for any other orientation, landscape included; read once, at init.
        OrientationConfig.orientation = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
        // Each init builds a new SdkContext, which drops any earlier login state.
        sdkContext = new SdkContext();
        sdkContext.appId = appId;
        sdkContext.appKey = appKey;
        // The services read the device id and the channel under these names.
        sdkContext.uuid = sdkContext.deviceId;
        sdkContext.channel = sdkContext.channelCode;
        sdkContext.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        sdkContext.loginInfoList = new ArrayList<>();
        AccountStore.refresh(activity);
        Logger.info("init appId:" + appId + " orientation:" + OrientationConfig.orientation);
    }

    /**
     * A saved mobile login goes first, then the last saved account; otherwise the login page.
     */
    public void login(Activity activity) {
        this.context = activity;
        String mobile = AccountStore.getValue(activity, "mobile");
        String token = AccountStore.getValue(activity, "token");
        LoginInfo loginInfo = sdkContext.loginInfo;
        // Needs autoLogin plus a stored mobile and token that are both non-empty.
        if (sdkContext.autoLogin && !mobile.isEmpty() && !token.isEmpty()) {
            ControlUI.getInstance().showLoading(new AutoLoginDialog(activity, mobile, token));
        } else if (sdkContext.autoLogin && loginInfo != null) {
            ControlUI.getInstance().showLoading(new LoginLoadingDialog(activity, loginInfo.getU(), loginInfo.getP()));
        } else {
            ControlUI.getInstance().showPage(activity, ControlUI.LOGIN_TYPE.LOGIN);
        }
    }

    /**
     * 游戏进入角色
     */
    public void setExtraData(ExtraData extraData) {
        sdkContext.extraData = extraData;
        // loginRequested stays true until logout clears it.
        sdkContext.loginRequested = true;
    }

    public void notifyLogin(LoginResult loginResult) {
        Logger.info("login: " + loginResult.getUsername());
        // Passes the dialog's LoginResult straight to the listener given to init.
        listener.onLogin(loginResult);
    }

    public void notifyResult(int code, String msg) {
        Logger.info("result: " + code + " " + msg);
        listener.onResult(code, msg);
    }

    public void onLogoutRequested() {
        // Reported through onResult with code 0, not through onLogout; only logout calls onLogout.
        listener.onResult(0, "注销账号");
    }

    /**
     * Takes the float ball or menu off the game, ends the session and forgets the mobile token.
     */
    public void logout() {
        if (sdkContext.loginResult != null) {
            // Detaches FloatBall when getRedBagStatus is 1, and FloatMenu otherwise. With no
            // login, neither is touched.
            if (sdkContext.loginResult.getRedBagStatus() == 1) {
                FloatBall.getInstance().detach((Activity) context);
            } else {
                FloatMenu.getInstance().detach((Activity) context);
            }
        }
        sdkContext.loginResult = null;
        sdkContext.extraData = null;
        sdkContext.loginRequested = false;
        // Clearing the token makes the next login skip the mobile branch, which needs a non-empty
        // token.
        AccountStore.saveValue(context, "token", "");
        listener.onLogout();
    }

    public Context getContext() {
        return context;
    }

    public SdkContext getSdkContext() {
        return sdkContext;
    }

    public UserService getUserService() {
        return userService;
    }
}
