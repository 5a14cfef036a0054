/*
 * Flat list of advertisement pictures backed by an array of paths. A row shows the image, or
 * placeholder text when no picture is set. Paths starting with "http" load from the network, and
 * other paths are treated as local files.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面设置 广告图片 适配器
 */
public class YeMainSetListViewAdapter extends BaseAdapter {

    /**
     * One entry per row; an entry may be null or the text "null" when no picture is set.
     */
    private String[] path;
    private LayoutInflater inflater;

    public YeMainSetListViewAdapter(String[] path) {
        this.path = path;
        inflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return path.length;
    }

    @Override
    public Object getItem(int position) {
        return path[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the image and the placeholder text view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView iv_pic;
        TextView tv_none;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.yemianset_lv_item_layout, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.yemianset_lv_item_layout_iv_pic);
            holder.tv_none = (TextView) convertView.findViewById(R.id.yemianset_lv_item_layout_tv_none);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String p = path[position];
        // Both a real null and the literal string "null" count as an unset picture.
        if (p == null || p.equals("null")) {
            // 未设置图片
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_pic);
            // Cancelling the pending load and clearing the image stops a recycled row from showing
            // an earlier row's picture.
            holder.iv_pic.setImageDrawable(null);
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_none.setVisibility(View.VISIBLE);
        } else {
            holder.tv_none.setVisibility(View.GONE);
            holder.iv_pic.setVisibility(View.VISIBLE);
            // Also matches "https" addresses, since they start with "http".
            if (p.startsWith("http")) {
                ImageLoader.getInstance().displayImage(p, holder.iv_pic);
            } else {
                // 本地图片路径
                ImageLoader.getInstance().displayImage("file://" + p, holder.iv_pic);
            }
        }
        return convertView;
    }
}
