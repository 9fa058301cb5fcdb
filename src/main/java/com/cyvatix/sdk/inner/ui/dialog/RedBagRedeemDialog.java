/*
 * Dialog where the user picks a red-packet amount and redeems it. fillData parses the quota JSON
 * array from the shared login result into SessionState items: orientation holds an amount, and the
 * debug flag marks the selected item for RedeemAmountAdapter. loadQuota uses the grid and redeem
 * button found by createView, so createView must run before fillData. Tapping an item records
 * redbagAmount. The redeem button checks that amount against the balance held in the SessionState
 * singleton and against the role-selected flag, then calls the service, stores the new balance and
 * asks MyFragment to refresh. Dismissing clears the selection.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.session.SessionState;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.ui.adapter.RedeemAmountAdapter;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 红包兑换弹窗
 */
public class RedBagRedeemDialog extends BasePopupDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    // 弹窗的关闭叉号
    private ImageView mClosePopupBtn;
    private TextView mTipsText;
    private GridView mGridView;

    //兑换按钮
    private Button mRedeemBtn;

    //红包兑换金额项
    private List<SessionState> mAmountList;
    //红包兑换金额项适配器
    private RedeemAmountAdapter mItemAdapter;

    /**
     * Reassigned for each quota entry, so after loadQuota it points to the last item in the list.
     */
    private SessionState mSessionState;
    //选择的红包金额
    private int redbagAmount = 0;

    public RedBagRedeemDialog(Context context) {
        super(context);
        mContext = context;

    }

    /**
     * Example: a quota of "[10,20,50]" builds three unselected items with amounts 10, 20 and 50. A
     * non-numeric entry becomes 0 through optInt. Invalid JSON is caught and leaves the list
     * empty, but the adapter is still attached.
     */
    private void loadQuota() {
        mAmountList = new ArrayList<>();
        String quota = PlatformManager.getInstance().getSdkContext().loginResult.getQuota();
        Logger.debug("quota:" + quota);
        try {
            JSONArray quotaArray = new JSONArray(quota);
            for (int i = 0; i < quotaArray.length(); i++) {
                mSessionState = new SessionState();
                int amount = quotaArray.optInt(i);
                Logger.debug("amount:" + amount);
                mSessionState.setOrientation(amount);
                mSessionState.setDebug(false);
                mAmountList.add(mSessionState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is also given the redeem button.
        mItemAdapter = new RedeemAmountAdapter(mAmountList, mContext, mRedeemBtn);
        mGridView.setAdapter(mItemAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public View createView() {
        View view = View.inflate(mContext, ResUtil.getLayoutId(mContext, "dialog_red_bag_redeem"), null);
        mClosePopupBtn = (ImageView) view.findViewById(ResUtil.getId(mContext, "iv_close"));

        mTipsText = (TextView) findView(view, "tv_tips");
        mGridView = (GridView) findView(view, "gv_red_bag_redeem");
        mRedeemBtn = (Button) findView(view, "btn_redeem");

        mRedeemBtn.setOnClickListener(this);

        // The daily limit in the tip comes from the login result's withdraw count.
        String tips = "我们将在3个工作日内将您兑换的红包发放到您绑定的微信中，没有实名开通微信支付的用户将无法领取。每次兑换金额不能超过100元，每天不能超过" + PlatformManager.getInstance().getSdkContext().loginResult.getWithdraw() + "次。";

        String html = "<font color=\"#FE5722\">温馨提示：</font><font color=\"#666666\">" + tips + "</font>";

        mTipsText.setText(Html.fromHtml(html));
        return view;
    }

    protected View findView(View parent, String name) {
        return parent.findViewById(ResUtil.getId(mContext, name));
    }

    @Override
    public View getCloseView() {
        return mClosePopupBtn;
    }

    @Override
    public Object fillData() {
        loadQuota();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mClosePopupBtn) {
            dismissDialog();
        } else if (v == mRedeemBtn) {
            // The balance lives on the SessionState singleton, not on the list items, which only
            // carry amounts.
            float balance = SessionState.getInstance().getDensity();
            // Checks run in order: a selection, then enough balance (a balance of 15 with 20
            // selected is refused), then the loginRequested flag.
            if (redbagAmount == 0) {
                ResUtil.showToast(mContext, "请选择兑换金额");
            } else if (balance < redbagAmount) {
                ResUtil.showToast(mContext, "未达到提现要求");
            } else if (!PlatformManager.getInstance().getSdkContext().loginRequested) {
                ResUtil.showToast(mContext, "请选择角色后进行兑换操作");
            } else {
                ActivityService activityService = new ActivityService();
                // The redeem request runs synchronously inside the click handler, with the shared
                // extraData and the chosen amount.
                ApiResult apiResult = activityService.redeemRedBag(PlatformManager.getInstance().getSdkContext().extraData, redbagAmount);

                int what = 0;
                Logger.debug("what:" + what);
                try {
                    int code = apiResult.state.getInt("code");
                    String msg = apiResult.state.getString("msg");
                    if (code == 1) {
                        // The server's remaining balance replaces the singleton's value before
                        // MyFragment is told, with message 3, to refresh.
                        float redBagOver = (float) apiResult.data.getDouble("redBagOver");
                        SessionState.getInstance().setDensity(redBagOver);
                        ResUtil.showToast(mContext, "兑换成功");
                        MyFragment.refreshHandler.sendEmptyMessage(3);
                        dismissDialog();
                    } else {
                        ResUtil.showToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the chosen amount, so the next showing needs a fresh selection before redeeming.
        redbagAmount = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //改变点击的item状态
        for (SessionState sessionState : mAmountList) {
            sessionState.setDebug(false);
        }
        mAmountList.get(position).setDebug(true);
        mItemAdapter.notifyDataSetChanged();
        redbagAmount = mAmountList.get(position).getOrientation();
    }
}
