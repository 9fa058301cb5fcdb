package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.utils.ResUtil;

/**
 * Popup showing a failure message passed in by the caller.
 */
public class FailDialog extends BasePopupDialog {

    private ImageView closeButton;
    private TextView messageText;
    private Context context3;
    private String message;
    public FailDialog(Context context, String message) {
        super(context);
        this.context3 = context;
        this.message = message;
    }

    @Override
    public View createView() {
        View inflate = View.inflate(context3, ResUtil.getLayoutId(context3, "dialog_fail"),null);

        closeButton = (ImageView) inflate.findViewById(ResUtil.getId(context3, "iv_close"));
        messageText = (TextView) inflate.findViewById(ResUtil.getId(context3, "tv_fail"));
        return inflate;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        // A null message keeps the text defined in the layout.
        if (message != null)
            messageText.setText(message);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs while the dialog is dismissing. The calls after the base handler repeat the
        // dismissal on the same dialog.
        super.onDismiss(dialogInterface);
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }
}
