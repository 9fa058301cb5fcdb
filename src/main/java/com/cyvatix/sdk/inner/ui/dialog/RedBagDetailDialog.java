/*
 * Lists the current user's withdrawal records in a popup. createView inflates the layout and, for
 * orientation 0, stretches the details block to its parent and fixes the empty text at 600 pixels
 * high. fillData requests sdk.activity.wdDetail through ActivityService and parses the wdList
 * string as a JSON array. It turns each entry into a SessionState and then binds the list to a
 * RedBagDetailsAdapter. The adapter is bound even when the request fails, and in that case it gets
 * an empty list.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.SessionState;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.ui.adapter.RedBagDetailsAdapter;
import com.cyvatix.sdk.inner.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagDetailDialog extends BasePopupDialog {
    private ImageView closeButton;
    private ListView listView;
    private TextView emptyText;
    private List<SessionState> items;
    private LinearLayout detailsLayout;
    private RedBagDetailsAdapter adapter;
    /**
     * Reassigned on each loop pass to a new SessionState, so every list entry is a distinct
     * object.
     */
    private SessionState item;
    private Context context;

    public RedBagDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void bindAdapter() {
        adapter = new RedBagDetailsAdapter(context, items);
        listView.setAdapter(adapter);

    }


    @Override
    public View createView() {

        View contentView = View.inflate(context, ResUtil.getLayoutId(context, "dialog_red_bag_detail"), null);

        closeButton = (ImageView) contentView.findViewById(ResUtil.getId(context, "iv_close"));
        listView = (ListView) contentView.findViewById(ResUtil.getId(context, "lv_red_bag_detail"));
        emptyText = (TextView) contentView.findViewById(ResUtil.getId(context, "textView"));
        detailsLayout = (LinearLayout) contentView.findViewById(ResUtil.getId(context, "ll_details"));
        // Both casts need the parents of these views in the layout to be LinearLayouts.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
        if (OrientationConfig.orientation == 0) {
            ll.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = 600;
            emptyText.setLayoutParams(lp);
            detailsLayout.setLayoutParams(ll);
        }
        return contentView;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public Object fillData() {
        // A fresh list on each fill, so showing again does not append to the earlier records.
        items = new ArrayList<>();
        ApiResult resultData = new ActivityService().requestWithService(PlatformManager.getInstance().getSdkContext().loginResult, "sdk.activity.wdDetail");
        Logger.debug("resultData redDetails:" + resultData);
        try {
            // Any other code hides neither view, so both the empty list and the empty text keep
            // their layout visibility.
            if (resultData.state.getInt("code") == 1) {
                String wdList = resultData.data.getString("wdList");
                // wdList arrives as a string that holds JSON and is parsed here.
                JSONArray jsonArray = new JSONArray(wdList);
                // Exactly one view is hidden: an empty array hides the list, and any other length
                // hides the empty text.
                if (jsonArray.length() == 0)
                    listView.setVisibility(View.GONE);
                else emptyText.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = new SessionState();
                    // A missing key, or an isAllow that is not numeric, throws JSONException and
                    // ends the loop. Entries added before that stay in items and are still bound.
                    JSONObject json = jsonArray.getJSONObject(i);
                    String withdrawMoney = json.getString("withdrawMoney");
                    String applyTime = json.getString("applyTime");
                    String msg = json.getString("msg");
                    int isAllow = json.getInt("isAllow");
                    // SessionState carries the withdrawal data under other names: token holds
                    // withdrawMoney, uid holds applyTime, loginType holds isAllow and channel
                    // holds msg. Code reading these items must follow that mapping.
                    item.setToken(withdrawMoney);
                    item.setUid(applyTime);
                    item.setLoginType(isAllow);
                    item.setChannel(msg);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the adapter is set even after a JSONException.
        bindAdapter();
        return true;
    }
}
