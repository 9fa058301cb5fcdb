/*
 * Callbacks the SDK makes to the game: one for a successful login, one for a failed or cancelled
 * login or an opened logout prompt, and one for logout.
 */
package com.cyvatix.sdk.inner.platform;

import com.cyvatix.sdk.inner.base.LoginResult;

/**
 * What the game hears from the SDK.
 */
public interface SdkListener {

    void onLogin(LoginResult loginResult);

    /**
     * A login that did not succeed (-2 refused or failed, -9 cancelled), or 0 when the player opened
     * the logout prompt.
     */
    void onResult(int code, String msg);

    void onLogout();
}
