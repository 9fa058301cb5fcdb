package com.cyvatix.sdk.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.sdk.example.ExampleGameActivity;
import com.cyvatix.sdk.inner.base.DeviceInfo;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.session.SessionState;
import com.cyvatix.sdk.inner.ui.floatview.FloatBall;
import com.cyvatix.sdk.inner.ui.floatview.FloatMenu;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;
import com.cyvatix.sdk.inner.utils.db.Notice;
import com.cyvatix.sdk.inner.utils.db.NoticeDatabase;
import com.cyvatix.sdk.stub.StubSdkServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game against the stand-in server on this machine, and drives the SDK's pages
 * as a player does. The SDK's singletons outlive a test in Robolectric's sandbox, so each test
 * starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String PHONE_LOGIN = "com_hg6kw_iv_login_phone_login";
    protected static final String PHONE = "13800000000";

    protected StubSdkServer server;
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : new Class<?>[]{FloatBall.class, FloatMenu.class, ControlUI.class, NoticeDatabase.class, DeviceInfo.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        MyFragment.refreshHandler = null;
        SessionState.getInstance().setDensity(0);
        server = new StubSdkServer(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY);
        HttpClient.getInstance().setServer(server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game starts: init, then login. */
    protected void startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        idle();
    }

    /** Starts the game on a new install and logs in on the LOGIN page. */
    protected void login(String account, String password) {
        server.addAccount(account, password);
        startGame();
        type("com_hg6kw_et_login_acc_acc", account);
        type("com_hg6kw_et_login_acc_pass", password);
        click("com_hg6kw_iv_login_acc_login");
        waitUntil(() -> !game.heard.isEmpty());
    }

    /** Starts the game anew and switches from the saved account's auto-login to the LOGIN page. */
    protected void switchAtStart() {
        startHeld();
        tap("switchAcc");
        release();
    }

    /** Over the saved account: on the REG_PHONE page, taps login; the 3 s wait is left to pass. */
    protected void startPhoneLogin() {
        switchAtStart();
        click("com_hg6kw_bt_login_acc_phone");
        type("com_hg6kw_et_login_phone_auth", sendCode());
        ShadowChoreographer.setPaused(true);
        tap(PHONE_LOGIN);
    }

    /** On the REG_PHONE page: asks for a code by SMS and returns it. */
    protected String sendCode() {
        type("com_hg6kw_et_login_phone_phone", PHONE);
        click("com_hg6kw_bt_login_phone_auth");
        waitUntil(() -> "验证码已发送".equals(toast()));
        return server.lastCode(PHONE);
    }

    /** Starts the game with frames held: the test passes the 3 s wait itself. */
    protected void startHeld() {
        ShadowChoreographer.setPaused(true);
        startGame();
        frames(100);
    }

    protected void tap(String name) {
        view(name).performClick();
        frames(100);
    }

    protected void frames(int millis) {
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Passes the rest of the 3 s wait, then lets frames run freely again. */
    protected void passWait() {
        frames(3100);
        release();
    }

    protected void release() {
        ShadowChoreographer.setPaused(false);
        frames(40);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: worker threads talk to the server meanwhile. */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    protected int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    protected View view(String name) {
        return shown().findViewById(id(name));
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    protected void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    protected void click(String name) {
        view(name).performClick();
        idle();
    }

    /** Whether a shown dialog holds the view of that id: which SDK page is up. */
    protected boolean showing(String name) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id(name)) != null) {
                return true;
            }
        }
        return false;
    }

    protected Notice storedNotice() {
        NoticeDatabase notices = NoticeDatabase.getInstance(game);
        Notice notice = notices.getNotices().get(0);
        notices.close();
        return notice;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
