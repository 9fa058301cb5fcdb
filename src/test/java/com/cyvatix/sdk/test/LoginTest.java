/*
 * Drives the account, register and phone pages through their view resource names and judges each
 * step by the toast, the page left showing, the lines in game.heard and the session in SdkContext.
 * Tests put accounts or notices on the server before starting the game. Replies are awaited with
 * waitUntil on game.heard or on a view, while the checks that nothing was sent sleep a fixed time
 * and then idle before looking.
 */
package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.dialog.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 2 and 3: account login and register on the SDK's pages. */
public class LoginTest extends SdkTestBase {

    /**
     * The account page's login button; it stays showing whenever a login fails.
     */
    private static final String LOGIN = "com_hg6kw_iv_login_acc_login";

    @Test
    public void accountLoginFillsTheSessionAndAttachesTheFloatBall() {
        server.setNotice("n1", "<p>新区开服</p>");
        login("player1", "secret1");
        // A successful login reaches the game as one "login: <name>" line.
        assertEquals(List.of("login: player1"), game.heard);
        SdkContext sdk = PlatformManager.getInstance().getSdkContext();
        assertEquals("player1", sdk.loginResult.getUsername());
        // loginInfo must hold the typed account and password next to the server's loginResult.
        assertEquals("player1", sdk.loginInfo.getU());
        assertEquals("secret1", sdk.loginInfo.getP());
        assertEquals("<p>新区开服</p>", storedNotice().getContent());
        // The notice is stored on a manual login but not shown.
        assertFalse(shown() instanceof NoticeDialog);
        assertEquals(RelativeLayout.class, floatView().getClass());   // red-bag activity on: FloatBall
    }

    @Test
    public void emptyFieldsToastAndSendNothing() {
        startGame();
        // Empty fields are caught before any request, each with a toast naming the first missing
        // field.
        click(LOGIN);
        assertEquals("请输入账号", toast());
        type("com_hg6kw_et_login_acc_acc", "player1");
        click(LOGIN);
        assertEquals("请输入密码", toast());
        assertTrue(showing(LOGIN));

        click("com_hg6kw_bt_login_acc_register");
        type("com_hg6kw_et_register_acc", "newbie");
        click("com_hg6kw_iv_register_register");
        assertEquals("请输入密码", toast());
        assertTrue(showing("com_hg6kw_iv_register_register"));

        // Back from register to the account page, then on to the phone page.
        click("com_hg6kw_bt_register_acc");
        click("com_hg6kw_bt_login_acc_phone");
        click("com_hg6kw_bt_login_phone_auth");
        assertEquals("请输入手机号", toast());
        type("com_hg6kw_et_login_phone_phone", "13800000000");
        click("com_hg6kw_iv_login_phone_login");
        assertEquals("请输入验证码", toast());
        assertTrue(showing("com_hg6kw_iv_login_phone_login"));
        // After the pause, neither the server nor the game may have seen anything from these taps.
        pause();
        assertNull(server.lastCode(""));
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void refusalShowsLoginPageAndPopupOnlyWithTitle() {
        server.addAccount("player1", "secret1");
        startGame();
        // Five wrong passwords each give -2 with the plain message and leave the login page with
        // no popup in front.
        for (int i = 1; i <= 5; i++) {
            tryLogin("player1", "wrong" + i);
            assertEquals("result: -2 账号或密码错误", game.heard.get(i - 1));
            assertTrue(showing(LOGIN));
            assertNotNull(view(LOGIN));   // the page is on top: no popup
        }
        // The sixth try, even with the right password, meets a locked account, and this message
        // comes with a popup holding title and content.
        tryLogin("player1", "secret1");
        assertEquals("result: -2 密码错误次数过多，账号已被锁定，请联系客服", game.heard.get(5));
        assertEquals("账号已锁定", text("com_hg6kw_tip_title"));
        assertEquals("密码错误次数过多，账号已被锁定，请联系客服", text("com_hg6kw_tip_content"));
        assertTrue(showing(LOGIN));
        Dialog popup = shown();
        click("com_hg6kw_tip_confirm");
        assertFalse(popup.isShowing());
        assertTrue(showing(LOGIN));
        // Closing the popup sends nothing more, so there are still six lines.
        assertEquals(6, game.heard.size());
    }

    @Test
    public void registerShowsTheAccountThenLogsIn() {
        startGame();
        click("com_hg6kw_bt_login_acc_register");
        type("com_hg6kw_et_register_acc", "newbie");
        type("com_hg6kw_et_register_pass", "pw123456");
        click("com_hg6kw_iv_register_register");
        // The SDK shows the new account and password in a tip and tells the game nothing until the
        // tip is confirmed.
        waitUntil(() -> showing("com_hg6kw_tip_confirm"));
        assertEquals("注册成功", text("com_hg6kw_tip_title"));
        assertTrue(text("com_hg6kw_tip_content").contains("账号：newbie\n密码：pw123456"));
        assertTrue(game.heard.isEmpty());
        // Confirming the tip is what starts the login of the new account.
        click("com_hg6kw_tip_confirm");
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("login: newbie"), game.heard);
        assertEquals("newbie", PlatformManager.getInstance().getSdkContext().loginInfo.getU());
    }

    @Test
    public void registerRefusalKeepsTheTypedValues() {
        server.addAccount("taken", "secret1");
        startGame();
        click("com_hg6kw_bt_login_acc_register");
        type("com_hg6kw_et_register_acc", "taken");
        type("com_hg6kw_et_register_pass", "pw123456");
        click("com_hg6kw_iv_register_register");
        waitUntil(() -> !game.heard.isEmpty());
        assertEquals(List.of("result: -2 该账号已被注册"), game.heard);
        // A refused register stays on the register page with both fields still filled.
        assertTrue(showing("com_hg6kw_iv_register_register"));
        assertEquals("taken", text("com_hg6kw_et_register_acc"));
        assertEquals("pw123456", text("com_hg6kw_et_register_pass"));
    }

    private void tryLogin(String account, String password) {
        // Counting the lines first lets waitUntil wait for a new one, as game.heard keeps earlier
        // tries.
        int before = game.heard.size();
        type("com_hg6kw_et_login_acc_acc", account);
        type("com_hg6kw_et_login_acc_pass", password);
        click(LOGIN);
        waitUntil(() -> game.heard.size() > before);
    }

    /** The view the SDK added to the game's window beside its pages. */
    private View floatView() {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        List<View> added = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Activity and dialog windows are DecorViews, so what remains is the SDK's own
            // overlay, and exactly one is expected.
            if (!view.getClass().getName().endsWith("DecorView")) {
                added.add(view);
            }
        }
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** Lets a request that should not have been sent reach the server. */
    private void pause() {
        try {
            // A fixed sleep, as there is nothing to poll for when nothing should happen; idle()
            // then runs anything it posted.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
