/*
 * Plays the part of a game that hosts the SDK. On create it shows a one-line text view, hands
 * itself to PlatformManager as both activity and listener, then asks for login at once. When the
 * SDK reports a login, it builds a role from the login's uuid and username plus fixed role and
 * server values, and passes that role back through setExtraData. Every callback is printed and
 * appended to heard, so a test can read the events in order.
 */
package com.cyvatix.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.platform.SdkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Example game: starts the SDK as a game does (init, login, and after login the role it enters).
 * What the listener hears is printed and kept in heard.
 */
public class ExampleGameActivity extends Activity implements SdkListener {

    public static final String APP_ID = "10001";
    public static final String APP_KEY = "example-app-key";

    /**
     * Public and never cleared, so it holds every event since the activity was made, in arrival
     * order.
     */
    public final List<String> heard = new ArrayList<>();

    private void hear(String event) {
        System.out.println("[game] " + event);
        heard.add(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("示例游戏");
        setContentView(view);
        // init must come before login, because login reads the SdkContext that init creates.
        PlatformManager.getInstance().init(this, APP_ID, APP_KEY, this);
        PlatformManager.getInstance().login(this);
    }

    @Override
    public void onLogin(LoginResult loginResult) {
        hear("login: " + loginResult.getUsername());
        ExtraData role = new ExtraData();
        role.setUid(loginResult.getUuid());
        role.setUserName(loginResult.getUsername());
        role.setRoleID("r1");
        role.setRoleName("勇者");
        role.setRoleLV("12");
        // Creation time in whole seconds, with the milliseconds dropped by integer division; for
        // example, 12345 ms becomes "12".
        role.setRoleCTime(String.valueOf(System.currentTimeMillis() / 1000L));
        role.setServerID("1");
        role.setServerName("一区");
        role.setExtendstr("");
        PlatformManager.getInstance().setExtraData(role);
    }

    @Override
    public void onResult(int code, String msg) {
        hear("result: " + code + " " + msg);
    }

    @Override
    public void onLogout() {
        hear("logout");
    }
}
