package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;
import com.cyvatix.sdk.inner.ui.adapter.LevelRedBagAdapter;
import com.cyvatix.sdk.inner.ui.adapter.LevelRedBagListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-21: the red-bag page, claiming a reward, the rules and share dialogs. */
public class RedBagTest extends SdkTestBase {

    private static final Class<?> LEVEL = LevelRedBagAdapter.class;
    private static final Class<?> PAY = LevelRedBagListAdapter.class;

    private Activity menu;

    @Test
    public void pageShowsRoleAndEachRewardState() {
        login("player1", "secret1");
        server.setRole("player1", 30, 0);
        new ActivityService().getReward(PlatformManager.getInstance().getSdkContext().extraData, 3, 1);
        enterRoleCreatedDaysAgo(8);
        openMenu();
        assertEquals("勇者", onMenu("tv_game_name"));
        assertEquals("12级  一区", onMenu("tv_game_level"));
        assertEquals(Arrays.asList("1 新手即送，奖励1元 领取", "1 创角7天内等级达到10级，奖励1元 已领取",
                "3 创角7天内等级达到30级，奖励3元 领取", "5 创角7天内等级达到50级，奖励5元 已过期"), rows(LEVEL));
        assertEquals(View.VISIBLE, menu.findViewById(id("tv_pay_bag")).getVisibility());
        assertEquals(Arrays.asList("1 创角30日内累充6元，返还1元 待完成", "5 创角30日内累充30元，返还5元 待完成"), rows(PAY));
    }

    @Test
    public void payRebateTabHiddenWhenClosed() {
        server.setPayBonus(false);
        login("player1", "secret1");
        openMenu();
        assertEquals(View.GONE, menu.findViewById(id("tv_pay_bag")).getVisibility());
        assertEquals(4, rows(LEVEL).size());
        assertEquals(0, rows(PAY).size());
    }

    @Test
    public void claimToastsAndMovesTheRowLastAsClaimed() {
        login("player1", "secret1");
        openMenu();
        assertEquals("1 新手即送，奖励1元 领取", rows(LEVEL).get(0));
        claim(LEVEL, 0);
        assertEquals("领取成功，红包已存入余额", ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertEquals(Arrays.asList("1 创角7天内等级达到10级，奖励1元 待完成", "3 创角7天内等级达到30级，奖励3元 待完成",
                "5 创角7天内等级达到50级，奖励5元 待完成", "1 新手即送，奖励1元 已领取"), rows(LEVEL));
        menu.findViewById(id("rlt_my")).performClick();
        idle();
        assertEquals("1.0元", onMenu("tv_money_num"));
        openMenu();
        assertEquals("1 新手即送，奖励1元 已领取", rows(LEVEL).get(3));
    }

    @Test
    public void pendingButtonOnARecycledRowClaimsNothing() {
        server.setRole("player1", 35, 0);
        login("player1", "secret1");
        openMenu();
        claim(LEVEL, 0);
        List<String> reordered = rows(LEVEL);
        assertEquals("5 创角7天内等级达到50级，奖励5元 待完成", reordered.get(2));
        claim(LEVEL, 2);
        assertEquals(reordered, rows(LEVEL));
        menu.findViewById(id("rlt_my")).performClick();
        idle();
        assertEquals("1.0元", onMenu("tv_money_num"));
    }

    @Test
    public void payRebateClaimMovesTheRowLastAsClaimed() {
        server.setRole("player1", 0, 6);
        login("player1", "secret1");
        openMenu();
        menu.findViewById(id("tv_pay_bag")).performClick();
        idle();
        assertTrue(menu.findViewById(id("tv_pay_bag")).isSelected());
        claim(PAY, 0);
        assertEquals("领取成功，红包已存入余额", ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertEquals(Arrays.asList("5 创角30日内累充30元，返还5元 待完成", "1 创角30日内累充6元，返还1元 已领取"), rows(PAY));
    }

    @Test
    public void refusedClaimToastsTheServersMessage() {
        server.setRole("player1", 30, 0);
        login("player1", "secret1");
        openMenu();
        // Claimed elsewhere meanwhile: the server refuses the page's claim.
        new ActivityService().getReward(PlatformManager.getInstance().getSdkContext().extraData, 3, 1);
        claim(LEVEL, 1);
        assertEquals("已领取", toast());
        assertEquals("1 创角7天内等级达到10级，奖励1元 领取", rows(LEVEL).get(1));
    }

    @Test
    public void rulesDialogShowsTheRulesLineByLine() {
        login("player1", "secret1");
        openMenu();
        menu.findViewById(id("btn_act_rules")).performClick();
        idle();
        assertEquals("1.创角即领新手红包\n2.限定天数内等级或累充达标可领红包\n3.余额可兑换到绑定的微信", text("tv_activity_rules_content"));
        click("iv_close");
        assertFalse(shown().isShowing());
    }

    @Test
    public void shareDialogShowsLinkAndQrCodeAndCopiesTheLink() {
        login("player1", "secret1");
        openMenu();
        menu.findViewById(id("btn_share_game")).performClick();
        idle();
        String link = text("tv_game_url");
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/web/share\\?arg=\\w{6}"));
        waitUntil(() -> ((ImageView) view("iv_share_code")).getDrawable() instanceof BitmapDrawable);
        click("btn_wechat_bind_num");
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The game enters a role created the given days ago. */
    private void enterRoleCreatedDaysAgo(int days) {
        ExtraData now = PlatformManager.getInstance().getSdkContext().extraData;
        ExtraData role = new ExtraData();
        role.setUid(now.getUid());
        role.setUserName(now.getUserName());
        role.setRoleID(now.getRoleID());
        role.setRoleName(now.getRoleName());
        role.setRoleLV(now.getRoleLV());
        role.setRoleCTime(String.valueOf(System.currentTimeMillis() / 1000L - days * 86400L));
        role.setServerID(now.getServerID());
        role.setServerName(now.getServerName());
        role.setExtendstr("");
        PlatformManager.getInstance().setExtraData(role);
    }

    /** The menu as the float ball opens it; the activity tab shows first. */
    private void openMenu() {
        menu = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        idle();
    }

    private String onMenu(String name) {
        return ((TextView) menu.findViewById(id(name))).getText().toString();
    }

    private void claim(Class<?> adapter, int row) {
        list(adapter).getChildAt(row).findViewById(id("btn_receive")).performClick();
        idle();
    }

    /** Each row of that tab's list: amount, details, button. */
    private List<String> rows(Class<?> adapter) {
        List<String> rows = new ArrayList<>();
        ListView list = list(adapter);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(id("tv_level_amount"))).getText() + " "
                    + ((TextView) row.findViewById(id("tv_level_amount_details"))).getText() + " "
                    + ((TextView) row.findViewById(id("btn_receive"))).getText());
        }
        return rows;
    }

    private ListView list(Class<?> adapter) {
        return find(menu.findViewById(id("viewPager")), adapter);
    }

    private static ListView find(View view, Class<?> adapter) {
        if (view instanceof ListView) {
            return adapter.isInstance(((ListView) view).getAdapter()) ? (ListView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
