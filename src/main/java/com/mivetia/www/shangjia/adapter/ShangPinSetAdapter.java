/*
 * Shows products grouped by category, with each child row displaying a Thing's name and price.
 * Children are clickable.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;

import java.util.List;

/**
 * 商品设置 按分类展示商品 适配器
 */
public class ShangPinSetAdapter extends GroupListAdapter<Thing> {

    public ShangPinSetAdapter(List<String> gData, List<List<Thing>> tData) {
        super(gData, tData, true);
    }

    /**
     * Caches the row's two TextViews in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_price;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and tagged only when the list offers no view to reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shangpin_set_elv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.shangpin_set_elv_item_layout_tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.shangpin_set_elv_item_layout_tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is looked up through the parallel lists, group index first and then child
        // index.
        Thing thing = children.get(groupPosition).get(childPosition);
        holder.tv_name.setText(thing.getName());
        holder.tv_price.setText(thing.getPrice());
        return convertView;
    }
}
