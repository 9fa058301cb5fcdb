package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatix.sdk.example.ExampleGameActivity;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.service.RealNameService;
import com.cyvatix.sdk.inner.ui.Activity.MenuLandActivity;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 17, 18 and 24: redeeming the balance, the withdrawal records, the real-name timing report. */
public class RedeemTest extends SdkTestBase {

    private Activity menu;

    @Test
    public void redeemAsksForRealNameThenWechatFirst() {
        login("player1", "secret1");
        openPersonalPage();
        clickOnMenu("btn_redeem");
        // Not verified yet: the certification page.
        type("com_hg6kw_et_certification_name", "张三");
        type("com_hg6kw_et_certification_id", "110101199001011234");
        click("com_hg6kw_iv_certification_confirm");
        waitUntil(() -> onMenu("tv_rename").equals("已实名认证"));

        clickOnMenu("btn_redeem");
        // Not bound yet: a toast, then the bind dialog.
        assertEquals("请先绑定微信", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.bindWechat(text("tv_wechat_bind_num"), "小明");
        click("iv_close");
        waitUntil(() -> onMenu("tv_wechat_name").equals("小明"));

        clickOnMenu("btn_redeem");
        assertNotNull(view("gv_red_bag_redeem"));
    }

    @Test
    public void redeemRefusesWithoutAmountBalanceOrRole() {
        openRedeemWithBalanceOfOne();
        assertEquals(Arrays.asList("1元", "5元", "10元"), Arrays.asList(amount(0), amount(1), amount(2)));
        click("btn_redeem");
        assertEquals("请选择兑换金额", toast());
        pick(1);
        click("btn_redeem");
        assertEquals("未达到提现要求", toast());
        pick(0);
        // A game that has not entered its role yet.
        sdk().loginRequested = false;
        click("btn_redeem");
        assertEquals("请选择角色后进行兑换操作", toast());
        // Closing forgets the amount picked.
        click("iv_close");
        PlatformManager.getInstance().setExtraData(sdk().extraData);
        clickOnMenu("btn_redeem");
        click("btn_redeem");
        assertEquals("请选择兑换金额", toast());
        assertEquals("1.0元", onMenu("tv_money_num"));
    }

    @Test
    public void redeemLowersTheBalanceOnlyWithTheGamesAppKey() {
        openRedeemWithBalanceOfOne();
        pick(0);
        // A game set up with another app key: the server's sign check refuses, nothing is redeemed.
        sdk().appKey = "another-key";
        click("btn_redeem");
        assertEquals("签名错误", toast());
        assertTrue(shown().isShowing());
        assertEquals("1.0元", onMenu("tv_money_num"));
        sdk().appKey = ExampleGameActivity.APP_KEY;
        click("btn_redeem");
        assertEquals("兑换成功", toast());
        assertFalse(shown().isShowing());
        assertEquals("0.0元", onMenu("tv_money_num"));
    }

    @Test
    public void recordsShowEachReviewAndARefusalOpensItsReason() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        login("player1", "secret1");
        openPersonalPageByFloatBall();
        clickOnMenu("tv_red_bag_detail");
        assertEquals(View.GONE, view("lv_red_bag_detail").getVisibility());
        assertEquals(View.VISIBLE, view("textView").getVisibility());
        click("iv_close");

        server.setRole("player1", 30, 0);
        new ActivityService().getReward(sdk().extraData, 3, 2);
        for (int i = 0; i < 3; i++) {
            new ActivityService().redeemRedBag(sdk().extraData, 1);
        }
        server.reviewWithdrawal("player1", 1, true, "");
        server.reviewWithdrawal("player1", 2, false, "微信未实名");
        clickOnMenu("tv_red_bag_detail");
        ListView list = (ListView) view("lv_red_bag_detail");
        assertEquals(Arrays.asList("+1 审核中", "+1 成功", "+1 失败 (fail icon)"),
                Arrays.asList(record(list, 0), record(list, 1), record(list, 2)));
        list.getChildAt(2).findViewById(id("iv_fail")).performClick();
        idle();
        assertEquals("微信未实名", text("tv_fail"));

        int dialogs = ShadowDialog.getShownDialogs().size();
        Thread.sleep(1000);   // past the fast-tap guard, which reads the wall clock
        View reused = list.getAdapter().getView(0, list.getChildAt(2), list);   // the refused row's view, as a scroll reuses it
        reused.findViewById(id("tv_red_bag_state")).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void realNameTimingReportBringsTheServersAnswer() throws Exception {
        login("player1", "secret1");
        ApiResult result = new RealNameService().reportRealNameTiming("player1");
        assertEquals(1, result.state.getInt("code"));
        assertEquals("player1", result.data.getString("username"));
        assertEquals(0, result.data.getInt("trueName"));
    }

    private SdkContext sdk() {
        return PlatformManager.getInstance().getSdkContext();
    }

    /** A verified, WeChat-bound player with the new-player reward claimed opens the redeem dialog. */
    private void openRedeemWithBalanceOfOne() {
        login("player1", "secret1");
        verifyAndBind();
        new ActivityService().getReward(sdk().extraData, 1, 0);
        openPersonalPage();
        assertEquals("1.0元", onMenu("tv_money_num"));
        clickOnMenu("btn_redeem");
    }

    /** Real name through the personal page's certification, WeChat bound through its bind dialog. */
    private void verifyAndBind() {
        openPersonalPage();
        clickOnMenu("ll_rename");
        type("com_hg6kw_et_certification_name", "张三");
        type("com_hg6kw_et_certification_id", "110101199001011234");
        click("com_hg6kw_iv_certification_confirm");
        waitUntil(() -> sdk().loginResult.isTrueName());
        clickOnMenu("btn_bind_wechat");
        server.bindWechat(text("tv_wechat_bind_num"), "小明");
        click("iv_close");
        menu.finish();
    }

    /** The landscape game's float ball opens the landscape menu; then its personal tab. */
    private void openPersonalPageByFloatBall() {
        View ball = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            ball = view instanceof RelativeLayout ? view : ball;
        }
        ball.performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MenuLandActivity.class.getName(), intent.getComponent().getClassName());
        menu = Robolectric.buildActivity(MenuLandActivity.class, intent).setup().get();
        clickOnMenu("rlt_my");
    }

    /** A withdrawal row: amount, state and whether the fail icon shows. */
    private String record(ListView list, int row) {
        View view = list.getChildAt(row);
        return ((TextView) view.findViewById(id("tv_receive_num"))).getText() + " "
                + ((TextView) view.findViewById(id("tv_red_bag_state"))).getText()
                + (view.findViewById(id("iv_fail")).getVisibility() == View.VISIBLE ? " (fail icon)" : "");
    }

    private void openPersonalPage() {
        menu = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        clickOnMenu("rlt_my");
    }

    private void clickOnMenu(String name) {
        menu.findViewById(id(name)).performClick();
        idle();
    }

    private String onMenu(String name) {
        return ((TextView) menu.findViewById(id(name))).getText().toString();
    }

    private String amount(int position) {
        return ((TextView) ((GridView) view("gv_red_bag_redeem")).getChildAt(position).findViewById(id("tv_amount"))).getText().toString();
    }

    /** Picks the amount at that place in the redeem dialog's grid. */
    private void pick(int position) {
        GridView grid = (GridView) view("gv_red_bag_redeem");
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
