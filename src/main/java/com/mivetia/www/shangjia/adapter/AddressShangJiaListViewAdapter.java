/*
 * Shows SubBranch entries in a ListView, each row giving the branch's name, address and phone
 * number. Rows are recycled through convertView. Ids are positions, so an item's id changes when
 * the list is reordered.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.SubBranch;

import java.util.List;

/**
 * 地址选择 商家 适配器
 */
public class AddressShangJiaListViewAdapter extends BaseAdapter {

    private List<SubBranch> subBranchList;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list rather than a copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public AddressShangJiaListViewAdapter(List<SubBranch> subBranchList) {

        this.subBranchList = subBranchList;
        inflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return subBranchList.size();
    }

    @Override
    public Object getItem(int position) {
        return subBranchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        if (convertView == null) {

            view = inflater.inflate(R.layout.add_address_listview_layout, null);

        } else {
            view = convertView;
        }

        // The three views are looked up on every call because no holder is stored. All three are
        // overwritten, so recycled rows keep no stale text.
        TextView shopName = (TextView) view.findViewById(R.id.add_address_listview_layout_tv_shop_name);
        TextView address = (TextView) view.findViewById(R.id.add_address_listview_layout_tv_address_name);
        TextView phoneNumber = (TextView) view.findViewById(R.id.add_address_listview_layout_tv_phoneNumber);

        shopName.setText(subBranchList.get(position).getName());
        address.setText(subBranchList.get(position).getAddress());
        phoneNumber.setText(subBranchList.get(position).getPhoneNumber());

        return view;
    }
}
