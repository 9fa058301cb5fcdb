/*
 * Opens MenuPortActivity directly after a login and walks its tabs and the personal page's
 * actions: logout, customer service, password change, phone bind, real-name check and the WeChat
 * bind code. Each step clicks a view found by resource name in the menu or in the dialog on top,
 * then waits for the toast or text that the server's reply brings. menu and menuController are set
 * by openMenu(), so every test calls it, directly or through openPersonalPage(), before any
 * menuView, menuText or tab call. Some tests then start the game again to see which password was
 * saved.
 */
package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;
import com.cyvatix.sdk.inner.ui.fragment.GiftFragment;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;
import com.cyvatix.sdk.inner.ui.fragment.RedBagFragment;
import com.cyvatix.sdk.inner.ui.fragment.RedBagNoFragment;
import com.cyvatix.sdk.inner.utils.AccountStore;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 9 to 16: the menu activity the float ball opens (portrait), its tabs and the personal page's pages. */
public class MenuActivityTest extends SdkTestBase {

    /**
     * Kept so a test can take the activity through pause, stop and destroy itself.
     */
    private ActivityController<MenuPortActivity> menuController;
    private MenuPortActivity menu;

    @Test
    public void activityTabShowsRedBagForAnActivityServerAndTabsSwitch() {
        login("player1", "secret1");
        openMenu();
        // The activity tab shows first, as a RedBagFragment, with its icon iv_tab_2 selected.
        assertTrue(shownTab() instanceof RedBagFragment);
        assertTrue(menuView("iv_tab_2").isSelected());
        tab("rlt_my");
        assertTrue(shownTab() instanceof MyFragment);
        // Switching tabs moves the selection, so only the new tab's icon is selected.
        assertTrue(menuView("iv_tab_1").isSelected() && !menuView("iv_tab_2").isSelected());
        tab("rlt_gift");
        assertTrue(shownTab() instanceof GiftFragment);
        tab("iv_close");
        // The close button finishes the activity.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void activityTabOutsideTheActivityServersShowsTheRole() {
        // The role's server is not among activity servers "2" and "3", so the tab says where to go
        // and shows the role's name and level line.
        server.setActivityServers("2", "3");
        login("player1", "secret1");
        openMenu();
        assertTrue(shownTab() instanceof RedBagNoFragment);
        assertEquals("请进入最新区服后查看红包活动", menuText("textView"));
        assertEquals("勇者", menuText("tv_game_name"));
        assertEquals("12级  一区", menuText("tv_game_level"));
    }

    @Test
    public void activityTabBeforeARoleAsksToEnterOne() {
        login("player1", "secret1");
        // the game has not entered a role yet (setExtraData not called)
        PlatformManager.getInstance().getSdkContext().extraData = null;
        // Both fields are reset so the session looks as if no role was entered.
        PlatformManager.getInstance().getSdkContext().loginRequested = false;
        openMenu();
        assertTrue(shownTab() instanceof RedBagNoFragment);
        assertEquals("请进入角色后查看红包活动", menuText("textView"));
    }

    @Test
    public void personalPageShowsTheAccount() {
        openPersonalPage();
        assertEquals("player1", menuText("tv_account"));
        // A fresh account shows placeholders: no phone, a zero balance as "0.0元", no WeChat and no
        // real-name check.
        assertEquals("绑定手机", menuText("tv_phone_num"));
        assertEquals("0.0元", menuText("tv_money_num"));
        assertEquals("未绑定微信", menuText("tv_wechat_name"));
        assertEquals("未实名认证", menuText("tv_rename"));
    }

    @Test
    public void logoutClosesTheMenuAndEndsTheSession() {
        openPersonalPage();
        assertTrue(ballShown());
        // The button first reports code 0 to the game, then asks for confirmation in an alert.
        tab("btn_switchAcc");
        assertEquals("result: 0 注销账号", game.heard.get(game.heard.size() - 1));
        // The neutral button confirms; the menu then finishes, the ball window goes, loginResult
        // is cleared and the game's last line is "logout".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(menu.isFinishing());
        assertFalse(ballShown());
        assertNull(PlatformManager.getInstance().getSdkContext().loginResult);
        assertEquals("logout", game.heard.get(game.heard.size() - 1));
    }

    @Test
    public void customerServiceOpensItsWebPage() throws Exception {
        openPersonalPage();
        tab("ll_service");
        assertWebPage("service");
    }

    @Test
    public void passwordMismatchToastsAndSendsNothing() {
        openPersonalPage();
        tab("btn_change_password");
        type("com_hg6kw_et_new_pass_new_pass", "newpass1");
        type("com_hg6kw_et_new_pass_new_pass_ag", "newpass2");
        click("com_hg6kw_iv_new_pass_confirm");
        // A mismatch is caught before any request: the dialog stays, and a restart still logs in
        // with the old saved password.
        assertEquals("两次输入的密码不一致", toast());
        assertTrue(shown().isShowing());
        assertEquals("login: player1", restartHears());
    }

    @Test
    public void changedPasswordIsSavedForTheNextStart() {
        openPersonalPage();
        tab("btn_change_password");
        type("com_hg6kw_et_new_pass_new_pass", "newpass1");
        type("com_hg6kw_et_new_pass_new_pass_ag", "newpass1");
        click("com_hg6kw_iv_new_pass_confirm");
        // The toast comes after the server reply, so it is polled.
        waitUntil(() -> "密码修改成功".equals(toast()));
        assertFalse(shown().isShowing());
        // The server now knows only newpass1, so this login proves the saved password was updated.
        assertEquals("login: player1", restartHears());
    }

    @Test
    public void passwordChangedAfterAPhoneLoginIsSavedForThatAccountAlone() {
        login("player1", "secret1");
        startPhoneLogin();
        passWait();
        // One account login then one phone login leave two saved entries; the change below acts on
        // the phone session.
        waitUntil(() -> game.heard.size() == 2);
        openMenu();
        tab("rlt_my");
        tab("btn_change_password");
        type("com_hg6kw_et_new_pass_new_pass", "newpass1");
        type("com_hg6kw_et_new_pass_new_pass_ag", "newpass1");
        click("com_hg6kw_iv_new_pass_confirm");
        waitUntil(() -> "密码修改成功".equals(toast()));
        // The saved list is read after AccountStore.refresh, so the check covers what the store
        // holds.
        AccountStore.refresh(game);
        List<String> saved = new ArrayList<>();
        for (LoginInfo info : PlatformManager.getInstance().getSdkContext().loginInfoList) {
            saved.add(info.getU() + " " + info.getP());
        }
        // Only the phone account's entry gets the new password; the earlier account keeps secret1.
        assertEquals(List.of("player1 secret1", PHONE + " newpass1"), saved);
    }

    @Test
    public void bindPhoneNeedsTheRightCode() {
        openPersonalPage();
        tab("tv_phone_num");
        // A real code is requested first, so the failure below comes from the wrong code itself.
        String code = sendBindCode();
        type("com_hg6kw_et_bind_phone_auth", "wrong");
        click("com_hg6kw_iv_bind_phone_bind");
        waitUntil(() -> "验证码错误".equals(toast()));
        // A refused bind leaves the phone field at its placeholder.
        assertEquals("绑定手机", menuText("tv_phone_num"));

        type("com_hg6kw_et_bind_phone_auth", code);
        click("com_hg6kw_iv_bind_phone_bind");
        waitUntil(() -> "绑定成功".equals(toast()));
        // The right code binds, and the personal page shows the number without being reopened.
        assertEquals("13800000000", menuText("tv_phone_num"));
    }

    @Test
    public void bindFromTheTipPageAfterTheMenuHasClosed() {
        openPersonalPage();
        tab("btn_switchAcc");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        menuController.pause().stop().destroy();   // as the system ends a finished activity
        // Back at start, the saved account logs in again by password, which leads to the bind tip
        // page.
        switchAtStart();
        type("com_hg6kw_et_login_acc_pass", "secret1");
        click("com_hg6kw_iv_login_acc_login");
        // Binding from the tip must work with no menu activity alive; the new menu opened
        // afterwards must show the bound number.
        waitUntil(() -> showing("com_hg6kw_iv_bind_tip_bind"));
        click("com_hg6kw_iv_bind_tip_bind");
        type("com_hg6kw_et_bind_phone_auth", sendBindCode());
        click("com_hg6kw_iv_bind_phone_bind");
        waitUntil(() -> "绑定成功".equals(toast()));
        openMenu();
        tab("rlt_my");
        assertEquals(PHONE, menuText("tv_phone_num"));
    }

    @Test
    public void realNameCheckThenItsWebPage() throws Exception {
        openPersonalPage();
        tab("ll_rename");
        type("com_hg6kw_et_certification_name", "张三");
        // A 14-digit id is refused for its format and the real-name label stays unchanged; an
        // 18-digit one below passes.
        type("com_hg6kw_et_certification_id", "11010119900101");
        click("com_hg6kw_iv_certification_confirm");
        waitUntil(() -> "身份证号码格式错误".equals(toast()));
        assertEquals("未实名认证", menuText("tv_rename"));

        type("com_hg6kw_et_certification_id", "110101199001011234");
        click("com_hg6kw_iv_certification_confirm");
        waitUntil(() -> "实名认证成功".equals(toast()));
        assertEquals("已实名认证", menuText("tv_rename"));
        // Once checked, the same entry opens the true_name web page instead of the form.
        tab("ll_rename");
        assertWebPage("true_name");
    }

    @Test
    public void wechatBindDialogCopiesTheCodeAndClosingRefreshes() {
        openPersonalPage();
        tab("btn_bind_wechat");
        String code = text("tv_wechat_bind_num");
        // The placeholder text would mean no bind code was fetched.
        assertNotEquals("暂无绑定码", code);
        // Without the app installed, the copy still fills the clipboard, then toasts and starts no
        // activity.
        click("btn_copy_bind_num");
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("请安装微信客户端", toast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once a package with that name is installed, the same click launches an activity in it.
        shadowOf(menu.getPackageManager()).installPackage(wechat);
        click("btn_copy_bind_num");
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());

        server.bindWechat(code, "小明");   // the player sends the code in WeChat
        // Closing the dialog refreshes the personal page from the server, which now reports the
        // bound name and state.
        click("iv_close");
        assertEquals("小明", menuText("tv_wechat_name"));
        assertEquals("已经绑定", menuText("btn_bind_wechat"));
        ImageView avatar = (ImageView) menuView("img_wechat_avatar");
        // The avatar appears only after its image has loaded, so the test polls for a bitmap.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    private void openMenu() {
        // as the float ball opens it (FloatViewTest)
        menuController = Robolectric.buildActivity(MenuPortActivity.class).setup();
        menu = menuController.get();
        idle();
    }

    private void openPersonalPage() {
        login("player1", "secret1");
        openMenu();
        tab("rlt_my");
    }

    /** On the BINDING_P page: asks for a code by SMS for PHONE and returns it. */
    private String sendBindCode() {
        type("com_hg6kw_et_bind_phone_phone", PHONE);
        click("com_hg6kw_bt_bind_phone_auth");
        waitUntil(() -> "验证码已发送".equals(toast()));
        // Reads the code the server sent for PHONE, in place of an SMS.
        return server.lastCode(PHONE);
    }

    private View menuView(String name) {
        return menu.findViewById(id(name));
    }

    private String menuText(String name) {
        return ((TextView) menuView(name)).getText().toString();
    }

    private void tab(String name) {
        // Idling after the click lets fragment switches and dialogs appear before the next check.
        menuView(name).performClick();
        idle();
    }

    private boolean ballShown() {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        return windows.getViews().stream().anyMatch(
                v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
    }

    private Fragment shownTab() {
        // Tabs are kept as hidden fragments; the first one not hidden is the shown tab, and null
        // means none.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** A new start of the game logs in by itself with the saved account: what the game hears. */
    private String restartHears() {
        startGame();
        // Eight 500 ms steps move the looper 4 s, past the auto-login's 3 s wait, and then the
        // first heard line is returned.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        waitUntil(() -> !game.heard.isEmpty());
        return game.heard.get(0);
    }

    /** The web dialog loads the page of that type from the stand-in server, for this session. */
    private void assertWebPage(String type) throws Exception {
        WebView web = (WebView) ((ViewGroup) shown().findViewById(android.R.id.content)).getChildAt(0);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page must name its type in an h1 and show player1's account, so it was loaded
            // for this session.
            assertTrue(page, page.contains("<h1>" + type + "</h1>") && page.contains("账号：player1"));
        }
    }
}
