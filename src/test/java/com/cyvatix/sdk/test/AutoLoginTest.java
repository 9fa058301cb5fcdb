package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.auth.AutoLoginDialog;
import com.cyvatix.sdk.inner.ui.auth.LoginLoadingDialog;
import com.cyvatix.sdk.inner.ui.dialog.NoticeDialog;
import com.cyvatix.sdk.inner.utils.AccountStore;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Jobs 4 to 6: the dialogs that log in 3 s after they show (saved account, phone code or token),
 * their switch button, and the notice. Frames are held while a dialog waits, else building the
 * game already runs through the 3 s.
 */
public class AutoLoginTest extends SdkTestBase {

    private static final String LOGIN = "com_hg6kw_iv_login_acc_login";
    private static final String PHONE_LOGIN = "com_hg6kw_iv_login_phone_login";
    private static final String PHONE = "13800000000";

    @Test
    public void savedAccountLogsInByItself() {
        login("player1", "secret1");
        startHeld();
        assertEquals(LoginLoadingDialog.class, shown().getClass());
        frames(2500);
        assertTrue(game.heard.isEmpty());
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("login: player1"), game.heard);
        assertEquals("player1", PlatformManager.getInstance().getSdkContext().loginResult.getUsername());
        assertFalse(showing("switchAcc"));
    }

    @Test
    public void switchOrBackDuringTheWaitCancels() {
        login("player1", "secret1");
        startHeld();
        tap("switchAcc");
        passWait();
        quiet();
        assertEquals(List.of("result: -9 取消自动登录"), game.heard);
        assertTrue(showing(LOGIN));

        startHeld();
        shown().cancel();
        passWait();
        quiet();
        assertEquals(List.of("result: -9 取消自动登录"), game.heard);
        assertTrue(showing(LOGIN));
    }

    @Test
    public void refusedSavedAccountGetsTheLoginPage() {
        login("player1", "secret1");
        server.addAccount("player1", "changed");
        startHeld();
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("result: -2 账号或密码错误"), game.heard);
        assertTrue(showing(LOGIN));
    }

    @Test
    public void noticeShowsUntilConfirmedUnticked() {
        server.setNotice("n1", "<p>停服维护公告</p>");
        login("player1", "secret1");
        assertFalse(shown() instanceof NoticeDialog);

        Dialog notice = autoLogin();
        assertTrue(notice instanceof NoticeDialog);
        assertEquals("<p>停服维护公告</p>", storedNotice().getContent());
        notice.findViewById(1).performClick();  // 我知道了, box ticked
        assertFalse(notice.isShowing());
        assertEquals("0", storedNotice().getStatus());

        notice = autoLogin();
        assertTrue(notice instanceof NoticeDialog);
        notice.findViewById(2).performClick();  // untick
        notice.findViewById(1).performClick();
        assertFalse(notice.isShowing());
        assertEquals("1", storedNotice().getStatus());

        assertFalse(autoLogin() instanceof NoticeDialog);
    }

    @Test
    public void neverRemindKeepsTheBindTipAway() {
        login("player1", "secret1");
        assertTrue(showing("com_hg6kw_bt_bind_tip_ignore_always"));
        click("com_hg6kw_bt_bind_tip_ignore_always");
        assertFalse(showing("com_hg6kw_bt_bind_tip_ignore_always"));

        startHeld();
        tap("switchAcc");
        release();
        assertEquals("player1", text("com_hg6kw_et_login_acc_acc"));
        type("com_hg6kw_et_login_acc_pass", "secret1");
        click(LOGIN);
        waitUntil(() -> game.heard.size() == 2);
        assertEquals("login: player1", game.heard.get(1));
        assertFalse(showing("com_hg6kw_bt_bind_tip_ignore_always"));
    }

    @Test
    public void phoneLoginSavesATokenThatTheNextStartUses() {
        login("player1", "secret1");
        startHeld();
        tap("switchAcc");
        release();
        click("com_hg6kw_bt_login_acc_phone");
        type("com_hg6kw_et_login_phone_auth", sendCode());
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
        assertEquals(AutoLoginDialog.class, shown().getClass());
        passWait();
        waitUntil(() -> game.heard.size() == 2);
        assertEquals("login: " + PHONE, game.heard.get(1));
        assertEquals(PHONE, AccountStore.getValue(game, "mobile"));

        startHeld();   // the saved mobile goes before the saved account
        assertEquals(AutoLoginDialog.class, shown().getClass());
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("login: " + PHONE), game.heard);
    }

    @Test
    public void switchDuringThePhoneWaitCancels() {
        startGame();
        click("com_hg6kw_bt_login_acc_phone");
        type("com_hg6kw_et_login_phone_auth", sendCode());
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
        tap("switchAcc");
        passWait();
        quiet();
        assertEquals(List.of("result: -9 取消自动登录"), game.heard);
        assertTrue(showing(PHONE_LOGIN));
        assertEquals("", AccountStore.getValue(game, "token"));
    }

    @Test
    public void wrongCodeIsRefused() {
        startGame();
        click("com_hg6kw_bt_login_acc_phone");
        type("com_hg6kw_et_login_phone_auth", sendCode() + "0");
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("result: -2 验证码错误"), game.heard);
        assertTrue(showing(PHONE_LOGIN));
        assertEquals("", AccountStore.getValue(game, "token"));
    }

    /** On the REG_PHONE page: asks for a code by SMS and returns it. */
    private String sendCode() {
        type("com_hg6kw_et_login_phone_phone", PHONE);
        click("com_hg6kw_bt_login_phone_auth");
        waitUntil(() -> "验证码已发送".equals(toast()));
        return server.lastCode(PHONE);
    }

    /** Starts a new game, lets the saved account log in, returns the latest dialog. */
    private Dialog autoLogin() {
        startHeld();
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        return shown();
    }

    /** Starts the game with frames held: the test passes the 3 s wait itself. */
    private void startHeld() {
        ShadowChoreographer.setPaused(true);
        startGame();
        frames(100);
    }

    private void tap(String name) {
        view(name).performClick();
        frames(100);
    }

    private void frames(int millis) {
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Passes the rest of the 3 s wait, then lets frames run freely again. */
    private void passWait() {
        frames(3100);
        release();
    }

    private void release() {
        ShadowChoreographer.setPaused(false);
        frames(40);
    }

    /** Gives a login that should not have started the time to be heard. */
    private void quiet() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
