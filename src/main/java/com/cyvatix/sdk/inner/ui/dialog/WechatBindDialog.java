/*
 * Shows a bind code with a highlighted tip and lets the user copy it. fillData fetches the code
 * through ActivityService with sdk.activity.getBindCode. Copy puts the code on the clipboard, then
 * launches the com.tencent.mm app's launcher screen if that package is installed, or otherwise
 * shows a toast. This class replaces the base handlers for both click and dismiss: onClick handles
 * the close button itself, and onDismiss sends message 303 to MyFragment.refreshHandler instead of
 * calling the base version.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;
import com.cyvatix.sdk.inner.utils.ResUtil;

import java.util.List;

import org.json.JSONException;

/**
 * 微信绑定码展示框
 */
public class WechatBindDialog extends BasePopupDialog implements View.OnClickListener {

    private ImageView closeButton;
    private TextView bindNumText;
    private TextView tipsText;
    private Button copyButton;
    /**
     * Read once when the object is built, because field initialisers run before the constructor
     * body. A later login change is therefore not seen by this instance, unlike dialogs that read
     * it in fillData.
     */
    private LoginResult loginResult = PlatformManager.getInstance().getSdkContext().loginResult;
    private Activity activity;

    public WechatBindDialog(Activity context) {
        super(context);
        this.activity = context;
    }


    /**
     * 判断是否安装微信
     */
    public static boolean isWechatInstalled(Context context) {
        // Scans the installed packages for an exact name match and stops at the first one. Returns
        // false when the list is null or has no match.
        boolean hasInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packName = packageInfoList.get(i).packageName;
                if (packName.equals("com.tencent.mm")) {
                    hasInstalled = true;
                    break;
                }
            }
        }
        return hasInstalled;
    }


    @Override
    public View createView() {
        View contentView = View.inflate(activity, ResUtil.getLayoutId(activity, "dialog_wechat_bind"), null);
        closeButton = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_close"));
        bindNumText = (TextView) findViewByResName(contentView, "tv_wechat_bind_num");
        copyButton = (Button) findViewByResName(contentView, "btn_copy_bind_num");
        tipsText = (TextView) findViewByResName(contentView, "tv_tips");

        SpannableString span = new SpannableString(activity.getString(ResUtil.getStringId(activity, "wechat_bind_text")));
        // Bold covers characters 31 to 39 and the colour covers 24 to 44 of the wechat_bind_text
        // string. setSpan throws if that string is shorter than 45 characters, so edits to the
        // string must keep these offsets in step.
        span.setSpan(new StyleSpan(Typeface.BOLD), 31, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5722")), 24, 45, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsText.setText(span);

        // Only the copy button is wired here. show wires the close button to this same onClick,
        // which overrides the base one and so handles close itself.
        copyButton.setOnClickListener(this);

        return contentView;
    }

    /**
     * Looks up a child view by resource name, using the activity to resolve the id.
     */
    protected View findViewByResName(View view, String name) {
        return view.findViewById(ResUtil.getId(activity, name));
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        // Uses the loginResult captured at construction.
        ApiResult resultData = new ActivityService().requestWithService(loginResult, "sdk.activity.getBindCode");
        Logger.debug("resultData bind:" + resultData);
        try {
            // On any other code, or after a JSONException, the number keeps the layout's text, and
            // copy then copies that text.
            if (resultData.state.getInt("code") == 1) {
                bindNumText.setText(resultData.data.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard is set before the install check, so the code is copied either way.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", bindNumText.getText()));
            if (isWechatInstalled(activity)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Names the app's launcher activity explicitly, and NEW_TASK starts it in its own
                // task.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }

        } else if (v == closeButton) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Replaces the base onDismiss entirely, so every dismissal of this dialog only posts
        // message 303.
        MyFragment.refreshHandler.sendEmptyMessage(303);
    }
}
