/*
 * Finds the window the SDK adds over the game after login and drives it directly: taps open the
 * menu strip or a menu activity, and built touch events drag it. The test server's red-bag flag
 * decides which shows, the strip menu when off and the ball when on. Position and alpha are read
 * from the window's WindowManager.LayoutParams, and Robolectric's main looper is advanced in whole
 * seconds to reach the idle timers.
 */
package com.cyvatix.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cyvatix.sdk.inner.ui.Activity.MenuLandActivity;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 7 and 8: the float menu (red-bag activity off) and the float ball (on). */
public class FloatViewTest extends SdkTestBase {

    @Test
    public void menuItemsOpenTheirWebPages() throws Exception {
        server.setRedBag(false);
        login("player1", "secret1");
        // The strip of menu items is the root's first child; it starts hidden and each tap on the
        // root toggles it.
        ViewGroup root = (ViewGroup) floatView();
        ViewGroup strip = (ViewGroup) root.getChildAt(0);
        assertEquals(View.GONE, strip.getVisibility());
        root.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        root.performClick();
        assertEquals(View.GONE, strip.getVisibility());

        // Strip child i opens the page whose heading is types[i], so this order must match the
        // strip's.
        String[] types = {"user", "game", "news", "gift", "bbs"};
        for (int i = 0; i < types.length; i++) {
            // Each round reopens the strip and taps one item; the strip must hide again before the
            // loaded page is checked.
            root.performClick();
            strip.getChildAt(i).performClick();
            idle();
            assertEquals(View.GONE, strip.getVisibility());
            String page = webPage();
            // The page itself is the failure message, so a mismatch shows what was loaded.
            assertTrue(page, page.contains("<h1>" + types[i] + "</h1>") && page.contains("账号：player1"));
        }
    }

    @Test
    public void dragSnapsToTheNearEdgeAndIdleHalfHides() {
        server.setRedBag(false);
        login("player1", "secret1");
        idleFor(6);   // past the intro's own hide
        View root = floatView();
        // Screen width in pixels; the snap targets are x = 0 and x = width.
        int width = game.getResources().getDisplayMetrics().widthPixels;

        // Releasing 60 px from the right edge is nearer that edge, so x snaps to width while y
        // keeps the finger's 300.
        drag(root, width - 60, 300);
        assertEquals(View.GONE, ((ViewGroup) root).getChildAt(0).getVisibility());   // a drag is no tap
        assertEquals(width, params(root).x);
        assertEquals(300, params(root).y);
        // Releasing at x = 40 is nearer the left edge, so x becomes 0.
        drag(root, 40, 100);
        assertEquals(0, params(root).x);
        // Just after a drag the view is fully opaque; it stays so through 4 s and drops to 0.6
        // alpha by 5 s.
        assertEquals(1.0f, params(root).alpha, 0f);
        idleFor(4);
        assertEquals(1.0f, params(root).alpha, 0f);
        idleFor(1);
        assertEquals(0.6f, params(root).alpha, 0.001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void ballOpensLandscapeMenu() {
        login("player1", "secret1");
        drag(floatView(), 300, 300);
        assertNull(shadowOf(game).getNextStartedActivity());   // a drag is no tap
        floatView().performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The land qualifier makes the tap start MenuLandActivity; the port test expects
        // MenuPortActivity.
        assertEquals(MenuLandActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "port")
    public void ballOpensPortraitMenu() {
        login("player1", "secret1");
        floatView().performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MenuPortActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** The float ball or menu: the window the SDK adds over the game (not an activity's or dialog's). */
    private View floatView() {
        // The shadow of the game's WindowManager lists every view added to it.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View view : wm.getViews()) {
            int type = params(view).type;
            // The float view is picked by window type alone; the test relies on no activity or
            // dialog window using either of these two types.
            if (type == WindowManager.LayoutParams.LAST_APPLICATION_WINDOW || type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                return view;
            }
        }
        throw new AssertionError("no float view");
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * Presses the logo, moves the finger to (x, y) on the screen, lets go. The window follows the
     * finger, so within it the touch stays by the logo.
     */
    private void drag(View view, int x, int y) {
        // Down lands at (10, 10) in view coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            // Each later event is built at the screen point (x, y) and shifted by (20 - x, 20 -
            // y): for x = 300 the shift is -280, so the view-local x is 20 while the raw x stays
            // 300.
            event.offsetLocation(20 - x, 20 - y);
            view.dispatchTouchEvent(event);
        }
        // Lets work posted by the up event run before the caller reads the window's params.
        idle();
    }

    private void idleFor(int seconds) {
        // Advances the main looper's clock, firing delayed runnables such as the half-hide timer,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The page the web dialog loads, fetched from where it points (the stand-in server). */
    private String webPage() throws Exception {
        // The web dialog's content frame holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) shown().findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is not rendered here, so the test fetches the last loaded URL itself to read
        // the page body.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
