/*
 * Drives the example game end to end under Robolectric. It starts a StubSdkServer that knows one
 * account, points HttpClient at it, creates the activity and fills in the login dialog the SDK
 * shows. After clicking login it polls the loading dialog on the main looper until the dialog
 * closes or about five seconds pass. It then prints the text of the newest dialog. The server is
 * stopped in finally on every path.
 */
package com.cyvatix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.stub.StubSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the example game under Robolectric against the stand-in server on this machine,
 * prints what the SDK shows, then logs in with an account the server knows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        StubSdkServer server = new StubSdkServer(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY);
        // The value start() returns becomes the base for every SDK URL, so this must run before
        // the activity makes any request.
        HttpClient.getInstance().setServer(server.start());
        server.addAccount("player1", "secret1");
        try {
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Runs the tasks posted to the main looper, so the login dialog opened during onCreate
            // is showing before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog page = ShadowDialog.getLatestDialog();
            print(page.getWindow().getDecorView());
            ((EditText) page.findViewById(id(page, "com_hg6kw_et_login_acc_acc"))).setText("player1");
            ((EditText) page.findViewById(id(page, "com_hg6kw_et_login_acc_pass"))).setText("secret1");
            page.findViewById(id(page, "com_hg6kw_iv_login_acc_login")).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Waits up to 100 × 50 ms, about 5 s, until the loading dialog stops showing. Each
            // round idles the main looper so that posted work runs.
            for (int i = 0; i < 100 && loading.isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("[sdk] shows:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Looks up an id by name in the package of the dialog's context. getIdentifier gives 0 for an
     * unknown name, and findViewById then finds nothing.
     */
    private static int id(Dialog dialog, String name) {
        return dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
    }

    // 打印页面上的文字
    private static void print(View view) {
        // EditText is tested before TextView because it is a subclass; an edit field prints as
        // [hint: text]. Groups are walked depth first, and any other view prints nothing.
        if (view instanceof EditText) {
            System.out.println("[sdk]   [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println("[sdk]   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
