/*
 * Shows one gift: its name and details from the GiftInfo, plus a redeem code that fillData gets by
 * calling ActivityService.getGiftCode directly for the current login. The code is filled in only
 * when the response state code is 1. A JSONException is printed and leaves the code text as the
 * layout had it. The copy button puts the shown code on the clipboard, shows a toast and closes
 * the dialog.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.GiftInfo;
import com.cyvatix.sdk.inner.utils.ResUtil;

import org.json.JSONException;

public class GiftDialog extends BasePopupDialog {
    private ImageView closeButton;
    private TextView titleText;
    private TextView contentText;
    private TextView codeText;
    private Button copyButton;
    private LoginResult loginResult;
    private Context context;
    private GiftInfo giftInfo;

    public GiftDialog(Context context, GiftInfo giftInfo) {
        super(context);
        this.context = context;
        this.giftInfo = giftInfo;
    }

    @Override
    public View createView() {

        View contentView = View.inflate(context, ResUtil.getLayoutId(context, "dialog_gift"), null);

        closeButton = (ImageView) contentView.findViewById(ResUtil.getId(context, "iv_close"));
        titleText = (TextView) contentView.findViewById(ResUtil.getId(context, "tv_gift_title"));
        contentText = (TextView) contentView.findViewById(ResUtil.getId(context, "tv_gift_content"));
        codeText = (TextView) contentView.findViewById(ResUtil.getId(context, "tv_gift_code"));
        copyButton = (Button) contentView.findViewById(ResUtil.getId(context, "btn_gift_copy"));
        return contentView;
    }


    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        // The login result is read at fill time, not at construction, so each show uses the
        // current one.
        loginResult = PlatformManager.getInstance().getSdkContext().loginResult;
        titleText.setText(giftInfo.getGiftName());
        int giftId = giftInfo.getId();
        ApiResult result = new ActivityService().getGiftCode(giftId, loginResult);
        try {
            // With any other code the code text is left unchanged, and the details below are still
            // filled.
            if (result.state.getInt("code") == 1) {
                codeText.setText(result.data.getString("cdk"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This comes after the try block, so a JSONException above does not skip it.
        contentText.setText(giftInfo.getGiftDetail());

        // The listener is set here rather than in createView. This works because show calls
        // fillData after createView.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ClipboardManager clipboardManager = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever codeText shows, so if no code was fetched, the layout's default
                // text is copied.
                ClipData clipData = ClipData.newPlainText("simple text", codeText.getText());
                clipboardManager.setPrimaryClip(clipData);
                ResUtil.showToast(context,"复制成功");
                dismissDialog();
            }
        });
        return true;
    }
}
