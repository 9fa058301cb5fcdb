/*
 * Shows the activity rules text from the current login result in a scrolling popup. In orientation
 * 0 the scroll area is fixed at 600 pixels high; otherwise it fills its parent.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.utils.ResUtil;

public class RulesDialog extends BasePopupDialog {
    private ImageView closeButton;
    private TextView contentText;
    private ScrollView scrollView;
    private LoginResult loginResult;
    private Context context;

    public RulesDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView() {
        View contentView = View.inflate(context, ResUtil.getLayoutId(context, "dialog_activity_rules"), null);
        closeButton = (ImageView) contentView.findViewById(ResUtil.getId(context, "iv_close"));
        contentText = (TextView) contentView.findViewById(ResUtil.getId(context, "tv_activity_rules_content"));
        scrollView = (ScrollView) contentView.findViewById(ResUtil.getId(context, "slv_rules"));
        // The cast needs the scroll view's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if (OrientationConfig.orientation == 0) {
            layoutParams.height = 600;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        scrollView.setLayoutParams(layoutParams);
        return contentView;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        // Read at fill time; a null loginResult or a null rule text throws NullPointerException on
        // the next step.
        loginResult = PlatformManager.getInstance().getSdkContext().loginResult;
        // Each two-character sequence of a backslash followed by n becomes a real newline, so
        // "a\\nb" shows as two lines.
        String rules = loginResult.getRule().replace("\\n", "\n");
        contentText.setText(rules);
        return true;
    }
}
