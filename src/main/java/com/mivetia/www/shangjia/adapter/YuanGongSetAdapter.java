package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

import java.util.List;

/**
 * 员工设置 按分店展示员工 适配器
 */
public class YuanGongSetAdapter extends BaseExpandableListAdapter {

    private List<String> subBranchList;
    private List<List<Staff>> staffLists;
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    public YuanGongSetAdapter(List<String> subBranchList, List<List<Staff>> staffLists) {
        this.subBranchList = subBranchList;
        this.staffLists = staffLists;
    }

    @Override
    public int getGroupCount() {
        return subBranchList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
            v = inflater.inflate(R.layout.yuangong_set_elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.yuangong_set_elv_group_layout_tv_name);
        tv.setText(subBranchList.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.yuangong_set_elv_group_layout_iv_jiantou);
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
        TextView tv_level;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        Staff staff = staffLists.get(groupPosition).get(childPosition);
        holder.tv_name.setText(staff.getName());
        holder.tv_number.setText(staff.getNumber());
        if ("0".equals(staff.getLevel())) {
            holder.tv_level.setText("老板");
        } else if ("1".equals(staff.getLevel())) {
            holder.tv_level.setText("店长");
        } else {
            holder.tv_level.setText("员工");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
