package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvatix.sdk.inner.ui.auth.LoginLoadingDialog;

import java.time.Duration;

import org.junit.Test;

/** Job 1: the start picks the login flow. */
public class StartTest extends SdkTestBase {

    @Test
    public void newInstallShowsLoginPage() {
        startGame();
        assertNotNull(view("com_hg6kw_iv_login_acc_login"));
    }

    @Test
    public void savedAccountLogsInByItself() {
        login("player1", "secret1");
        startGame();
        System.out.println("DIALOG " + shown());
        assertEquals(LoginLoadingDialog.class, shown().getClass());
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        waitUntil(() -> game.heard.size() > 0);
        System.out.println("HEARD " + game.heard);
    }
}
