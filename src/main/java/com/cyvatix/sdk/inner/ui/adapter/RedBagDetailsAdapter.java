/*
 * Renders a history of red-bag entries held as SessionState objects. The token is shown with a "+"
 * prefix as the amount, the uid text fills the time field, and getLoginType picks the review
 * status. Failed entries get a visible fail icon; the icon and the status text both open a
 * FailDialog with the getChannel text. Both listeners on every row share one lastClickTime field,
 * so the throttle applies across the whole adapter.
 */
package com.cyvatix.sdk.inner.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.session.SessionState;
import com.cyvatix.sdk.inner.ui.dialog.FailDialog;

import java.util.ArrayList;
import java.util.List;

public class RedBagDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<SessionState> items = new ArrayList<>();

    public RedBagDetailsAdapter(Context context, List<SessionState> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The boxed position is returned rather than the SessionState; getItemId also returns the
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class RedBagDetailsViewHolder {
        private TextView receiveTimeView;
        private TextView receiveNumView;
        private TextView stateView;
        private ImageView failIcon;
    }

    /**
     * Whole seconds since the epoch, starting at 0, so the first click always passes. It is
     * updated on every click, even a blocked one.
     */
    private int lastClickTime;


    /**
     * Context.getColor(int) needs API level 23, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RedBagDetailsViewHolder viewHolder = null;
        if (convertView == null) {
            // 创建一个ViewHolder，并缓存起来
            viewHolder = new RedBagDetailsViewHolder();

            // 渲染item
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "item_red_bag_details"), null);
            viewHolder.receiveTimeView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_receive_time"));
            viewHolder.receiveNumView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_receive_num"));
            viewHolder.stateView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_red_bag_state"));
            viewHolder.failIcon = (ImageView) convertView.findViewById(ResUtil.getId(context, "iv_fail"));

            // 将ViewHolder显式地设置在一个View中
            convertView.setTag(viewHolder);

        } else {
            // 通过ViewHolder找到内部的控件
            viewHolder = (RedBagDetailsViewHolder) convertView.getTag();
        }

        // 渲染数据
        final SessionState sessionState = items.get(position);
        // String concatenation turns a null token into "+null".
        viewHolder.receiveNumView.setText("+"+sessionState.getToken());
        viewHolder.receiveTimeView.setText(sessionState.getUid());

        // Values 0, 3 and 4 all show in review, 1 shows success and 2 shows failure. Any other
        // value matches no branch, so the row keeps the text and icon it last showed.
        int reviewState = sessionState.getLoginType();
        // A recycled row drops the state text's listener of the row it showed before.
        viewHolder.stateView.setOnClickListener(null);
        // 状态：0=待审批；1=审批通过；2=审批不通过
        if(reviewState == 0 || reviewState == 3 || reviewState == 4) { //审核中
            // A GONE view takes no clicks, so any fail-icon listener left from an earlier bind
            // cannot fire.
            viewHolder.failIcon.setVisibility(View.GONE);
            viewHolder.stateView.setText("审核中");
            viewHolder.stateView.setTextColor(context.getColor(ResUtil.getColorId(context, "float_blue")));
        } else if(reviewState == 1) { //成功
            viewHolder.failIcon.setVisibility(View.GONE);
            viewHolder.stateView.setText("成功");
            viewHolder.stateView.setTextColor(context.getColor(ResUtil.getColorId(context, "float_grey_9")));
        } else if(reviewState == 2) { //失败
            // Captured final so both listeners show this entry's message.
            final String message = sessionState.getChannel();
            viewHolder.failIcon.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("失败");
            viewHolder.stateView.setTextColor(context.getColor(ResUtil.getColorId(context, "float_red_f")));
            viewHolder.failIcon.setImageResource(ResUtil.getDrawableId(context, "icon_fail"));
            viewHolder.failIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Compared in whole seconds. Example: clicks at 100.2 s and 100.9 s both give
                    // 100, so the second is blocked; a click at 101.0 s gives 101 − 100 = 1 and
                    // opens the dialog.
                    int now = (int) (System.currentTimeMillis() / 1000L);
                    // 防止过快点击
                    if (now - lastClickTime >= 1) {
                        new FailDialog(context, message).show();
                    }
                    lastClickTime = now;
                }
            });
            viewHolder.stateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int now = (int) (System.currentTimeMillis() / 1000L);
                    // 防止过快点击
                    if (now - lastClickTime >= 1) {
                        new FailDialog(context, message).show();
                    }
                    // Updated after the check, so repeated taps within one second keep blocking.
                    lastClickTime = now;
                }
            });
        }

        return convertView;
    }
}
