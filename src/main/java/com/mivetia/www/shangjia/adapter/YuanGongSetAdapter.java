/*
 * Lists employees under branch headings, with each child row showing name, number and a rank
 * label. Children are clickable.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

import java.util.List;

/**
 * 员工设置 按分店展示员工 适配器
 */
public class YuanGongSetAdapter extends GroupListAdapter<Staff> {

    public YuanGongSetAdapter(List<String> subBranchList, List<List<Staff>> staffLists) {
        super(subBranchList, staffLists, true);
    }

    /**
     * Holds a row's three text views for reuse through the view tag.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_number;
        TextView tv_level;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when nothing can be recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.yuangong_set_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.yuangong_set_elv_item_layout_tv_name);
            holder.tv_number = (TextView) convertView.findViewById(R.id.yuangong_set_elv_item_layout_tv_number);
            holder.tv_level = (TextView) convertView.findViewById(R.id.yuangong_set_elv_item_layout_tv_level);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Staff staff = children.get(groupPosition).get(childPosition);
        holder.tv_name.setText(staff.getName());
        holder.tv_number.setText(staff.getNumber());
        // Level "0" shows "老板" and "1" shows "店长". Any other value, including null or "2", falls
        // through to "员工". The literal comes first so a null level does not throw.
        if ("0".equals(staff.getLevel())) {
            holder.tv_level.setText("老板");
        } else if ("1".equals(staff.getLevel())) {
            holder.tv_level.setText("店长");
        } else {
            holder.tv_level.setText("员工");
        }
        return convertView;
    }
}
