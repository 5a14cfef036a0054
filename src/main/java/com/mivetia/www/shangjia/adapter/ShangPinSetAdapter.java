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
 * 商品设置 按分类展示商品 适配器
 */
public class ShangPinSetAdapter extends BaseExpandableListAdapter {

    private List<String> gData;
    private List<List<Thing>> tData;
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    public ShangPinSetAdapter(List<String> gData, List<List<Thing>> tData) {
        this.gData = gData;
        this.tData = tData;
    }

    @Override
    public int getGroupCount() {
        return gData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return tData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return tData.get(groupPosition).get(childPosition);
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
            v = inflater.inflate(R.layout.shangpin_set_elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.shangpin_set_elv_group_layout_tv_name);
        tv.setText(gData.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.shangpin_set_elv_group_layout_iv_jiantou);
        if (isExpanded) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_price;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shangpin_set_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.shangpin_set_elv_item_layout_tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.shangpin_set_elv_item_layout_tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Thing thing = tData.get(groupPosition).get(childPosition);
        holder.tv_name.setText(thing.getName());
        holder.tv_price.setText(thing.getPrice());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
