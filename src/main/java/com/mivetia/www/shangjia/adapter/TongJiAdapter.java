/*
 * Lists staff under branch headings, with each child row showing the employee's name and number.
 * Children are clickable.
 */
package com.mivetia.www.shangjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

import java.util.List;

/**
 * 统计 按分店展示员工 适配器
 */
public class TongJiAdapter extends GroupListAdapter<Staff> {

    public TongJiAdapter(Context context, List<String> subBranchList, List<List<Staff>> staffLists) {
        super(subBranchList, staffLists, true);
        // This replaces the inherited application-context inflater, so child rows inflate with the
        // supplied context.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the name and number views for reuse through the row tag.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_number;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for new rows; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tongji_elv_item_layout_tv_name);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tongji_elv_item_layout_tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // groupPosition selects the branch's staff list and childPosition selects the employee
        // within it.
        Staff staff = children.get(groupPosition).get(childPosition);
        holder.tv_name.setText(staff.getName());
        holder.tv_number.setText(staff.getNumber());
        return convertView;
    }
}
