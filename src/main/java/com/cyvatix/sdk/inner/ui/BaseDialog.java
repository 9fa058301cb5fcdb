/*
 * Shared constructor setup for code-built dialogs. It records the context and the display's pixel
 * size when the dialog is built, then removes the title and makes the window background
 * transparent. The TYPE argument is accepted but not stored.
 */
package com.cyvatix.sdk.inner.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Base of the SDK's dialogs built in code: no title, transparent window, and the screen size for
 * sizing the content.
 */
public class BaseDialog extends Dialog {

    public enum TYPE {
        NOTICE
    }

    protected Context dialogContext;
    protected int screenWidth;
    protected int screenHeight;

    public BaseDialog(TYPE type, Context context) {
        super(context);
        dialogContext = context;
        // Measured once at construction; a later rotation does not update these fields.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // requestFeature must run before any content is set on the window, so it is done here,
        // before subclasses add their views.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
