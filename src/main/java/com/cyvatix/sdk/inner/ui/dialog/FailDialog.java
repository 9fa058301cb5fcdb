/*
 * Popup for a failure message. createView inflates dialog_fail and keeps its close icon and
 * message view. fillData sets the message only when it is not null, and otherwise leaves the
 * layout's own text.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.utils.ResUtil;

public class FailDialog extends BasePopupDialog {

    private ImageView closeButton;
    private TextView messageText;
    /**
     * Its own copy of the context, since the base class keeps its context private.
     */
    private Context context;
    private String message;
    public FailDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResUtil.getLayoutId(context, "dialog_fail"),null);

        closeButton = (ImageView) view.findViewById(ResUtil.getId(context, "iv_close"));
        messageText = (TextView) view.findViewById(ResUtil.getId(context, "tv_fail"));
        return view;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        if (message != null)
            messageText.setText(message);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }
}
