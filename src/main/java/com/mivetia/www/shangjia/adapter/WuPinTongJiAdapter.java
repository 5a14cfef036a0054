/*
 * Shows sold items grouped by date, with each child row displaying a Thing's name and count.
 * Children are not selectable because the constructor passes false.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;

import java.util.List;

/**
 * 物品统计 按日期展示售出商品 适配器
 */
public class WuPinTongJiAdapter extends GroupListAdapter<Thing> {

    public WuPinTongJiAdapter(List<String> dateList, List<List<Thing>> thingList) {
        super(dateList, thingList, false);
    }

    /**
     * Caches the name and count views for recycled rows.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_count;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and tagged only when convertView is null; otherwise the holder is
        // read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_wupin_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tongji_wupin_elv_item_layout_tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tongji_wupin_elv_item_layout_tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Thing thing = children.get(groupPosition).get(childPosition);
        holder.tv_name.setText(thing.getName());
        // The count comes from getGeshu, so this list shows quantities rather than the price that
        // ShangPinSetAdapter shows.
        holder.tv_count.setText(thing.getGeshu());
        return convertView;
    }
}
