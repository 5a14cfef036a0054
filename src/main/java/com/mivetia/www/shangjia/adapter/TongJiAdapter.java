package com.mivetia.www.shangjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

import java.util.List;

/**
 * 统计 按分店展示员工 适配器
 */
public class TongJiAdapter extends BaseExpandableListAdapter {

    private List<String> subBranchList;
    private List<List<Staff>> staffLists;
    private LayoutInflater inflater;

    public TongJiAdapter(Context context, List<String> subBranchList, List<List<Staff>> staffLists) {
        this.subBranchList = subBranchList;
        this.staffLists = staffLists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return subBranchList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 店长查看时分店下可能没有员工
        if (groupPosition >= staffLists.size()) {
            return 0;
        }
        return staffLists.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subBranchList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return staffLists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.tongji_elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.tongji_elv_group_layout_tv_name);
        tv.setText(subBranchList.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.tongji_elv_group_layout_iv_jiantou);
        if (isExpanded) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_number;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tongji_elv_item_layout_tv_name);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tongji_elv_item_layout_tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Staff staff = staffLists.get(groupPosition).get(childPosition);
        holder.tv_name.setText(staff.getName());
        holder.tv_number.setText(staff.getNumber());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
