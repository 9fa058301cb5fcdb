/*
 * Base class for popup dialogs that wrap one AlertDialog and replace its window content with a
 * view the subclass builds. show calls the subclass hooks in a fixed order: createView twice, with
 * the second result installed, then getCloseView to route the close click back to onClick, then
 * fillData. Subclasses must therefore set their view fields in createView. Window size depends on
 * OrientationConfig.orientation, and a close click cancels the dialog, which runs onDismiss.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.utils.ResUtil;

/**
 * 弹框基类
 */
public abstract class BasePopupDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private final Context context;
    private AlertDialog dialog;

    public BasePopupDialog(Context context) {
        this.context = context;
        // One AlertDialog per instance, built here and reused by every show call.
        dialog = new AlertDialog.Builder(context).create();
    }

    /**
     * 创建contentView
     */
    public abstract View createView();

    /**
     * 返回关闭按钮
     */
    public abstract View getCloseView();

    /**
     * 为contentView填充数据
     */
    public abstract Object fillData();

    public final void show() {
        // Does nothing while the dialog is already showing. After a dismiss, show rebuilds the
        // content and runs fillData again.
        if (!dialog.isShowing()) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                // createView runs again on the next step, so the installed view is a second new
                // instance, and the fields a subclass sets in createView end up pointing at that
                // one.
                if (createView() == null) {
                    throw new ClassCastException("type of setLayout() must be int or View!");
                } else {
                    window.setContentView(createView());
                }
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(ResUtil.getStyleId(context, "anim_panel_up_from_bottom"));
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Orientation 0 gets half the screen width with no padding, e.g. 1080 / 2 = 540
                // pixels.
                if (OrientationConfig.orientation == 0) {
                    Logger.debug("dialog横屏");
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    layoutParams.width = context.getResources().getDisplayMetrics().widthPixels / 2;
                } else {

                    // Other orientations fill the width inside 50-pixel side padding. The height
                    // divides before multiplying, so a screen height of 1000 gives 333 × 2 = 666.
                    window.getDecorView().setPadding(50, 0, 50, 0);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = (context.getResources().getDisplayMetrics().heightPixels / 3) * 2;
                }

                // Assigned rather than OR-ed, so FLAG_DIM_BEHIND becomes the only flag in the
                // attributes.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.5f;

                window.setAttributes(layoutParams);
                dialog.setOnDismissListener(this);

                // createView must have set the close view, or this throws NullPointerException.
                getCloseView().setOnClickListener(this);
                fillData();
            }
        }
    }

    /**
     * cancel also dismisses the dialog, so the OnDismissListener set in show runs.
     */
    public final void dismissDialog() {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity, so only the close view returned by getCloseView matches.
        if (v == getCloseView()) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

}
