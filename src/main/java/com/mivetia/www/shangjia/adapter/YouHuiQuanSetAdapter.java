/*
 * Flat list of coupons, with each row showing the coupon's type text and its points value from
 * getJifeng. Views are recycled through a ViewHolder.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Quan;

import java.util.List;

/**
 * 优惠券设置 列表 适配器
 */
public class YouHuiQuanSetAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView, so changes to this list appear after
     * notifyDataSetChanged.
     */
    private List<Quan> quanList;
    private LayoutInflater inflater;

    public YouHuiQuanSetAdapter(List<Quan> quanList) {
        this.quanList = quanList;
        inflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return quanList.size();
    }

    @Override
    public Object getItem(int position) {
        return quanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the two TextViews of a row so a recycled row can be refilled without a lookup.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_jifen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and tagged; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.youhuiquan_set_lv_item_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.youhuiquan_set_lv_item_layout_tv_name);
            holder.tv_jifen = (TextView) convertView.findViewById(R.id.youhuiquan_set_lv_item_layout_tv_jifen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Quan quan = quanList.get(position);
        // type 由 YouHuiQuanSetActivity 拼成 “名称 + 元抵用券/元兑换券”
        holder.tv_name.setText(quan.getType());
        // The points value is shown as returned, with no formatting.
        holder.tv_jifen.setText(quan.getJifeng());
        return convertView;
    }
}
