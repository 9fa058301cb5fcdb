/*
 * Builds and shows the SDK's own dialogs from layouts found by name, and runs the short server
 * calls those dialogs trigger. page() and showLoading() both close whatever is in current before
 * taking its place, so at most one page or loading dialog stays open. Popups, the notice and web
 * dialogs are kept out of current. Buttons move between pages through link and showPage, filled
 * checks text fields before anything is sent, and server calls go through Request, which runs off
 * the main thread and posts its outcome back. Shared login state lives in the SdkContext held by
 * PlatformManager.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.service.RealNameService;
import com.cyvatix.sdk.inner.ui.auth.AutoLoginDialog;
import com.cyvatix.sdk.inner.ui.auth.LoginDialog;
import com.cyvatix.sdk.inner.ui.auth.RegisterDialog;
import com.cyvatix.sdk.inner.ui.dialog.NoticeDialog;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;
import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.utils.ResUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SDK 自己的页面：登录、注册、手机登录、绑定提示、修改密码、绑定手机、实名认证、网页。
 * 同一时间只保留一个页面或加载框（current），新的打开时关掉旧的；公告框单独保存。
 */
public class ControlUI {

    /**
     * Each value maps to one page builder in showPage: REG_PHONE opens the phone code login, and
     * BINDING_P opens phone binding.
     */
    public enum LOGIN_TYPE { LOGIN, REG, REG_PHONE, TIP, MODIFY, BINDING_P }

    /**
     * Lowercased, the name becomes the last path part of the web URL; for example, TRUE_NAME gives
     * /web/true_name.
     */
    public enum WEB_TYPE { USER, GIFT, SERVICE, GAME, NEWS, BBS, TRUE_NAME }

    private static ControlUI instance;

    /**
     * 自动登录（LoginLoadingDialog）的 handler：退出加载框时发 3，与它的切换账号按钮相同。
     */
    private static Handler handler;

    /**
     * The one page or loading dialog that is open. page and showLoading replace it, and
     * hideLoading closes and clears it.
     */
    private Dialog current;
    /**
     * Kept apart from current, so opening a page never closes the notice.
     */
    private Dialog notice;
    /**
     * Request threads post their results here, so onSuccess and the toasts run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    /**
     * A type with no case does nothing. Every builder calls page(), which closes the page that was
     * open.
     */
    public void showPage(Context context, LOGIN_TYPE type) {
        Logger.debug("showPage: " + type);
        switch (type) {
            case LOGIN:
                showLogin(context);
                break;
            case REG:
                showRegister(context);
                break;
            case REG_PHONE:
                showLoginPhone(context);
                break;
            case TIP:
                showBindTip(context);
                break;
            case MODIFY:
                showModify(context);
                break;
            case BINDING_P:
                showBindPhone(context);
                break;
            default:
                break;
        }
    }

    /**
     * 显示加载框（登录、注册、自动登录），关掉之前的页面；按返回键退出时通知自动登录的 handler。
     */
    public void showLoading(Dialog dialog) {
        // Closes the previous page or loading dialog first, so opening a loading dialog also
        // closes the page behind it.
        hideLoading();
        // Cleared before the new dialog shows, so a cancel clicks the switch-account button only
        // if a handler is set again after this line.
        handler = null;
        current = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // With no handler set, back only closes the dialog.
                if (handler != null) {
                    // 点它的切换账号按钮：发 3，并让 3 秒后的自动登录不再开始
                    ((Dialog) d).findViewById(uiUtils.getResourceId("switchAcc", "id")).performClick();
                }
            }
        });
        dialog.show();
    }

    // 关闭当前页面或加载框
    public void hideLoading() {
        // Does nothing when no page is open. Clearing current keeps a dismissed dialog from being
        // dismissed again.
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    /**
     * 消息弹窗：不算当前页面，不会关掉与它一起显示的页面。
     */
    public void showPopup(String title, String message) {
        // Built with build, not page, so current and what it shows stay untouched. The context is
        // the one PlatformManager last took from init or login.
        final Dialog popup = build(PlatformManager.getInstance().getContext(), "com_6kwsdk_ui_tip");
        ((TextView) find(popup, "com_hg6kw_tip_title")).setText(title);
        ((TextView) find(popup, "com_hg6kw_tip_content")).setText(message);
        find(popup, "com_hg6kw_tip_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }

    // 注册成功：显示账号密码，确定后用它们登录
    public void showRegistered(final String account, final String password) {
        final Context context = PlatformManager.getInstance().getContext();
        // Replaces the page that was open. Confirming does not dismiss this page directly, but
        // showLoading closes it because it is current.
        Dialog page = page(context, "com_6kwsdk_ui_tip");
        ((TextView) find(page, "com_hg6kw_tip_title")).setText("注册成功");
        ((TextView) find(page, "com_hg6kw_tip_content")).setText("账号：" + account + "\n密码：" + password + "\n请牢记您的账号和密码");
        find(page, "com_hg6kw_tip_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(new LoginDialog(context, account, password));
            }
        });
        page.show();
    }

    public void showRealNameAuth(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_certification");
        find(page, "com_hg6kw_iv_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = text(page, "com_hg6kw_et_certification_name");
                final String idCard = text(page, "com_hg6kw_et_certification_id");
                // The name is checked first, and && stops at the first false, so with both fields
                // empty only the name hint shows.
                if (filled(context, name, "请输入真实姓名") && filled(context, idCard, "请输入身份证号")) {
                    new Request(context) {
                        @Override
                        ApiResult send() {
                            // Runs on the Request thread, and loginResult must already be set
                            // because its username goes with the request.
                            return new RealNameService().submitRealName(name, idCard, sdk().loginResult.getUsername());
                        }

                        @Override
                        void onSuccess() {
                            // Runs only after a state code of 1. Message 4 is sent only when a
                            // MyFragment refresh handler exists.
                            sdk().loginResult.setTrueName(true);
                            if (MyFragment.refreshHandler != null) {
                                MyFragment.refreshHandler.sendEmptyMessage(4);
                            }
                            page.dismiss();
                        }
                    }.start();
                }
            }
        });
        page.show();
    }

    public void openWebView(Context context, WEB_TYPE type, String arg) {
        // Before login, loginResult is null and sid is sent empty; for example, USER with arg "x"
        // gives .../web/user?sid=&arg=x.
        LoginResult loginResult = sdk().loginResult;
        String sid = loginResult == null ? "" : loginResult.getSessionId();
        // resolve sends the page to the server set in HttpClient, the same as the API calls.
        String url = HttpClient.getInstance().resolve("https://api.example/web/"
                + type.name().toLowerCase(Locale.ROOT) + "?sid=" + sid + "&arg=" + arg);
        Logger.debug("openWebView: " + url);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);//支持js
        // 页面内的跳转留在本窗口
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // A plain Dialog outside current, so it stays open when another page opens.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.show();
        // Set after show, so the web page fills the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showNotice(Context context) {
        // Not put in current, so pages opening and closing leave the notice up until
        // dismissNotice.
        notice = new NoticeDialog(context);
        notice.show();
    }

    public void dismissNotice() {
        if (notice != null) {
            notice.dismiss();
            notice = null;
        }
    }

    // 账号登录，账号框填上最后保存的账号
    private void showLogin(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_login_acc");
        ArrayList<LoginInfo> list = sdk().loginInfoList;
        // Prefills the last entry of the saved list; with an empty list the field stays blank.
        if (!list.isEmpty()) {
            ((EditText) find(page, "com_hg6kw_et_login_acc_acc")).setText(list.get(list.size() - 1).getU());
        }
        find(page, "com_hg6kw_iv_login_acc_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = text(page, "com_hg6kw_et_login_acc_acc");
                String password = text(page, "com_hg6kw_et_login_acc_pass");
                // Both fields must be non-empty. LoginDialog then replaces this page as current.
                if (filled(context, account, "请输入账号") && filled(context, password, "请输入密码")) {
                    showLoading(new LoginDialog(context, account, password));
                }
            }
        });
        link(page, "com_hg6kw_bt_login_acc_register", context, LOGIN_TYPE.REG);
        link(page, "com_hg6kw_bt_login_acc_phone", context, LOGIN_TYPE.REG_PHONE);
        page.show();
    }

    // 注册，注册被拒时带回上次填的账号密码
    private void showRegister(final Context context) {
        // setText shows whatever SdkContext holds, and a null value shows as an empty field.
        final Dialog page = page(context, "com_6kwsdk_ui_register");
        ((EditText) find(page, "com_hg6kw_et_register_acc")).setText(sdk().registerAccount);
        ((EditText) find(page, "com_hg6kw_et_register_pass")).setText(sdk().registerPassword);
        find(page, "com_hg6kw_iv_register_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = text(page, "com_hg6kw_et_register_acc");
                String password = text(page, "com_hg6kw_et_register_pass");
                if (filled(context, account, "请输入账号") && filled(context, password, "请输入密码")) {
                    // RegisterDialog becomes current, which closes this page.
                    showLoading(new RegisterDialog(context, account, password));
                }
            }
        });
        link(page, "com_hg6kw_bt_register_acc", context, LOGIN_TYPE.LOGIN);
        page.show();
    }

    // 手机验证码登录
    private void showLoginPhone(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_login_phone");
        find(page, "com_hg6kw_bt_login_phone_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending a code needs only the phone field; the code field is not checked here.
                sendCode(context, text(page, "com_hg6kw_et_login_phone_phone"));
            }
        });
        find(page, "com_hg6kw_iv_login_phone_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = text(page, "com_hg6kw_et_login_phone_phone");
                String code = text(page, "com_hg6kw_et_login_phone_auth");
                if (filled(context, phone, "请输入手机号") && filled(context, code, "请输入验证码")) {
                    // The phone and code go to AutoLoginDialog, the same dialog
                    // PlatformManager.login uses with a saved mobile and token.
                    showLoading(new AutoLoginDialog(context, phone, code));
                }
            }
        });
        link(page, "com_hg6kw_bt_login_phone_acc", context, LOGIN_TYPE.LOGIN);
        page.show();
    }

    // 未绑定手机的风险提示
    private void showBindTip(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_bind_tip");
        // Bind opens the phone binding page, which closes this tip because it takes over current.
        link(page, "com_hg6kw_iv_bind_tip_bind", context, LOGIN_TYPE.BINDING_P);
        find(page, "com_hg6kw_bt_bind_tip_ignore_now").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this page; the saved tip flag stays as it was.
                page.dismiss();
            }
        });
        find(page, "com_hg6kw_bt_bind_tip_ignore_always").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不再提示：记在保存的账号里
                SdkContext sdkContext = sdk();
                // loginInfo may be null. The list is saved either way, so the flag changes only
                // when an entry is current.
                if (sdkContext.loginInfo != null) {
                    sdkContext.loginInfo.setTip(false);
                }
                AccountStore.saveAccountList(context, sdkContext.loginInfoList);
                page.dismiss();
            }
        });
        page.show();
    }

    // 修改密码，成功后更新保存的密码
    private void showModify(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_new_pass_my");
        find(page, "com_hg6kw_iv_new_pass_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = text(page, "com_hg6kw_et_new_pass_new_pass");
                // An empty new password stops here with a hint, before the match check.
                if (!filled(context, password, "请输入新密码")) {
                    return;
                }
                // Compared exactly, case and spaces included. A mismatch shows a toast and sends
                // nothing.
                if (!password.equals(text(page, "com_hg6kw_et_new_pass_new_pass_ag"))) {
                    ResUtil.showToast(context, "两次输入的密码不一致");
                    return;
                }
                new Request(context) {
                    @Override
                    ApiResult send() {
                        return PlatformManager.getInstance().getUserService().modifyPassword(password);
                    }

                    @Override
                    void onSuccess() {
                        SdkContext sdkContext = sdk();
                        // Runs only on code 1, so a refused change leaves the saved password as it
                        // was.
                        AccountStore.saveAccount(context, sdkContext.loginInfoList, sdkContext.loginResult.getUsername(), password);
                        page.dismiss();
                    }
                }.start();
            }
        });
        page.show();
    }

    // 绑定手机
    private void showBindPhone(final Context context) {
        final Dialog page = page(context, "com_6kwsdk_ui_bind_phone");
        find(page, "com_hg6kw_bt_bind_phone_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(context, text(page, "com_hg6kw_et_bind_phone_phone"));
            }
        });
        find(page, "com_hg6kw_iv_bind_phone_bind").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = text(page, "com_hg6kw_et_bind_phone_phone");
                final String code = text(page, "com_hg6kw_et_bind_phone_auth");
                if (filled(context, phone, "请输入手机号") && filled(context, code, "请输入验证码")) {
                    new Request(context) {
                        @Override
                        ApiResult send() {
                            return new ActivityService().bindMobile(phone, code);
                        }

                        @Override
                        void onSuccess() {
                            SdkContext sdkContext = sdk();
                            // Updates the login state in memory so pages read the new binding at
                            // once. Message 2 goes to MyFragment when its handler exists.
                            sdkContext.loginResult.setMobile(phone);
                            sdkContext.loginResult.setIsBindMobile(1);
                            sdkContext.isBindMobile = true;
                            if (MyFragment.refreshHandler != null) {
                                MyFragment.refreshHandler.sendEmptyMessage(2);
                            }
                            page.dismiss();
                        }
                    }.start();
                }
            }
        });
        page.show();
    }

    private void sendCode(Context context, final String phone) {
        // An empty phone shows a hint and sends nothing. On success Request only shows the
        // server's msg, because onSuccess is left empty.
        if (filled(context, phone, "请输入手机号")) {
            new Request(context) {
                @Override
                ApiResult send() {
                    return PlatformManager.getInstance().getUserService().sendCode(phone);
                }
            }.start();
        }
    }

    // 关掉当前页面，建新页面并作为当前页面
    private Dialog page(Context context, String layout) {
        // Closing first keeps a single page open. The returned dialog is not yet shown, so callers
        // wire its buttons and then call show.
        hideLoading();
        current = build(context, layout);
        return current;
    }

    // 按布局名建对话框：无标题，透明背景
    private Dialog build(Context context, String layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(uiUtils.getResourceId(layout, "layout"));
        return dialog;
    }

    private View find(Dialog dialog, String id) {
        return dialog.findViewById(uiUtils.getResourceId(id, "id"));
    }

    /**
     * The id must name an EditText. An empty field gives "".
     */
    private String text(Dialog dialog, String id) {
        return ((EditText) find(dialog, id)).getText().toString();
    }

    // 点击后打开另一个页面
    private void link(Dialog page, String id, final Context context, final LOGIN_TYPE type) {
        // The target page closes this one when it opens, because it takes over current.
        find(page, id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(context, type);
            }
        });
    }

    // 为空时提示，不发送
    private boolean filled(Context context, String value, String hint) {
        // Null and "" both count as empty; whitespace alone passes.
        if (TextUtils.isEmpty(value)) {
            ResUtil.showToast(context, hint);
            return false;
        }
        return true;
    }

    /**
     * Read on each call, so it follows the SdkContext that every init replaces.
     */
    private SdkContext sdk() {
        return PlatformManager.getInstance().getSdkContext();
    }

    /**
     * 子线程发请求，结果回到主线程：state 为空算网络异常；code 为1时先执行 onSuccess。服务端的 msg 都会提示。
     */
    private abstract class Request extends Thread {
        private final Context context;

        Request(Context context) {
            this.context = context;
        }

        /**
         * Called on the request thread, so blocking network calls belong here. run reads
         * result.state directly.
         */
        abstract ApiResult send();

        /**
         * Empty by default, for calls such as sendCode that only show the message.
         */
        void onSuccess() {
        }

        @Override
        public void run() {
            ApiResult result = send();
            Logger.debug("request result: " + result);
            // Success needs a state whose code is 1; a missing code reads as 0 through optInt.
            final boolean success = result.state != null && result.state.optInt("code") == 1;
            // With a state present, msg is its msg, or "" when absent, so a toast shows after
            // success as well.
            final String msg = result.state == null ? "网络异常" : result.state.optString("msg");
            // onSuccess runs before the toast, and both run on the main thread because they touch
            // views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        onSuccess();
                    }
                    ResUtil.showToast(context, msg);
                }
            });
        }
    }
}
