/*
 * Shows gift packages in a list, one row per gift with its name and a button that opens a
 * GiftDialog for that gift. Rows are recycled through a holder kept as the view's tag. addGifts
 * appends to the list given to the constructor, then starts a short thread whose only job is to
 * send message 1 to the handler, which calls notifyDataSetChanged on the thread the handler is
 * bound to.
 */
package com.cyvatix.sdk.inner.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.session.GiftInfo;
import com.cyvatix.sdk.inner.ui.dialog.GiftDialog;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private GiftDialog dialog;
    /**
     * The constructor replaces this list with the caller's own list, so addGifts adds to that same
     * list object.
     */
    private List<GiftInfo> gifts = new ArrayList<>();

    public GiftAdapter(Context context, List<GiftInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * adapter; message 1 is the only signal it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * A null argument adds nothing, but a refresh is still triggered.
     */
    public void addGifts(List<GiftInfo> gifts) {
        // 增加礼包
        if(gifts != null) {
            this.gifts.addAll(gifts);
        }

        // 通过Handler通知列表刷新
        new RefreshThread().start();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the GiftInfo, so callers must index the list themselves;
        // getItemId likewise returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder = null;
        if (convertView == null) {
            holder = new GiftViewHolder();
            // 渲染item
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "item_gift"), null);
            holder.titleView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_gift_name"));
            holder.actionButton = (Button) convertView.findViewById(ResUtil.getId(context, "btn_gift_receive"));
            // 将ViewHolder显式地设置在一个View中
            convertView.setTag(holder);
        } else {
            // 直接获取ViewHolder的实例
            holder = (GiftViewHolder) convertView.getTag();
        }
        // 渲染数据
        final GiftInfo giftInfo = gifts.get(position);
        String title = giftInfo.getGiftName();
        // 渲染按钮
        holder.titleView.setText(title);

        // 点击
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog for the gift captured at bind time; the field
                // keeps only the most recent one.
                dialog = new GiftDialog(context,giftInfo);
                dialog.show();
            }
        });

        return convertView;
    }

    static class GiftViewHolder {
        private TextView titleView;
        private Button actionButton;
    }

    /**
     * Only forwards the refresh to the handler, so notifyDataSetChanged runs on the handler's
     * thread.
     */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            handler.sendEmptyMessage(1);
        }
    }
}
