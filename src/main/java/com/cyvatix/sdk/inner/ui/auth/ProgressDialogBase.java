/*
 * A progress dialog that cannot be cancelled, titled with the account name.
 */
package com.cyvatix.sdk.inner.ui.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Spinner shown while a request for an account runs. dismissProgress may be called from the
 * worker thread.
 */
public class ProgressDialogBase extends ProgressDialog {

    public ProgressDialogBase(Context context, String account, String message) {
        super(context);
        setTitle(account);
        setMessage(message);
        setCancelable(false);
    }

    public void dismissProgress() {
        // Posts to the main looper so dismiss runs on the UI thread whichever thread calls this;
        // the isShowing check makes a second call, or a call after the dialog closed, do nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
