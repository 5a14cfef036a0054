/*
 * Shows used coupons grouped by date, with each child row displaying the coupon name, a type label
 * and the use count. Children are not selectable.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Quan;

import java.util.List;

/**
 * 优惠券统计 按日期展示使用的优惠券 适配器
 */
public class YouHuiQuanTongJiAdapter extends GroupListAdapter<Quan> {

    public YouHuiQuanTongJiAdapter(List<String> dateList, List<List<Quan>> quanList) {
        super(dateList, quanList, false);
    }

    /**
     * Caches the three text views of a child row.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_count;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and lookup happen only for new rows; recycled rows reuse the tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_youhuiquan_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tongji_youhuiquan_elv_item_layout_tv_name);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tongji_youhuiquan_elv_item_layout_tv_type);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tongji_youhuiquan_elv_item_layout_tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Quan quan = children.get(groupPosition).get(childPosition);
        holder.tv_name.setText(quan.getName());
        // The literal comes first so a null type_id skips both checks without an exception. Type
        // "1" shows "抵用券", type "2" shows "兑换券", and any other value, such as "3", is shown as is.
        if ("1".equals(quan.getType_id())) {
            holder.tv_type.setText("抵用券");
        } else if ("2".equals(quan.getType_id())) {
            holder.tv_type.setText("兑换券");
        } else {
            holder.tv_type.setText(quan.getType_id());
        }
        // The use count is displayed exactly as getUse_count returns it.
        holder.tv_count.setText(quan.getUse_count());
        return convertView;
    }
}
