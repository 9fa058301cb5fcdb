/*
 * Shows a spinning loading dialog that, after a three-second delay, logs in on a worker thread
 * with a stored mobile account and password, unless the user taps the switch-account image first.
 * The worker thread parses the server reply into the shared SdkContext and a LoginResult, and
 * saves the token, the mobile and at most one notice. It reports the outcome by sending
 * resultHandler message 1 (success), 2 (server refusal) or 3 (exception or cancel). resultHandler
 * then picks the next page, the floating view and the callback code. switchRequested, errorMessage
 * and popupJson are the state passed between the click, the delayed task, the thread and the
 * handler.
 */
package com.cyvatix.sdk.inner.ui.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class AutoLoginDialog extends Dialog {

	private Context context;
	private String account;
	private String password;
	private ImageView loadingImage;
	private TextView loadingText;
	/**
	 * Stays empty unless the login thread sets it, so message 3 with an empty value is read as a
	 * user cancel (-9) rather than an error (-2).
	 */
	private String errorMessage = "";
	/**
	 * Raw popupWindow value from a refused login; handleMessage parses it for message 2, and
	 * anything that is not a JSON object produces no popup.
	 */
	private String popupJson = "";
	private String userName = "";//用户账号
	private String trueNameType="";//实名认证类型
	private boolean hasTrueName=false;//更新是否有实名认证，true有，false为没有
	private boolean isAdult=false;//更新是否是成人，true为成人，false为非成人
	protected NoticeDatabase noticeStore;

	private long startTime;
    private ImageView	switchAccountView;
    private final int maxAttempts = 3;
    public	AutoLoginDialog (Context context, String account, String password) {
		super(context);
		this.context = context;
		this.password = password;
		this.account = account;
        // Window features must be requested before content is added, so the no-title request is
        // made here, ahead of setContentView in onCreate; the transparent background leaves only
        // the layout visible.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		setContentView(uiUtils.getResourceId("com_6kwsdk_ui_loading_phone", "layout"));
	    loadingImage = (ImageView) findViewById(uiUtils.getResourceId("com_hg6kw_loading", "id"));
	    loadingText = (TextView) findViewById(uiUtils.getResourceId("text_loading", "id"));
	    switchAccountView=(ImageView) findViewById(uiUtils.getResourceId("switchAcc", "id"));
		// One full turn around the image centre every 3000 ms at constant speed; a repeat count of
		// -1 repeats without end, so the spinner keeps turning while the dialog is shown.
		RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(3000);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setRepeatCount(-1);
	    loadingImage.startAnimation(animation);
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				loadingText.setText("自动登录中…");
	    		// onAnimationStart fires on start and not on each repeat, so one delayed task is
	    		// posted; the 3000 ms wait is the window in which a tap on switchAccountView can
	    		// set switchRequested and keep the login thread from starting.
	    		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        if (switchRequested != 1){
                            Thread loginThread = new AutoLoginThread(context, account, password);
                            loginThread.start();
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
	    switchAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 3 with errorMessage still empty takes the cancel branch in
				// handleMessage; the click and the delayed task both run on the main thread, so
				// the flag set next is seen by a later delayed check.
				resultHandler.sendEmptyMessage(3);
                switchRequested = 1;
			}
		});
	}

    /**
     * 0 until the switch-account tap sets it to 1; only the delayed task reads it.
     */
    private int switchRequested = 0;
	/**
	 * Runs the network login off the UI thread and touches no views; every outcome leaves it only
	 * as a resultHandler message.
	 */
	public class AutoLoginThread extends Thread{
        private Context context;
        private String account;
        private String password;

        public AutoLoginThread(Context context, String account, String password){
            this.account = account;
            this.password = password;
            this.context = context;
        }

        @Override
        public void run() {
            // loginByMobile gets the account twice plus the password. Each getString and getInt
            // below throws JSONException when a key is missing, which drops to the outer catch and
            // turns even a code 1 reply into message 3.
            try {
                //调用自动登陆接口
                ApiResult result = PlatformManager.getInstance().getUserService()
                        .loginByMobile(account, account, password);
                //判断登陆是否成功
                int code = result.state.getInt("code");
                String msg = result.state.getString("msg");
                // Only code 1 counts as success; any other code takes the refusal path with the
                // server's msg.
                if (code == 1) {
                    //保存登陆相关信息
					final SdkContext sdkContext = PlatformManager.getInstance()
                            .getSdkContext();
                    sdkContext.sid = result.data.getString("sid");
                    sdkContext.uid = result.data.getString("uid");
                    sdkContext.nickName = result.data.getString("nick_name");
                    String isBindMobile = result.data.getString("isBindMobile");
                    // isBindMobile is false only for the exact string "0"; any other value,
                    // including an empty one, gives true.
                    sdkContext.isBindMobile = !TextUtils.equals(isBindMobile, "0");

                    LoginResult loginResult = new LoginResult();
                    loginResult.setUuid(result.data.getString("uid"));
                    loginResult.setNickname(result.data.getString("nick_name"));
                    loginResult.setUsername(result.data.getString("user_name"));
                    userName = result.data.getString("user_name");
                    loginResult.setSessionId(result.data.getString("sid"));
                    loginResult.setTrueNameType(result.data.getString("trueNameType"));
                    trueNameType=result.data.getString("trueNameType");
                    String token=result.data.getString("token");
                    // token and mobile are saved here; message 3 in handleMessage clears both
                    // again.
                    AccountStore.saveValue(context, "token", token);
                	AccountStore.saveValue(context, "mobile", AutoLoginDialog.this.account);
                    hasTrueName = !TextUtils.isEmpty(result.data.getString("trueName")); // 判断是否已绑定实名
                	loginResult.setTrueName(!TextUtils.isEmpty(result.data.getString("trueName"))); // 判断是否已绑定实名
                	loginResult.setTrueNameSwitch(!"0".equals(result.data.getString("trueNameSwitch")));
                    loginResult.setOldUser(result.data.getInt("isOldUser") != 0); // 判断用户是新用户还是老用户
                    loginResult.setAdult(result.data.getInt("adult") != 0);
                    isAdult = result.data.getInt("adult") != 0;
                    int redBagStatus = result.data.getInt("redBagStatus");
                    loginResult.setRedBagStatus(redBagStatus);
                    // The activity fields are read only when redBagStatus is 1, so replies without
                    // them still log in.
                    if(redBagStatus == 1){
                        loginResult.setActivityTime(result.data.getString("activityTime"));
                        loginResult.setBonus(result.data.getString("bonus"));
                        loginResult.setCode(result.data.getString("code"));
                        loginResult.setShareLink(result.data.getString("shareLink"));
                        // All double quotes are stripped from rule, so a\"b is stored as ab.
                        loginResult.setRule(result.data.getString("rule").replaceAll("\"",""));
                        loginResult.setNewBonus(result.data.getString("newBonus"));
                        loginResult.setNewBackUp(result.data.getString("newBackUp"));
                        loginResult.setLevelBonus(result.data.getString("levelBonus"));
                        loginResult.setPayBonusStatus(result.data.getInt("payBonusStatus"));
                        loginResult.setPayBonus(result.data.getString("payBonus"));
                        loginResult.setWithdraw(result.data.getInt("withdraw"));
                        loginResult.setQuota(result.data.getString("quota"));
                        loginResult.setActivityServer(result.data.getString("activityServer"));
                        loginResult.setActivityId(result.data.getString("activityId"));
                        loginResult.setIsBindMobile(result.data.getInt("isBindMobile"));
                        loginResult.setMobile(result.data.getString("mobile"));
                        String newBackUp = result.data.getString("newBackUp");
                        String newBonus = result.data.getString("newBonus");
                        // Example: newBonus 5 with an empty newBackUp gives 新手即送，奖励5元, and
                        // newBackUp x gives 新手即送，奖励5元(x).
                        if(newBackUp.equals("")){
                            loginResult.setNewBounsContent("新手即送，奖励" + newBonus +"元");
                        }else{
                            loginResult.setNewBounsContent("新手即送，奖励" + newBonus +"元" +"("+ newBackUp +")");
                        }                  
                        // activityTime is itself a JSON string whose etime is compared with the
                        // current time in seconds; with etime 1000 and now 2000 the activity is
                        // marked ended, while an etime equal to now is not.
                        JSONObject object = new JSONObject(result.data.getString("activityTime"));
                        long now = System.currentTimeMillis()/1000L;
                        if(object.getInt("etime") < now){
                            loginResult.setEnd(true);
                        }
                    }
                    loginResult.setExtension(result.toString());
                    sdkContext.loginResult = loginResult;
                    // Notice handling has its own catch, so a bad or missing notice never fails an
                    // otherwise good login.
                    try {
                    	if(	result.data.optJSONObject("noticeHtml")!=null){
                    		if(result.data.optJSONObject("noticeHtml").optJSONObject("0")!=null){
                    			 JSONObject noticeObject=result.data.optJSONObject("noticeHtml").optJSONObject("0");         		              		
                                 String content=noticeObject.getString("sContent");
                                 String noticeId=noticeObject.getString("sId");
                                 noticeStore=NoticeDatabase.getInstance(context);
                                 noticeStore.open();
                                 Notice storedNotice = noticeStore.findById(noticeId);
                 				// A notice with an unknown sId replaces every stored notice, so
                 				// only the latest is kept; a known sId leaves the store as it is.
                 				// The database opened here is closed in handleMessage on success.
                 				if (storedNotice == null) {
                 					Notice notice = new Notice();
                 					notice.setId(noticeId);
                 					notice.setContent(content);
                 					noticeStore.beginTransaction();
                 					noticeStore.deleteAll();
                 					noticeStore.insert(notice);
                                 }
                 				noticeStore.endTransaction();
                    		}
                    	}      			          		
					}
					catch (Exception e) {
						e.printStackTrace();
					}

                    
                    // loginInfo becomes the last entry of loginInfoList; with an empty list it
                    // keeps its previous value.
                    AccountStore.saveAccountList(context, sdkContext.loginInfoList);
                    if (!sdkContext.loginInfoList.isEmpty()) {
                        sdkContext.loginInfo = sdkContext.loginInfoList
                                .get(sdkContext.loginInfoList.size() - 1);
                    }
                    resultHandler.sendEmptyMessage(1);
                } else {
                	// popupWindow is read with getString, so a refusal without that key becomes
                	// message 3 with the exception text instead of message 2.
                	popupJson =result.data.getString("popupWindow");
                	errorMessage = msg;
                    resultHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "登录异常";
                resultHandler.sendEmptyMessage(3);
            }
        }
    }

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		@TargetApi(11)
		public void handleMessage(Message msg) {
			// hideLoading runs first for every outcome.
			ControlUI.getInstance().hideLoading();
			SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
			if (msg.what == 1) {
				if(sdkContext.loginResult.getRedBagStatus() == 1){
					// context must be an Activity, or the cast throws. redBagStatus 1 gets
					// FloatBall and any other value gets FloatMenu; here the view is attached
					// before notifyLogin.
					FloatBall.getInstance().attachToActivity((Activity) context);
				} else {
					FloatMenu.getInstance().attachToActivity((Activity) context);
				}
				// Closes the notice database that the thread opened; the other branches do not
				// close it here.
				NoticeDatabase.getInstance(context).close();
				PlatformManager.getInstance().notifyLogin(sdkContext.loginResult);
			} else if (msg.what == 2) {
				ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.REG_PHONE);
				PlatformManager.getInstance().notifyResult(-2, errorMessage);
                JSONObject json = null;
                try {
                    // An empty or malformed popupJson throws JSONException, leaving json null and
                    // title empty, so no popup is shown.
                    json = new JSONObject(popupJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String title = json != null ? json.optString("title") : "";
                if(!TextUtils.isEmpty(title)){
                    ControlUI.getInstance().showPopup(title, errorMessage);
                }
			} else {
                // Both the cancel and the exception case clear the saved token and mobile.
                AccountStore.saveValue(context, "token", "");
                AccountStore.saveValue(context, "mobile", "");
                // An empty errorMessage means the thread reported nothing, as after a
                // switch-account tap, and gives -9; otherwise the exception text goes out with -2.
                if (TextUtils.isEmpty(errorMessage)){
                    ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.REG_PHONE);
                    PlatformManager.getInstance().notifyResult(-9,"取消自动登录");
                } else {
                    ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.REG_PHONE);
                    PlatformManager.getInstance().notifyResult(-2, errorMessage);
                }
			}
		}
	};
}
