/*
 * Shows a share dialog: the share link from the shared login result, plus a QR code built from its
 * code value. fillData sets the link text and, when a code exists, builds the bitmap on a new
 * thread. That thread posts the bitmap to handler with what 200, because only the view's own
 * thread may call setImageBitmap. The copy button puts the displayed link text on the system
 * clipboard.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.platform.PlatformManager;

/**
 * 分享游戏弹窗
 */
public class ShareGameDialog extends BasePopupDialog implements View.OnClickListener {

    private Context mContext;
    // 弹窗的关闭叉号
    private ImageView mClosePopupBtn;
    //分享二维码
    private ImageView mShareCodeImg;

    //复制按钮
    private Button mCopyBtn;
    //游戏地址
    private TextView mGameUrlText;
    //扫一扫
    private TextView mScanText;

    private LoginResult loginResult;

    public ShareGameDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createView() {
        View view = View.inflate(mContext, ResUtil.getLayoutId(mContext, "dialog_share_game"), null);
        mClosePopupBtn = (ImageView) view.findViewById(ResUtil.getId(mContext, "iv_close"));

        mShareCodeImg = (ImageView) view.findViewById(ResUtil.getId(mContext, "iv_share_code"));
        mCopyBtn = (Button) view.findViewById(ResUtil.getId(mContext, "btn_wechat_bind_num"));
        mGameUrlText = (TextView) view.findViewById(ResUtil.getId(mContext, "tv_game_url"));
        mScanText = (TextView) view.findViewById(ResUtil.getId(mContext, "tv_scan"));

        //给按钮注册事件
        mCopyBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public View getCloseView() {
        return mClosePopupBtn;
    }

    @Override
    public Object fillData() {
        loginResult = PlatformManager.getInstance().getSdkContext().loginResult;
        String shareLink = loginResult.getShareLink();
        // Concatenating with "" turns a null link into the text "null" instead of passing null to
        // setText.
        mGameUrlText.setText(shareLink + "");
        // 分享信息二维码
        final String code = loginResult.getCode();
        // A null or empty code hides both the QR image and the scan label, and no thread is
        // started.
        if (code == null || code.equals("")) {
            //隐藏二维码容器
            mShareCodeImg.setVisibility(View.GONE);
            mScanText.setVisibility(View.GONE);
        } else {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // QR generation runs off the UI thread; only the resulting bitmap crosses back
                    // through handler.
                    Bitmap bitmap = ResUtil.createQrCode(code);
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }).start();
        }

        return true;
    }

    /**
     * Built at field initialisation, so it delivers on the looper of the thread that constructs
     * the dialog. Only what 200 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mShareCodeImg.setImageBitmap(bitmap);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mClosePopupBtn) {
            dismissDialog();
        } else if (v == mCopyBtn) {
            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the link text view currently shows, under the clip label "simple
            // text".
            clip.setPrimaryClip(ClipData.newPlainText("simple text", mGameUrlText.getText()));
            ResUtil.showToast(mContext, "复制成功");
        }

    }
}
