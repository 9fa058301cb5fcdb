/*
 * Logs in with an account and password on a worker thread as soon as the progress dialog is
 * created, then sends resultHandler message 1 (success), 2 (server refusal) or 3 (exception). On
 * success the thread fills the shared SdkContext and a LoginResult, stores at most one notice and
 * saves the account. It also clears the token and mobile pair that AutoLoginDialog saves.
 * handleMessage runs on the thread that built the dialog; it shows the risk tip, the login page or
 * a popup and reports through PlatformManager. errorMessage and popupJson carry the failure
 * details from the thread to the handler.
 */
package com.cyvatix.sdk.inner.ui.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.storage.CacheConfig;
import com.cyvatix.sdk.inner.utils.db.Notice;
import com.cyvatix.sdk.inner.utils.db.NoticeDatabase;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.floatview.FloatBall;
import com.cyvatix.sdk.inner.ui.floatview.FloatMenu;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示登陆成功，登陆失败提示对话框
 */

public class LoginDialog extends ProgressDialogBase {
	/**
	 * Empty until the thread fails; it holds the server msg on refusal or the fixed exception text
	 * on message 3.
	 */
	private String errorMessage = "";
	private String popupJson = "";
    private Context context;
    private String account;
    private String password;
    private String userName = "";//用户账号
    private String trueNameType="";//实名认证类型
    private boolean hasTrueName=false;//更新是否有实名认证，true有，false为没有
    private boolean isAdult=false;//更新是否是成人，true为成人，false为非成人
    protected NoticeDatabase noticeStore;
    
    public LoginDialog(Context context, String account, String password){
        // account is also handed to the progress base together with the progress text.
        super(context, account, "正在登录...");
        this.context = context;
        this.account = account;
        this.password = password;
    }
    
    /**
     * Deletes the file at CacheConfig.cacheFilePath only when it exists as a regular file; a
     * directory or a missing path is left alone. Only the refusal branch calls it.
     */
    private void clearCacheFile() {
        File cacheFile = new File(CacheConfig.cacheFilePath);
        if(cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The login starts as soon as the dialog is created, with no delay and no way to cancel.
        Thread loginThread = new LoginThread(context, account, password);
        loginThread.start();
    }
    
    /**
     * Runs the network login off the UI thread; its result reaches the UI only through
     * resultHandler messages.
     */
    public class LoginThread extends Thread{
        private Context context;
        private String account;
        private String password;
        
        public LoginThread(Context context, String account, String password){
            this.account = account;
            this.password = password;
            this.context = context;
        }
        
        @Override
        public void run() {
            try {
            	//调用登陆接口
                ApiResult result = PlatformManager.getInstance().getUserService()
                        .login(account, password);
                //判断登陆是否成功
                int code = result.state.getInt("code");
                // Any key missing from state or data throws JSONException, which lands in the
                // outer catch and yields message 3.
                String msg = result.state.getString("msg");
                Logger.log("what:" + code);
                // Only code 1 counts as success.
                if (code == 1) {
                    //保存登陆相关信息
                	final SdkContext sdkContext = PlatformManager.getInstance()
                            .getSdkContext();
                    sdkContext.sid = result.data.getString("sid");
                    sdkContext.uid = result.data.getString("uid");
                    sdkContext.nickName = result.data.getString("nick_name");
                    String isBindMobile = result.data.getString("isBindMobile");
                    // isBindMobile is false only when isBindMobile is exactly "0"; any other value
                    // gives true.
                    sdkContext.isBindMobile = !TextUtils.equals(isBindMobile, "0");

                    LoginResult loginResult = new LoginResult();
                    loginResult.setUuid(result.data.getString("uid"));
                    loginResult.setNickname(result.data.getString("nick_name"));
                    loginResult.setUsername(result.data.getString("user_name"));
                    userName = result.data.getString("user_name");
                    loginResult.setSessionId(result.data.getString("sid"));
                    //获取实名类型并保存
                    loginResult.setTrueNameType(result.data.getString("trueNameType"));
                    trueNameType=result.data.getString("trueNameType");
                    // Password login saves an empty token and mobile, replacing any values left by
                    // a mobile auto-login.
                    AccountStore.saveValue(context, "token", "");
                	AccountStore.saveValue(context, "mobile", "");
                    hasTrueName = !TextUtils.isEmpty(result.data.getString("trueName")); // 判断是否已绑定实名
                	loginResult.setTrueName(!TextUtils.isEmpty(result.data.getString("trueName"))); // 判断是否已绑定实名
                	loginResult.setTrueNameSwitch(!"0".equals(result.data.getString("trueNameSwitch")));
                    loginResult.setOldUser(result.data.getInt("isOldUser") != 0); // 判断用户是新用户还是老用户
                    loginResult.setAdult(result.data.getInt("adult") != 0);
                    isAdult = result.data.getInt("adult") != 0;
                    int redBagStatus = result.data.getInt("redBagStatus");
                    loginResult.setRedBagStatus(redBagStatus);
                    // The activity fields are read only when redBagStatus is 1; unlike
                    // AutoLoginDialog, rule is stored with its quotes.
                    if(redBagStatus == 1){
                        loginResult.setActivityTime(result.data.getString("activityTime"));
                        loginResult.setBonus(result.data.getString("bonus"));
                        loginResult.setCode(result.data.getString("code"));
                        loginResult.setShareLink(result.data.getString("shareLink"));
                        loginResult.setRule(result.data.getString("rule"));
                        loginResult.setNewBonus(result.data.getString("newBonus"));
                        loginResult.setNewBackUp(result.data.getString("newBackUp"));
                        loginResult.setLevelBonus(result.data.getString("levelBonus"));
                        loginResult.setPayBonusStatus(result.data.getInt("payBonusStatus"));
                        loginResult.setIsBindMobile(result.data.getInt("isBindMobile"));
                        loginResult.setPayBonus(result.data.getString("payBonus"));
                        loginResult.setWithdraw(result.data.getInt("withdraw"));
                        loginResult.setQuota(result.data.getString("quota"));
                        loginResult.setActivityServer(result.data.getString("activityServer"));
                        loginResult.setActivityId(result.data.getString("activityId"));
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
                        // etime is compared with seconds since the epoch; etime 1000 against now
                        // 2000 marks the activity ended, while equal values do not.
                        JSONObject object = new JSONObject(result.data.getString("activityTime"));
                        long now = System.currentTimeMillis()/1000L;
                        if(object.getInt("etime") < now){
                            loginResult.setEnd(true);
                        }
                    }              
                    loginResult.setExtension(result.toString());
                    sdkContext.loginResult = loginResult;
                    // Failures in notice handling are caught here, so the login still succeeds.
                    try {
                    	if(	result.data.optJSONObject("noticeHtml")!=null){
                    		if(result.data.optJSONObject("noticeHtml").optJSONObject("0")!=null){
                    			 JSONObject noticeObject=result.data.optJSONObject("noticeHtml").optJSONObject("0");         		              		
                                 String content=noticeObject.getString("sContent");
                                 String noticeId=noticeObject.getString("sId");
                                 // The database opened here is closed by handleMessage on message
                                 // 1.
                                 noticeStore=NoticeDatabase.getInstance(context);
                                 noticeStore.open();
                                 Notice storedNotice = noticeStore.findById(noticeId);
                 				// A notice is inserted only when its sId is not stored yet, in place
                 				// of the stored one, so the store keeps one notice.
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

                    
                    // Saves the account and password into loginInfoList; the last entry then
                    // becomes loginInfo, which the tip check in handleMessage reads.
                    AccountStore.saveAccount(context,
                            sdkContext.loginInfoList, account, password);
                    if (!sdkContext.loginInfoList.isEmpty()) {
                        sdkContext.loginInfo = sdkContext.loginInfoList
                                .get(sdkContext.loginInfoList.size() - 1);
                    }
                    resultHandler.sendEmptyMessage(1);
                } else {
                	// A refusal without popupWindow throws here and is reported as message 3
                	// instead.
                	popupJson =result.data.getString("popupWindow");
                	errorMessage = msg;
                    resultHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "登录异常";
                resultHandler.sendEmptyMessage(3);
            }
            // Reached after every outcome, including the exception path, and called from the
            // worker thread.
            dismissProgress();
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        @TargetApi(11)
        public void handleMessage(Message msg) {
        	ControlUI.getInstance().hideLoading();
            //登陆是否成功界面显示
            SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
            if (msg.what == 1) {
                // 判断用户是否使用的是绑定手机号登陆
                if (sdkContext.loginInfo == null
                        || (!sdkContext.isBindMobile && sdkContext.loginInfo.isTip())) {
                	//显示登陆风险提示
                	ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.TIP);
                }
                //关闭数据库
                NoticeDatabase.getInstance(context).close();
                // Here the login callback goes out before the floating view is attached; context
                // must be an Activity for the casts below.
                PlatformManager.getInstance().notifyLogin(sdkContext.loginResult);

                // 在登陆成功回调中判断是否存在抢红包活动
                if(sdkContext.loginResult.getRedBagStatus() == 1){
                    FloatBall.getInstance().attachToActivity((Activity) context);
                } else {
                    FloatMenu.getInstance().attachToActivity((Activity) context);
                }

            // 登录失败的时候则展示失败界面并显示失败方便操作的popup
            } else if (msg.what == 2) {
                // The cache file is deleted only on a server refusal, not on the exception path.
                clearCacheFile();
                //回调用户登陆出错状态并显示登陆界面
                PlatformManager.getInstance().notifyResult(-2, errorMessage);
                ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.LOGIN);                
                JSONObject json = null;
                try {
    				// An empty or non-object popupJson throws, leaving json null, an empty title
    				// and no popup.
    				json = new JSONObject(popupJson);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			} 
                String title = json != null ? json.optString("title") : "";
                if(!TextUtils.isEmpty(title)){
                	ControlUI.getInstance().showPopup(title, errorMessage);
                }
            } else {
                // 用户其他登录失败的时候则展示登录界面。
                PlatformManager.getInstance().notifyResult(-2, errorMessage);
                ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.LOGIN);
            }
        }
    };
}
