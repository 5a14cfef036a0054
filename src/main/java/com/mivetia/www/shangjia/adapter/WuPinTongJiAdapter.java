package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;

import java.util.List;

/**
 * 物品统计 按日期展示售出商品 适配器
 */
public class WuPinTongJiAdapter extends BaseExpandableListAdapter {

    private List<String> dateList;
    private List<List<Thing>> thingList;
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    public WuPinTongJiAdapter(List<String> dateList, List<List<Thing>> thingList) {
        this.dateList = dateList;
        this.thingList = thingList;
    }

    @Override
    public int getGroupCount() {
        return dateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return thingList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dateList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return thingList.get(groupPosition).get(childPosition);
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
            v = inflater.inflate(R.layout.tongji_wupin_elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.tongji_wupin_elv_group_layout_tv_date);
        tv.setText(dateList.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.tongji_wupin_elv_group_layout_iv_jiantou);
        if (isExpanded) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_count;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_wupin_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tongji_wupin_elv_item_layout_tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tongji_wupin_elv_item_layout_tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Thing thing = thingList.get(groupPosition).get(childPosition);
        holder.tv_name.setText(thing.getName());
        holder.tv_count.setText(thing.getGeshu());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
