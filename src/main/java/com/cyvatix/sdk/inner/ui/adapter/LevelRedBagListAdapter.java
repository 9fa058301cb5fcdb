/*
 * Binds reward items to claim rows whose button look and clickability follow the item's gain
 * state. State 0 is pending, 1 received, 2 claimable and 3 expired. Values outside 0–3 match no
 * branch, so the button keeps the look it had and has no listener. A tap on a claimable row asks
 * ActivityService for the reward. Success flips the item to received and moves it to the end of
 * the shared list before refreshing; failure toasts the server message.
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

/**
 * Same row layout and claim flow as LevelRedBagAdapter, but the amount comes from getPayAward().
 */
public class LevelRedBagListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the caller's list in the constructor; a successful claim removes and re-adds
     * entries in that list.
     */
    private List<RewardItem> items = new ArrayList<>();

    public LevelRedBagListAdapter(Context context, List<RewardItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A centred, short custom toast built from its own layout, shown only after a successful
     * claim.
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
     * Context.getColor(int) exists from API level 23, as the annotation declares. Each helper sets
     * icon, background, text colour and label, so no property is left from an earlier style on a
     * recycled row.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyReceivedStyle(final LevelRedBagListViewHolder viewHolder){
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "float_grey_d")));
        viewHolder.receiveButton.setText("已领取");
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg6"));
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_receive_icon"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyPendingStyle(final LevelRedBagListViewHolder viewHolder){
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_icon"));
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg4"));
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "float_red")));
        viewHolder.receiveButton.setText("待完成");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyClaimStyle(final LevelRedBagListViewHolder viewHolder){
        viewHolder.iconView.setImageResource(ResUtil.getDrawableId(context, "red_bag_icon"));
        viewHolder.receiveButton.setBackgroundResource(ResUtil.getDrawableId(context, "com_hg6kw_float_button_bg3"));
        viewHolder.receiveButton.setTextColor(context.getColor(ResUtil.getColorId(context, "white")));
        viewHolder.receiveButton.setText("领取");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyExpiredStyle(final LevelRedBagListViewHolder viewHolder){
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
        // The boxed position is returned here instead of the RewardItem; getItemId returns the
        // position too.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LevelRedBagListViewHolder viewHolder = null;
        if (convertView == null) {
            // 创建一个ViewHolder，并缓存起来
            viewHolder = new LevelRedBagListViewHolder();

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
            viewHolder = (LevelRedBagListViewHolder) convertView.getTag();
        }

        // 渲染数据
        final RewardItem levelRedBag = items.get(position);
        viewHolder.detailsView.setText(levelRedBag.getContent());
        // The amount text comes from getPayAward.
        viewHolder.amountView.setText(levelRedBag.getPayAward());
        // 渲染按钮
        int receiveState = levelRedBag.getGainState();

        // Final copies let the listener send this binding's id and type even if the row is later
        // recycled.
        final int rewardId = levelRedBag.getRewardId();
        final int rewardType = levelRedBag.getType();
        // A recycled row drops the listener of the row it showed before.
        viewHolder.receiveButton.setOnClickListener(null);
        // 0=待完成；1=已领取；2=领取；3=已过期
        if (receiveState == 0) {
            // Pending, received and expired rows only change style; their buttons have no listener
            // and ignore taps.
            this.applyPendingStyle(viewHolder);
        } else if (receiveState == 1) {
            this.applyReceivedStyle(viewHolder);
        } else if (receiveState == 3) {
            this.applyExpiredStyle(viewHolder);
        } else if (receiveState == 2){
            // Only state 2 is claimable, so only here is a listener attached.
            this.applyClaimStyle(viewHolder);
            //按钮事件
            viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //访问SDK服务器
                    ActivityService activityService = new ActivityService();
                    // The result of the reward request for the current user's uid, reward type
                    // and reward id is read directly here.
                    ApiResult resultData = activityService.getReward(PlatformManager.getInstance().getSdkContext().extraData,rewardType,rewardId);
                    // The response's state object must hold an integer "code" and, on failure, a
                    // string "msg".
                    Logger.debug("getReward resultData:"+resultData);
                    try {
                        // Only code 1 counts as success. If either key is missing, the
                        // JSONException is printed and nothing else happens.
                        if(resultData.state.getInt("code")== 1){
                            showSuccessToast();
                            // 礼金领取成功，标记为已领取
                            levelRedBag.setGainState(1);

                            // Index-based removal uses the position captured at bind time.
                            // Example: [A, B, C] with B claimed at position 1 becomes [A, C], then
                            // [A, C, B], so claimed items collect at the bottom.
                            items.remove(position);
                            items.add(levelRedBag);

                            // Rebinding redraws the moved item with the received style and no
                            // listener.
                            LevelRedBagListAdapter.this.notifyDataSetChanged();
                        }else{
                            // On failure the list is left as is and the server's msg is toasted.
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
     * Caches the row's four views in the tag so findViewById runs once per inflated row.
     */
    static class LevelRedBagListViewHolder {
        private TextView amountView;
        private TextView detailsView;
        private Button receiveButton;
        private ImageView iconView;
    }
}
