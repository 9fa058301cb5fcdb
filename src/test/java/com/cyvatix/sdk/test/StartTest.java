package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.junit.Test;

/**
 * Job 1: the start picks the flow. The saved account and saved mobile branches are in
 * AutoLoginTest, with the dialogs they open.
 */
public class StartTest extends SdkTestBase {

    @Test
    public void newInstallShowsTheLoginPage() {
        startGame();
        assertTrue(shown().isShowing());
        assertEquals("", text("com_hg6kw_et_login_acc_acc"));
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void withAutoLoginOffTheLoginPageOffersTheLastAccount() {
        login("player1", "secret1");
        PlatformManager.getInstance().getSdkContext().autoLogin = false;
        PlatformManager.getInstance().login(game);
        idle();
        assertTrue(shown().isShowing());
        assertEquals("player1", text("com_hg6kw_et_login_acc_acc"));
        assertEquals("", text("com_hg6kw_et_login_acc_pass"));
        assertEquals(1, game.heard.size());
    }
}
