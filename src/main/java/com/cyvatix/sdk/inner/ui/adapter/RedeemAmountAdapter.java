/*
 * Lists redeemable amounts, each row showing an integer amount with a "元" suffix and a selected or
 * unselected icon. Both values are read from SessionState items: getOrientation gives the amount
 * and isDebug the selection. The adapter handles no clicks, so any change to an item's selection
 * appears only after notifyDataSetChanged rebinds the rows.
 */
package com.cyvatix.sdk.inner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.session.SessionState;

import java.util.List;

public class RedeemAmountAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from the constructor and must not be null, since getCount calls size() on
     * it.
     */
    private List<SessionState> items;

    public RedeemAmountAdapter(List<SessionState> items, Context context, Button applyButton) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the item; getItemId returns the position too.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class RedeemAmountViewHolder {
        private TextView amountView;
        private ImageView selectIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedeemAmountViewHolder viewHolder = null;
        if (convertView == null) {
            // 创建一个ViewHolder，并缓存起来
            viewHolder = new RedeemAmountViewHolder();

            // 渲染item
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "item_redeem_amount"), null);
            viewHolder.amountView = (TextView) convertView.findViewById(ResUtil.getId(context, "tv_amount"));
            viewHolder.selectIcon = (ImageView) convertView.findViewById(ResUtil.getId(context, "iv_select"));

            // 将ViewHolder显式地设置在一个View中
            convertView.setTag(viewHolder);

        } else {
            // 通过ViewHolder找到内部的控件
            viewHolder = (RedeemAmountViewHolder) convertView.getTag();
        }

        // 渲染数据
        SessionState sessionState = items.get(position);
        // The amount is shown as an integer plus the suffix, e.g. 50 becomes "50元".
        int amount = sessionState.getOrientation();
        boolean isSelect = sessionState.isDebug();
        viewHolder.amountView.setText(amount+"元");
        // Both branches set the image, so a recycled row never keeps the previous row's selection
        // icon.
        if(isSelect) {
            viewHolder.selectIcon.setImageResource(ResUtil.getDrawableId(context, "icon_select"));
        } else {
            viewHolder.selectIcon.setImageResource(ResUtil.getDrawableId(context, "icon_select_no"));
        }

        return convertView;
    }
}
