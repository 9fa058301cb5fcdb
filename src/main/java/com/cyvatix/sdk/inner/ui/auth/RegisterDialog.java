/*
 * Registers an account and password on a worker thread once the progress dialog is created, and
 * passes the outcome to resultHandler as message 1 (registered), 2 (refused) or 3 (exception).
 * handleMessage marks the session as a guest and shows the registered page, or returns to the
 * register page with a -2 result and an optional popup.
 */
package com.cyvatix.sdk.inner.ui.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.storage.CacheConfig;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.RegisterService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示注册成功，注册失败提示对话框
 *
 */
public class RegisterDialog extends ProgressDialogBase {
	private String errorMessage = "";
	private String popupJson = "";
    private Context context;
    private String account;
    private String password;

    public RegisterDialog(Context context, String account, String password) {
        super(context, account, "正在注册...");
        this.context = context;
        this.account = account;
        this.password = password;
    }
    
    private void clearCacheFile() {
        File cacheFile = new File(CacheConfig.cacheFilePath);
        if(cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
    }
    
    /**
     * Each call starts a new thread; onCreate makes one call.
     */
    public void startRegister(Context context, String userName, String password) {
        Thread registerThread = new RegisterThread(context, userName, password);
        registerThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startRegister(context, account, password);
    }

    public class RegisterThread extends Thread {
        private Context context;
        private String account;
        private String password;

        public RegisterThread(Context context, String account, String password) {
            this.account = account;
            this.password = password;
            this.context = context;
        }

        @Override
		public void run() {
		    try {
		    	//调用注册接口
		        ApiResult result = new RegisterService().register(
		                RegisterDialog.this.account, RegisterDialog.this.password);
		        Logger.log("reg result:" + result.toString());
		        //判断注册是否成功
		        int code = result.state.getInt("code");
		        // errorMessage takes the server msg before the code check, so both success and
		        // refusal carry it; an exception before this line leaves it empty for message 3.
		        errorMessage = result.state.getString("msg");
		        if (code == 1) {
		            // A successful registration clears sid.
		            PlatformManager.getInstance().getSdkContext().sid =null;
		            //已注册成功
		            resultHandler.sendEmptyMessage(1);
		        } else {
		        	// Without popupWindow this throws, and the refusal becomes message 3.
		        	popupJson =result.data.getString("popupWindow");
		            resultHandler.sendEmptyMessage(2);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		        resultHandler.sendEmptyMessage(3);
		    }
		    // Dismissed after every outcome, from the worker thread.
		    dismissProgress();
		}
    }

	private Handler resultHandler = new Handler() {
		@Override
		@TargetApi(11)
		public void handleMessage(Message msg) {
			ControlUI.getInstance().hideLoading();
			//显示注册成功界面
			SdkContext sdkContext = PlatformManager.getInstance().getSdkContext();
			if (msg.what == 1) {
				// A newly registered session is marked as guest before showRegistered receives the
				// account and password.
				sdkContext.isGuest = true;
				ControlUI.getInstance().showRegistered(account, password);
			//显示注册失败界面
			} else if (msg.what == 2) {
				clearCacheFile();
				// On refusal, the entered account and password are kept in registerAccount and
				// registerPassword before the register page is shown again.
				sdkContext.registerAccount = account;
				sdkContext.registerPassword = password;
				ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.REG);
				PlatformManager.getInstance().notifyResult(-2, errorMessage);
                JSONObject json = null;
                try {
    				json = new JSONObject(popupJson);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			} 
                // Empty or malformed popupJson leaves json null, an empty title and no popup.
                String title = json != null ? json.optString("title") : "";
                if(!TextUtils.isEmpty(title)){
                	ControlUI.getInstance().showPopup(title, errorMessage);
                }
			//显示注册界面
			} else {
				// Message 3 reports -2 with whatever errorMessage holds, either the server msg or
				// empty.
				ControlUI.getInstance().showPage(context, ControlUI.LOGIN_TYPE.REG);
				PlatformManager.getInstance().notifyResult(-2,errorMessage);
			}
		}
	};
}
