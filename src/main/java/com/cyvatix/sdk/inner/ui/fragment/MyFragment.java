/*
 * Shows the signed-in account's page: username, bound mobile, bonus balance, avatar and nickname,
 * and real-name status. Its controls lead to logout, password and phone pages, real-name and
 * service web views, and the redeem, red-bag detail and bind dialogs. refreshUserInfo pulls the
 * account's activity data from ActivityService when the view is created, whenever the page is
 * unhidden, and on message 303. Other code updates single fields by posting to the static
 * refreshHandler, and the avatar is loaded on a worker thread and passed back through
 * avatarHandler. session.loginResult and SessionState hold the shared account state that these
 * methods read and write.
 */
package com.cyvatix.sdk.inner.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.SessionState;
import com.cyvatix.sdk.inner.ui.dialog.RedBagDetailDialog;
import com.cyvatix.sdk.inner.ui.dialog.RedBagRedeemDialog;
import com.cyvatix.sdk.inner.ui.dialog.WechatBindDialog;

import org.json.JSONException;

public class MyFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button switchAccountButton;
    private Button changePasswordButton;
    private Button redeemButton;
    private Button bindWechatButton;
    private TextView accountText;
    private TextView phoneText;
    private TextView redBagDetailText;
    private LinearLayout renameLayout;
    private LinearLayout serviceLayout;
    private RedBagRedeemDialog redeemDialog;
    private RedBagDetailDialog redBagDialog;
    private WechatBindDialog wechatBindDialog;

    private ImageView avatarView;
    /**
     * Static so other code can post refresh messages to it; each run of onViewCreated replaces it
     * with a new RefreshHandler.
     */
    public static RefreshHandler refreshHandler;

    /**
     * Read once when the fragment is constructed; its loginResult supplies the account fields used
     * throughout.
     */
    private SdkContext session = PlatformManager.getInstance().getSdkContext();

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that runs
     * onViewCreated.
     */
    public class RefreshHandler extends Handler {

        RefreshHandler() {
        }

        /**
         * 根据消息刷新界面
         *
         * @param msg 消息
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler outlives its page: once the menu has closed, the page takes no message.
            if (getActivity() == null) {
                return;
            }
            // Message 2 shows the mobile greyed out and no longer clickable, 3 redraws the bonus
            // from SessionState, 303 reruns refreshUserInfo, and 4 sets the verified real-name
            // text; other values are ignored.
            if (msg.what == 2) {
                phoneText.setTextColor(getActivity().getColor(ResUtil.getColorId(getActivity(), "float_grey_9")));
                phoneText.setText(session.loginResult.getMobile());
                phoneText.setClickable(false);
            } else if (msg.what == 3) {
                moneyText.setText(SessionState.getInstance().getDensity() + "元");
            } else if (msg.what == 303) {
                refreshUserInfo();
            } else if (msg.what == 4) {
                renameText.setText("已实名认证");
            }

        }
    }

    private AlertDialog logoutDialog = null;

    /**
     * Fills the phone and username views from loginResult, then requests sdk.activity.my and, on
     * code 1, updates the bonus and avatar state; other codes leave those views unchanged. It
     * needs the views found in onViewCreated, and Context.getColor(int) exists only from API 23,
     * as the TargetApi annotation reflects.
     */
    private @TargetApi(Build.VERSION_CODES.M)  void refreshUserInfo() {
        // 将绑定手机的按钮设置不可点击
        if (session.loginResult.getIsBindMobile() == 1) {
            phoneText.setTextColor(getActivity().getColor(ResUtil.getColorId(getActivity(), "float_grey_9")));
            phoneText.setText(session.loginResult.getMobile());
            phoneText.setClickable(false);
        }
        accountText.setText(session.loginResult.getUsername());
        ApiResult resultData = new ActivityService().requestWithService(session.loginResult, "sdk.activity.my");
        Logger.debug("my resultData:" + resultData);
        try {
            int code = resultData.state.getInt("code");
            if (code == 1) {
                float bonus = (float) resultData.data.getDouble("bonus");
                Logger.debug("bonus:" + bonus);
                final String avatar = resultData.data.getString("avatar");
                String nickName = resultData.data.getString("nickName");
                Logger.debug("avatar:" + avatar);
                Logger.debug("nickName:" + nickName);
                // A non-empty avatar counts as a bound account: the flag is set in loginResult,
                // the image is fetched off this thread and passed to avatarHandler, and the bind
                // button is disabled.
                if (!avatar.equals("")) {
                    session.loginResult.setBindWechat(true);
                    // 设置微信头像
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ResUtil.loadBitmap(avatar);
                            Message message = new Message();
                            message.what = 200;
                            message.obj = bitmap;
                            avatarHandler.sendMessage(message);
                        }
                    }).start();
                    wechatNameText.setText(nickName);
                    this.showWechatBound();
                }
                // 更新红包金额
                SessionState.getInstance().setDensity(bonus);
                moneyText.setText(bonus + "元");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the avatar bitmap from the loader thread and applies it on this handler's thread;
     * only message 200 is handled.
     */
    private Handler avatarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 得到图片
                case 200:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    avatarView.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    private TextView moneyText;
    private TextView wechatNameText;
    private TextView renameText;

    /**
     * Checks in order: real-name verification first, then the bind flag, and only then opens the
     * redeem dialog.
     */
    private void handleRedeem() {
        // 检测实名认证了吗
        if (!session.loginResult.isTrueName()) {
            // 没有实名认证，请先进行实名认证
            ControlUI.getInstance().showRealNameAuth(getActivity());
        } else {
            // 检测绑定微信了吗
            if (!session.loginResult.isBindWechat()) {
                showBindWechatToast();
                // Waits 1000 ms so the toast shows before the bind dialog; the dialog is created
                // on first use and reused after that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wechatBindDialog == null)
                            wechatBindDialog = new WechatBindDialog(getActivity());
                        wechatBindDialog.show();
                    }
                }, 1000);

            } else {
                if (redeemDialog == null) redeemDialog = new RedBagRedeemDialog(getActivity());
                redeemDialog.show();
            }
        }

    }

    /**
     * Builds a centred toast from the toast_layout resource instead of the default toast view.
     */
    private void showBindWechatToast() {
        Toast toast;
        View toastRoot = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "toast_layout"), null);
        TextView toastText = (TextView) toastRoot.findViewById(ResUtil.getId(getActivity(), "toast_text"));
        toastText.setText("请先绑定微信");
        toast = new Toast(getActivity());
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showWechatBound() {
        bindWechatButton.setClickable(false);
        bindWechatButton.setTextColor(getActivity().getColor(ResUtil.getColorId(getActivity(), "float_grey_d")));
        bindWechatButton.setText("已经绑定");
        bindWechatButton.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "com_hg6kw_float_button_bg6"));
    }

    protected View findView(View rootView, String name) {
        return rootView.findViewById(ResUtil.getId(getActivity(), name));
    }

    /**
     * onLogoutRequested runs before the dialog appears, so it is called even when the user
     * cancels.
     */
    public void showLogoutDialog() {
        PlatformManager.getInstance().onLogoutRequested();
        logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        // The neutral button confirms: it finishes the host activity, then logs out; the positive
        // button only dismisses.
        logoutDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                PlatformManager.getInstance().logout();
            }
        });
        logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by comparing the view with the stored references; each dialog is created
        // on first click and kept for later clicks.
        if (v == switchAccountButton) {
            showLogoutDialog();
        } else if (v == changePasswordButton) {
            ControlUI.getInstance().showPage(getActivity(), ControlUI.LOGIN_TYPE.MODIFY);
        } else if (v == redeemButton) {
            handleRedeem();
        } else if (v == phoneText) {
            ControlUI.getInstance().showPage(getActivity(), ControlUI.LOGIN_TYPE.BINDING_P);
        } else if (v == redBagDetailText) {
            if (redBagDialog == null) redBagDialog = new RedBagDetailDialog(getActivity());
            redBagDialog.show();
        } else if (v == bindWechatButton) {
            if (wechatBindDialog == null) wechatBindDialog = new WechatBindDialog(getActivity());
            wechatBindDialog.show();
        }
        // 点击实名认证
        else if (v == renameLayout) {
            // Verified accounts open the real-name web page; all others get the verification flow.
            if (session.loginResult.isTrueName()) {
                ControlUI.getInstance().openWebView(getActivity(), ControlUI.WEB_TYPE.TRUE_NAME, "0");
            } else {
                ControlUI.getInstance().showRealNameAuth(getActivity());
            }

        }
        // 点击客服中心
        else if (v == serviceLayout) {
            ControlUI.getInstance().openWebView(getActivity(), ControlUI.WEB_TYPE.SERVICE, "0");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_my"), container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes each time the page is shown again, so changes made on other pages appear.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchAccountButton = (Button) findView(view, "btn_switchAcc");
        changePasswordButton = (Button) findView(view, "btn_change_password");
        redeemButton = (Button) findView(view, "btn_redeem");
        bindWechatButton = (Button) findView(view, "btn_bind_wechat");
        renameText = (TextView) findView(view, "tv_rename");
        serviceLayout = (LinearLayout) findView(view, "ll_service");
        renameLayout = (LinearLayout) findView(view, "ll_rename");
        // Sets the first real-name text; message 4 can later switch it to the verified text.
        if (session.loginResult.isTrueName()) {
            renameText.setText("已实名认证");
        } else {
            renameText.setText("未实名认证");
        }
        switchAccountButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        bindWechatButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);

        avatarView = (ImageView) findView(view, "img_wechat_avatar");
        accountText = (TextView) findView(view, "tv_account");
        phoneText = (TextView) findView(view, "tv_phone_num");
        redBagDetailText = (TextView) findView(view, "tv_red_bag_detail");
        moneyText = (TextView) findView(view, "tv_money_num");
        wechatNameText = (TextView) findView(view, "tv_wechat_name");

        phoneText.setOnClickListener(this);
        redBagDetailText.setOnClickListener(this);

        // Created after the views are found, so messages posted to it can reach them.
        refreshHandler = new RefreshHandler();

        // Runs last because it writes to phoneText, accountText, moneyText, wechatNameText and
        // bindWechatButton, all found above.
        refreshUserInfo();
    }

}
