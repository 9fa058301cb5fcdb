/*
 * Shows a spinning wait dialog and, three seconds after the spin starts, logs in in the background
 * with the account and password given to the constructor, unless the switch-account image was
 * tapped first. The worker thread writes its outcome into this dialog's fields (errorMessage,
 * payload) and into the platform's shared SdkContext, then posts message 1, 2 or 3 to handler.
 * handler runs on the thread that built the dialog and turns each code into a platform callback: 1
 * publishes the login result and attaches a floating view, while 2 and 3 reopen the login page
 * with an error or cancel result. The same handler is also registered with ControlUI, so messages
 * from there take the same paths.
 */
package com.cyvatix.sdk.inner.ui.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.utils.db.Notice;
import com.cyvatix.sdk.inner.utils.db.NoticeDatabase;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.floatview.FloatBall;
import com.cyvatix.sdk.inner.ui.floatview.FloatMenu;
import com.cyvatix.sdk.inner.ui.uiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载弹窗
 */
public class LoginLoadingDialog extends Dialog {

    private Context context;
    private ImageView loadingView;
    private TextView loadingText;
    private ImageView switchView;
    private String account;
    private String password;
    /**
     * Set by the worker thread before it posts 2 or 3. It stays empty when the switch image posts
     * 3, and handleMessage uses that emptiness to report a cancel instead of an error.
     */
    private String errorMessage = "";

    private String userName = "";
    private String trueNameType = "";
    private boolean trueName = false;
    private boolean adult = false;

    /**
     * Raw JSON text of the server's popupWindow value on a refused login; message 2 parses it for
     * a popup title.
     */
    private String payload = "";
    private long startTime;

    // 为1时取消自动登录
    private int cancelFlag = 0;

    /**
     * Assigned only by the worker thread, and only when the login response carries a notice.
     */
    protected NoticeDatabase noticeStore;

    /**
     * Any code other than 1 or 2 falls into the last branch of handleMessage. With errorMessage
     * still empty, that branch reports result -9.
     */
    private final int switchWhat = 3;

    /**
     * The window feature is requested here, before onCreate calls setContentView. Android only
     * accepts requestFeature before content is added.
     */
    public LoginLoadingDialog(Context context, String account, String password) {
        super(context);
        this.context = context;
        this.account = account;
        this.password = password;
        //窗口无标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(uiUtils.getResourceId("com_6kwsdk_ui_loading_phone", "layout"));
        loadingView = (ImageView) findViewById(uiUtils.getResourceId("com_hg6kw_loading", "id"));
        loadingText = (TextView) findViewById(uiUtils.getResourceId("text_loading", "id"));
        switchView = (ImageView) findViewById(uiUtils.getResourceId("switchAcc", "id"));

        //自动登录中……并加载加载提示动图
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(-1);
        loadingView.startAnimation(rotate);

        // The listener is attached after startAnimation. That still works because the animation
        // only starts on the next draw, after this method returns. onAnimationStart fires once per
        // start; later turns go to onAnimationRepeat, so the login is scheduled only once.
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadingText.setText("自动登录中…");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 自动登录
                        if (cancelFlag != 1) {
                            AutoLoginThread autoLoginThread = new AutoLoginThread(context, account, password);
                            autoLoginThread.start();
                        }
                    }
                }, 3000);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts 3 while errorMessage is still empty, so the user gets the login page and
                // result -9.
                handler.sendEmptyMessage(switchWhat);
                cancelFlag = 1;
            }
        });

        // 监听控制UI事件
        ControlUI.getInstance();
        // Hands this dialog's handler to ControlUI so that UI-control events are delivered through
        // handleMessage.
        ControlUI.setHandler(handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void handleMessage(Message msg) {
            // Hides the loading view for every message code before branching.
            ControlUI.getInstance().hideLoading();
            // 获取全局变量
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();

            // Success: sdkContext.loginResult was filled by the worker before it posted 1. The
            // cast to Activity requires the dialog to be built with an Activity context.
            if (msg.what == 1) {
                // 登录成功
                Logger.info("登录成功2222");
                NoticeDatabase.getInstance(context).showNotice();
                //通知登录成功
                PlatformManager.getInstance().notifyLogin(sdkContext.loginResult);

                // 判断是否显示红包活动浮球, 再显示浮球
                if (sdkContext.loginResult.getRedBagStatus() == 1) {
                    FloatBall.getInstance().attachToActivity((Activity) context);
                } else {
                    FloatMenu.getInstance().attachToActivity((Activity) context);
                }
            } else if (msg.what == 2) {
                ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.LOGIN);
                PlatformManager.getInstance().notifyResult(-2, errorMessage);
                JSONObject jsonObject = null;
                // If payload is not valid JSON, for example when it is the empty initial value,
                // the exception is caught and jsonObject stays null. lockTitle is then empty and
                // no popup is shown.
                try {
                    jsonObject = new JSONObject(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String lockTitle = jsonObject == null ? "" : jsonObject.optString("title");
                if (!TextUtils.isEmpty(lockTitle)) {
                    ControlUI.getInstance().showPopup(lockTitle, errorMessage);
                }
            } else {
                // An empty errorMessage here means no error was recorded, as after the switch tap,
                // and the result is -9. After a worker exception it holds the generic error text,
                // and the result is -2.
                if(TextUtils.isEmpty(errorMessage)) {
                    ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.LOGIN);
                    PlatformManager.getInstance().notifyResult(-9, "取消自动登录");
                } else {
                    ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.LOGIN);
                    PlatformManager.getInstance().notifyResult(-2, errorMessage);
                }
            }
        }
    };


    // 后台登录(自动)
    public class AutoLoginThread extends Thread {

        private String account;
        private String password;
        private Context context;

        public AutoLoginThread(Context context, String account, String password) {
            this.account = account;
            this.password = password;
            this.context = context;
        }

        /**
         * Runs off the UI thread. On success it fills SdkContext and signals 1. A refusal records
         * errorMessage and payload and signals 2; an exception records errorMessage and signals 3.
         */
        @Override
        public void run() {
            try {
                // Blocking network call, made here so it stays off the UI thread. Any missing key
                // read by getInt or getString below throws JSONException, which ends in the outer
                // catch and message 3.
                ApiResult apiResult = PlatformManager.getInstance().getUserService().login(account, password);
                int code = apiResult.state.getInt("code");
                String msg = apiResult.state.getString("msg");
                Logger.debug("what:" + code);
                // Only code 1 counts as success; every other code takes the refusal branch.
                if (code == 1) {
                    SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
                    sdkContext.sid = apiResult.data.getString("sid");
                    // 内部用户ID
                    sdkContext.uid = apiResult.data.getString("uid");
                    // 昵称
                    sdkContext.nickName = apiResult.data.getString("nick_name");
                    // 是否绑定手机
                    sdkContext.isBindMobile = !TextUtils.equals(apiResult.data.getString("isBindMobile"), "0");
                    // sdkContext.loginResult is assigned only after all parsing succeeds. A
                    // missing key throws into the outer catch and keeps the previous loginResult,
                    // although sid and the other fields above are already overwritten.
                    LoginResult loginResult = new LoginResult();
                    // 填充数据
                    loginResult.setUuid(apiResult.data.getString("uid"));
                    loginResult.setNickname(apiResult.data.getString("nick_name"));
                    loginResult.setUsername(apiResult.data.getString("user_name"));
                    userName = apiResult.data.getString("user_name");
                    loginResult.setSessionId(apiResult.data.getString("sid"));
                    loginResult.setTrueNameType(apiResult.data.getString("trueNameType"));
                    trueNameType = apiResult.data.getString("trueNameType");
                    // True when the trueName string is non-empty. The same test fills both the
                    // result object and the outer trueName field.
                    loginResult.setTrueName(!TextUtils.isEmpty(apiResult.data.getString("trueName")));
                    trueName = !TextUtils.isEmpty(apiResult.data.getString("trueName"));
                    // Only the exact string "0" turns the switch off.
                    loginResult.setTrueNameSwitch(!"0".equals(apiResult.data.getString("trueNameSwitch")));
                    loginResult.setOldUser(apiResult.data.getInt("isOldUser") != 0);
                    loginResult.setAdult(apiResult.data.getInt("adult") != 0);
                    adult = apiResult.data.getInt("adult") != 0;
                    int redBagStatus = apiResult.data.getInt("redBagStatus");
                    loginResult.setRedBagStatus(redBagStatus);
                    // Only a status of 1 reads the red-packet keys. Every one of them is then
                    // required, and a single missing key throws and drops the whole login into
                    // message 3.
                    if (redBagStatus == 1) {
                        loginResult.setActivityTime(apiResult.data.getString("activityTime"));
                        loginResult.setBonus(apiResult.data.getString("bonus"));
                        loginResult.setCode(apiResult.data.getString("code"));
                        loginResult.setShareLink(apiResult.data.getString("shareLink"));
                        // Removes every double-quote character from the rule text.
                        loginResult.setRule(apiResult.data.getString("rule").replaceAll("\"", ""));
                        //如果有红包活动，则添加新手红包和升级红包
                        loginResult.setNewBonus(apiResult.data.getString("newBonus"));
                        loginResult.setNewBackUp(apiResult.data.getString("newBackUp"));
                        loginResult.setLevelBonus(apiResult.data.getString("levelBonus"));
                        //如果有充值红包活动，则添加充值红包活动状态、红包金额、提现额度
                        loginResult.setPayBonusStatus(apiResult.data.getInt("payBonusStatus"));
                        loginResult.setPayBonus(apiResult.data.getString("payBonus"));
                        loginResult.setWithdraw(apiResult.data.getInt("withdraw"));
                        loginResult.setQuota(apiResult.data.getString("quota"));
                        //额外添加是否绑定手机
                        loginResult.setIsBindMobile(apiResult.data.getInt("isBindMobile"));
                        loginResult.setMobile(apiResult.data.getString("mobile"));
                        loginResult.setActivityServer(apiResult.data.getString("activityServer"));
                        loginResult.setActivityId(apiResult.data.getString("activityId"));

                        String newBackUp = apiResult.data.getString("newBackUp");
                        String newBonus = apiResult.data.getString("newBonus");
                        // Example: newBonus "5" with newBackUp "" gives the text without brackets.
                        // With newBackUp "x", the text gets "(x)" appended.
                        if (newBackUp.equals("")) {
                            loginResult.setNewBounsContent("新手即送，奖励" + newBonus + "元");
                        } else {
                            loginResult.setNewBounsContent("新手即送，奖励" + newBonus + "元" + "(" + newBackUp + ")");
                        }

                        // activityTime arrives as a JSON string and is parsed again here. etime is
                        // compared in seconds, so an etime of 1000 against a current time of 2000
                        // s marks the activity as ended.
                        JSONObject activityTime = new JSONObject(apiResult.data.getString("activityTime"));
                        int etime = activityTime.getInt("etime");
                        if (etime < System.currentTimeMillis() / 1000) {
                            //表示红包活动结束
                            loginResult.setEnd(true);
                        }
                    }
                    // Keeps the whole raw response as the extension string for whoever consumes
                    // the login result.
                    loginResult.setExtension(apiResult.toString());
                    sdkContext.loginResult = loginResult;

                    // Notice handling has its own try, so a bad or missing notice is only logged
                    // and the login still succeeds.
                    try {
                        if (apiResult.data.optJSONObject("noticeHtml") != null && apiResult.data.optJSONObject("noticeHtml").optJSONObject("0") != null) {
                            JSONObject noticeJson = apiResult.data.optJSONObject("noticeHtml").optJSONObject("0");
                            String noticeContent = noticeJson.getString("sContent");
                            String noticeId = noticeJson.getString("sId");

                            noticeStore = NoticeDatabase.getInstance(context);
                            //打开数据库
                            noticeStore.open();
                            //查询是否有该公告
                            if (noticeStore.findById(noticeId) == null) {
                                Notice notice = new Notice();
                                notice.setId(noticeId);
                                notice.setContent(noticeContent);
                                //先删除数据库中的数据
                                noticeStore.deleteAll();
                                //插入一条数据
                                noticeStore.insert(notice);
                            }
                            //关闭数据库
                            noticeStore.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //通知UI线程，登录成功
                    handler.sendEmptyMessage(1);

                    AccountStore.saveAccount(context, sdkContext.loginInfoList, account, password);

                    // After saving, the last entry of loginInfoList becomes the current loginInfo.
                    // An empty list leaves loginInfo unchanged.
                    if (!sdkContext.loginInfoList.isEmpty()) {
                        sdkContext.loginInfo = sdkContext.loginInfoList.get(sdkContext.loginInfoList.size() - 1);
                    }
                } else {
                    // A refused login must still carry popupWindow. If it is missing, getString
                    // throws and the server's message is replaced by the generic exception text
                    // with code 3.
                    payload = apiResult.data.getString("popupWindow");
                    errorMessage = msg;
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "登录异常";
                handler.sendEmptyMessage(3);
            }

        }
    }
}
