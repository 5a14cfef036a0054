/*
 * Adapts a list of strings to a ListView, one text row per string, with item ids equal to
 * positions.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;

import java.util.ArrayList;

/**
 * 款项单 选择 添加 所属 适配器
 */
public class AddNewBelongListViewAdapter extends BaseAdapter {

    private ArrayList<String> belongList;
    private LayoutInflater inflater ;

    public AddNewBelongListViewAdapter(ArrayList<String> belongList) {

        this.belongList = belongList;
        inflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return belongList.size();
    }

    @Override
    public Object getItem(int position) {
        return belongList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        // Recycles convertView when one is given. A new row is inflated without a parent, so
        // layout params on the row's root are not applied.
        if (convertView == null) {

            v = inflater.inflate(R.layout.add_new_belong_listview_layout,null);

        } else {
            v = convertView;
        }

        TextView tv = (TextView) v.findViewById(R.id.add_new_belong_listview_layout_tv);
        // The text is set on every call because a recycled view still shows the previous string.
        tv.setText(belongList.get(position));

        return v;
    }
}
