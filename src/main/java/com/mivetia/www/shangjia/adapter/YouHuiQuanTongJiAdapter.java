package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Quan;

import java.util.List;

/**
 * 优惠券统计 按日期展示使用的优惠券 适配器
 */
public class YouHuiQuanTongJiAdapter extends BaseExpandableListAdapter {

    private List<String> dateList;
    private List<List<Quan>> quanList;
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    public YouHuiQuanTongJiAdapter(List<String> dateList, List<List<Quan>> quanList) {
        this.dateList = dateList;
        this.quanList = quanList;
    }

    @Override
    public int getGroupCount() {
        return dateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return quanList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dateList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return quanList.get(groupPosition).get(childPosition);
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
            v = inflater.inflate(R.layout.tongji_youhuiquan_elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.tongji_youhuiquan_elv_group_layout_tv_date);
        tv.setText(dateList.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.tongji_youhuiquan_elv_group_layout_iv_jiantou);
        if (isExpanded) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_count;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        Quan quan = quanList.get(groupPosition).get(childPosition);
        holder.tv_name.setText(quan.getName());
        if ("1".equals(quan.getType_id())) {
            holder.tv_type.setText("抵用券");
        } else if ("2".equals(quan.getType_id())) {
            holder.tv_type.setText("兑换券");
        } else {
            holder.tv_type.setText(quan.getType_id());
        }
        holder.tv_count.setText(quan.getUse_count());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
