/*
 * Checks the gift tab of the portrait menu against gifts placed on the test server: rows load page
 * by page as the list reaches its end, and a row's receive button opens a dialog with that gift's
 * code. openGifts() must run first, since it logs in, builds the menu activity and sets the menu
 * and list fields the other helpers use.
 */
package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 22-23: the gift list and a gift's code. */
public class GiftTest extends SdkTestBase {

    /**
     * Both fields are set by openGifts() and stay null until then.
     */
    private Activity menu;
    private ListView list;

    @Test
    public void pagesLoadAtTheListsEndAndEachGiftShowsOnce() {
        // With 25 gifts and pages of 10, the list holds 10 rows at first and 20 after one scroll
        // to the end.
        openGifts(25);
        assertEquals(10, list.getCount());
        scrollToEnd();
        assertEquals(20, list.getCount());
        // The first of these loads gifts 21-25; the second, already at the end, must add no
        // duplicate rows, leaving 25.
        scrollToEnd();
        scrollToEnd();
        List<String> expected = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            expected.add("礼包" + (i + 1));
            // Row views come from the adapter, not the list, because the list only has children
            // for rows on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id("tv_gift_name"))).getText().toString());
        }
        assertEquals(25, names.size());
        assertEquals(expected, names);

        menu.findViewById(id("tv_copy")).performClick();
        // No client package is installed, so the copy only toasts.
        assertEquals("请安装微信客户端", toast());
    }

    @Test
    public void giftCodeIsShownAndCopied() throws Exception {
        openGifts(3);
        receive(1);
        assertEquals("礼包2", text("tv_gift_title"));
        assertEquals("内容2", text("tv_gift_content"));
        // Row 1 is gift id 2; asking the server again with the same session must return the cdk
        // the dialog shows, so a code is stable per gift and account.
        String code = new ActivityService().getGiftCode(2, PlatformManager.getInstance().getSdkContext().loginResult)
                .data.getString("cdk");
        assertEquals(code, text("tv_gift_code"));
        click("btn_gift_copy");
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A successful copy closes the dialog.
        assertFalse(shown().isShowing());
    }

    @Test
    public void eachGiftOpensItsOwnCode() {
        openGifts(3);
        receive(1);
        String code = text("tv_gift_code");
        click("iv_close");
        receive(0);
        assertEquals("礼包1", text("tv_gift_title"));
        // Row 1 then row 0: different gifts must show different codes, not the last one reused.
        assertNotEquals(code, text("tv_gift_code"));
    }

    /** Logs in with that many gifts on the server and opens the menu's gift tab. */
    private void openGifts(int count) {
        for (int i = 1; i <= count; i++) {
            // Names and contents are numbered from 1, so row i shows 礼包(i+1).
            server.addGift("礼包" + i, "内容" + i);
        }
        login("player1", "secret1");
        // The activity is built directly; setup() takes it through create, start and resume.
        menu = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        menu.findViewById(id("rlt_gift")).performClick();
        idle();
        list = menu.findViewById(id("lt_gift_list"));
    }

    private void scrollToEnd() {
        // Selecting the last row is what makes the adapter ask for the next page.
        list.setSelection(list.getCount() - 1);
        idle();
        // The adapter tells the list of a new page from a worker thread.
        waitUntil(() -> list.getCount() == list.getAdapter().getCount());
    }

    private void receive(int row) {
        // getChildAt counts only laid-out rows, so row must be on screen; the tests use rows 0 and
        // 1.
        list.getChildAt(row).findViewById(id("btn_gift_receive")).performClick();
        idle();
    }
}
