/*
 * Binds MoreItemModel entries to item_lv_more rows in the side menu, reusing a ViewHolder kept in
 * each view's tag. Each bind sets the left icon, the right icon, the key text and the value text,
 * and resets every colour and visibility, because recycled views still hold the previous row's
 * state.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ResValue;
import com.base.util.ResValueHelper;
import com.zalsabex.wanghuimeeting.model.MoreItemModel;
import com.wh2007.whmeeting.R;

import java.util.List;

/**
 * @Description 侧边栏列表Adapter
 */
public class MoreListAdapter extends BaseListAdapter {

    /**
     * 列表Item视图类
     */
    private static class ViewHolder {
        TextView tvKey;
        TextView tvValue;
        ImageView ivIcon;
        ImageView ivRightIcon;
    }

    public MoreListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates with no parent, so the layout's root layout parameters are not applied.
            convertView = mInflater.inflate(R.layout.item_lv_more, null);
            viewHolder.tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.ivRightIcon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置列表项新示内容
        MoreItemModel itemModel = (MoreItemModel) mList.get(position);
        // ICON
        if (itemModel.getIconId() != 0) {
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivIcon.setImageResource(itemModel.getIconId());
        } else {
            viewHolder.ivIcon.setVisibility(View.INVISIBLE);
        }
        // RightICON
        if (itemModel.getRightIconId() > 0) {
            viewHolder.ivRightIcon.setVisibility(View.VISIBLE);
            viewHolder.ivRightIcon.setImageResource(itemModel.getRightIconId());
        } else if (itemModel.getRightIconId() == 0) {
            viewHolder.ivRightIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivRightIcon.setVisibility(View.GONE);
        }
        // Key
        viewHolder.tvKey.setTextColor(Color.parseColor("#666666"));
        viewHolder.tvKey.setText(itemModel.getKey());

        // 默认样式
        if (itemModel.getKey().equals(ResValueHelper.getMeetingModeName())) {
            viewHolder.tvKey.setTextColor(Color.parseColor("#999999"));
        }

        // Value
        viewHolder.tvValue.setTextColor(Color.parseColor("#999999"));
        // A nonzero getTextColorID turns on the off-state check: a value equal to the
        // act_more_common_off string ends in the accent colour, anything else in the default
        // colour.
        if (itemModel.getTextColorID() != 0) {
            viewHolder.tvValue.setTextColor(itemModel.getTextColorID());
            if (itemModel.getValue().equals(ResValue.getString(com.R.string.act_more_common_off))) {
                viewHolder.tvValue.setTextColor(Color.parseColor("#FF8B31"));
            } else {
                viewHolder.tvValue.setTextColor(Color.parseColor("#999999"));
            }

        }

        viewHolder.tvValue.setText(itemModel.getValue());

        return convertView;
    }

}
