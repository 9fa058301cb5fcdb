/*
 * Checks what happens once a saved login exists and the game starts again: a waiting dialog logs
 * in by itself unless the switch button or a back press cancels it first. Each test first logs in
 * through login() so something is saved, then calls startHeld() and releases the wait with
 * passWait(). The outcome is judged by the lines in game.heard and by which login page is left
 * showing. The notice tests follow the stored notice's content and status across several starts,
 * and the phone tests follow the saved mobile and token.
 */
package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.auth.AutoLoginDialog;
import com.cyvatix.sdk.inner.ui.auth.LoginLoadingDialog;
import com.cyvatix.sdk.inner.ui.dialog.NoticeDialog;
import com.cyvatix.sdk.inner.utils.AccountStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Jobs 4 to 6: the dialogs that log in 3 s after they show (saved account, phone code or token),
 * their switch button, and the notice. Frames are held while a dialog waits, else building the
 * game already runs through the 3 s.
 */
public class AutoLoginTest extends SdkTestBase {

    /**
     * Resource name of the account page's login button; seeing it showing means the SDK fell back
     * to the manual login page.
     */
    private static final String LOGIN = "com_hg6kw_iv_login_acc_login";

    @Test
    public void savedAccountLogsInByItself() {
        login("player1", "secret1");
        startHeld();
        // With a saved account and no saved mobile, the start shows the loading dialog, not the
        // AutoLoginDialog used after a phone login.
        assertEquals(LoginLoadingDialog.class, shown().getClass());
        // 2500 ms of frames stays under the 3 s wait, so nothing may be heard yet; a line here
        // would mean the dialog logged in before its wait ended.
        frames(2500);
        assertTrue(game.heard.isEmpty());
        passWait();
        // The reply is not in game.heard right after passWait(), so the test polls for it instead
        // of asserting at once.
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("login: player1"), game.heard);
        assertEquals("player1", PlatformManager.getInstance().getSdkContext().loginResult.getUsername());
        // The switch button belongs to the waiting dialog, so it must be gone once the login is
        // through.
        assertFalse(showing("switchAcc"));
    }

    @Test
    public void noticeWithoutContentStillLogsIn() {
        // A notice id with null content must not block the auto-login.
        server.setNotice("n1", null);
        login("player1", "secret1");
        autoLogin();
        assertEquals(List.of("login: player1"), game.heard);
    }

    @Test
    public void switchOrBackDuringTheWaitCancels() {
        login("player1", "secret1");
        startHeld();
        // The switch is tapped before passWait(), so the dialog is cancelled while its wait is
        // still running.
        tap("switchAcc");
        passWait();
        // quiet() gives a login that wrongly survived the cancel time to reach game.heard; only
        // the -9 cancel result may be there.
        quiet();
        assertEquals(List.of("result: -9 取消自动登录"), game.heard);
        assertTrue(showing(LOGIN));

        // Second round: a fresh start closed with cancel(), as a back press would, must end the
        // same way, with only this start's result in game.heard.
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
        // The server now holds a different password, so the saved credentials are refused and the
        // login page comes back with a -2 result.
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
        // A manual login leaves no NoticeDialog on top; the notice shows on the next auto-login
        // start.
        assertFalse(shown() instanceof NoticeDialog);

        Dialog notice = autoLogin();
        assertTrue(notice instanceof NoticeDialog);
        assertEquals("<p>停服维护公告</p>", storedNotice().getContent());
        notice.findViewById(1).performClick();  // 我知道了, box ticked
        assertFalse(notice.isShowing());
        // Confirming with the box ticked stores status "0", and the next start shows the notice
        // again.
        assertEquals("0", storedNotice().getStatus());

        notice = autoLogin();
        assertTrue(notice instanceof NoticeDialog);
        notice.findViewById(2).performClick();  // untick
        notice.findViewById(1).performClick();
        assertFalse(notice.isShowing());
        // Confirming with the box unticked stores "1", after which the next start skips the
        // notice.
        assertEquals("1", storedNotice().getStatus());

        assertFalse(autoLogin() instanceof NoticeDialog);
    }

    @Test
    public void newNoticeFromAnAccountLoginIsTheOneTheNextStartShows() {
        server.setNotice("n1", "<p>停服维护公告</p>");
        login("player1", "secret1");
        // The notice changes after the first login, so the account login below must store n2 over
        // n1.
        server.setNotice("n2", "<p>新版本公告</p>");
        switchAtStart();
        type("com_hg6kw_et_login_acc_pass", "secret1");
        click(LOGIN);
        // Two lines are expected: the first login's and this one's.
        waitUntil(() -> game.heard.size() == 2);

        assertTrue(autoLogin() instanceof NoticeDialog);
        assertEquals("<p>新版本公告</p>", storedNotice().getContent());
    }

    @Test
    public void neverRemindKeepsTheBindTipAway() {
        login("player1", "secret1");
        assertTrue(showing("com_hg6kw_bt_bind_tip_ignore_always"));
        // Never-remind must close the tip and keep it away on the next account login too.
        click("com_hg6kw_bt_bind_tip_ignore_always");
        assertFalse(showing("com_hg6kw_bt_bind_tip_ignore_always"));

        switchAtStart();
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
        startPhoneLogin();
        assertEquals(AutoLoginDialog.class, shown().getClass());
        passWait();
        waitUntil(() -> game.heard.size() == 2);
        assertEquals("login: " + PHONE, game.heard.get(1));
        // The phone login saves the number under the "mobile" key, which is what the next start
        // checks first.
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
        // Frames are paused before the login tap, so the dialog's wait cannot pass before
        // switchAcc is tapped.
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
        tap("switchAcc");
        passWait();
        quiet();
        assertEquals(List.of("result: -9 取消自动登录"), game.heard);
        assertTrue(showing(PHONE_LOGIN));
        // A cancelled phone login must leave no token saved for the next start.
        assertEquals("", AccountStore.getValue(game, "token"));
    }

    @Test
    public void wrongCodeIsRefused() {
        startGame();
        click("com_hg6kw_bt_login_acc_phone");
        // Appending "0" to the sent code makes it wrong, so the server refuses with -2 and the
        // phone page stays up.
        type("com_hg6kw_et_login_phone_auth", sendCode() + "0");
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
        passWait();
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("result: -2 验证码错误"), game.heard);
        assertTrue(showing(PHONE_LOGIN));
        assertEquals("", AccountStore.getValue(game, "token"));
    }

    /** Starts a new game, lets the saved account log in, returns the latest dialog. */
    private Dialog autoLogin() {
        startHeld();
        passWait();
        // Waiting for the first heard line covers both a login and a refusal; callers then check
        // which dialog is on top.
        waitUntil(() -> !game.heard.isEmpty());
        return shown();
    }

    /** Gives a login that should not have started the time to be heard. */
    private void quiet() {
        // 20 rounds of a 25 ms sleep plus idle() give about half a second of both real time and
        // looper work.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short.
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
