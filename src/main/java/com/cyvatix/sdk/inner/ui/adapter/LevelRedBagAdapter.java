/*
 * Shows reward rows with content text, the award text and a claim button whose look follows the
 * item's gain state. Of the four states, only state 2 gets a click listener. That listener calls
 * ActivityService.getReward inside onClick with the SDK context's extraData, the item's type and
 * its id. On code 1 it marks the item 1, moves it to the end of the list and refreshes; on any
 * other code it toasts the server's msg. Each of the four style helpers sets the icon, button
 * background, text colour and label.
 */
package com.cyvatix.sdk.inner.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.RewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LevelRedBagAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, and a successful claim reorders that
     * shared list.
     */
    private List<RewardItem> items = new ArrayList<>();

    public LevelRedBagAdapter(Context context, List<RewardItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Inflates a custom toast layout and shows it centred for the short duration; used only after
     * a successful claim.
     */
    private void showSuccessToast() {
        View v = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "toast_receive_success"), null);
        Toast toast = new Toast(context);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Context.getColor(int) needs API level 23, which the annotation declares. Every style helper
     * sets all four properties, so a recycled row keeps nothing from the style it had before.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyReceivedStyle(final LevelRedBagViewHolder viewHolder){
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "float_grey_d")));
        viewHolder.receiveButton.setText("已领取");
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg6"));
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_receive_icon"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyPendingStyle(final LevelRedBagViewHolder viewHolder){
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_icon"));
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg4"));
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "float_red")));
        viewHolder.receiveButton.setText("待完成");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyClaimStyle(final LevelRedBagViewHolder viewHolder){
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_icon"));
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg3"));
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "white")));
        viewHolder.receiveButton.setText("领取");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyExpiredStyle(final LevelRedBagViewHolder viewHolder){
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_icon"));
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg7"));
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "white")));
        viewHolder.receiveButton.setText("已过期");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the RewardItem, and getItemId also returns the
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LevelRedBagViewHolder viewHolder = null;

        Logger.debug("viewHolder:"+viewHolder);

        if (convertView == null) {
            // 创建一个ViewHolder，并缓存起来
            viewHolder = new LevelRedBagViewHolder();

            // 渲染item
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "item_level_red_bag"), null);
            viewHolder.amountView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_level_amount"));
            viewHolder.detailsView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_level_amount_details"));
            viewHolder.receiveButton = (Button) convertView.findViewById(ResUtil.getId(context, "btn_receive"));
            viewHolder.iconView = (ImageView) convertView.findViewById(ResUtil.getId(context, "iamge_icon"));

            // 将ViewHolder显式地设置在一个View中
            convertView.setTag(viewHolder);

        } else {
            // 直接获取ViewHolder的实例
            viewHolder = (LevelRedBagViewHolder) convertView.getTag();
        }

        // 渲染数据
        final RewardItem levelRedBag = items.get(position);

        // Kept final so the click listener sends the id and type of the item bound at this moment.
        final int rewardId = levelRedBag.getRewardId();
        final int rewardType = levelRedBag.getType();

        viewHolder.detailsView.setText(levelRedBag.getContent());
        // The amount text comes from getAward.
        viewHolder.amountView.setText(levelRedBag.getAward());
        // 渲染按钮
        int receiveState = levelRedBag.getGainState();
        // A recycled row drops the listener of the row it showed before.
        viewHolder.receiveButton.setOnClickListener(null);
        // 0=待完成；1=已领取；2=领取；3=已过期
        if (receiveState == 0) {
            // States 0, 1 and 3 only restyle the row. With no listener, their buttons do nothing
            // when tapped.
            this.applyPendingStyle(viewHolder);
        } else if (receiveState == 1) {
            this.applyReceivedStyle(viewHolder);
        } else if (receiveState == 3) {
            this.applyExpiredStyle(viewHolder);
        } else if (receiveState == 2){
            // State 2 is the only claimable state and the only one that gets a listener.
            this.applyClaimStyle(viewHolder);
            // 按钮事件
            viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 访问SDK服务器
                    ActivityService activityService = new ActivityService();
                    // The reward request's result is used directly in this handler. The request
                    // uses the current user's uid plus this row's reward type and id.
                    ApiResult resultData = activityService.getReward(PlatformManager.getInstance().getSdkContext().extraData,rewardType,rewardId);
                    // resultData.state is read as a JSON object with an integer "code" and a
                    // string "msg".
                    Logger.debug("getReward resultData:"+resultData);
                    try {
                        // Code 1 means success. A JSONException, such as a missing key, is only
                        // printed, so no toast appears and the item is unchanged.
                        if(resultData.state.getInt("code")== 1){
                            showSuccessToast();
                            // 礼金领取成功，标记为已领取
                            levelRedBag.setGainState(1);

                            // position is an int, so remove(int) drops by index. Example: with [A,
                            // B, C], claiming B at position 1 gives [A, C], then add gives [A, C,
                            // B], and B now shows the received style at position 2.
                            items.remove(position);
                            items.add(levelRedBag);

                            // Refreshing re-binds every visible row, so the moved item loses its
                            // listener and shows the received style.
                            LevelRedBagAdapter.this.notifyDataSetChanged();
                        } else {
                            // Any non-1 code leaves the item and list unchanged and shows the
                            // server's message.
                            Toast.makeText(context, resultData.state.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Holds the four views found once per inflated row, kept in the row's tag.
     */
    static class LevelRedBagViewHolder {
        private TextView amountView;
        private TextView detailsView;
        private Button receiveButton;
        private ImageView iconView;
    }
}
