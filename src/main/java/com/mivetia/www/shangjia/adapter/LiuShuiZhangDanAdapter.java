/*
 * Feeds an ExpandableListView with groups of Account rows. timeList holds one header string per
 * group, and accountList holds, at the same index, the Account rows under it. A group header shows
 * the time, a sum taken from the group's first Account, and an arrow that follows the expanded
 * state. A child row shows time, account and a payment-method label. Ids are plain positions and
 * hasStableIds is false.
 */
package com.mivetia.www.shangjia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Account;

import java.util.List;

public class LiuShuiZhangDanAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    private List<String> timeList;
    private List<List<Account>> accountList;


    /**
     * Both lists must match in size and order, because every group position indexes both of them.
     */
    public LiuShuiZhangDanAdapter(List<String> timeList, List<List<Account>> accountList) {

        this.timeList = timeList;
        this.accountList = accountList;

    }

    @Override
    public int getGroupCount() {
        return timeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return accountList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return timeList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return accountList.get(groupPosition).get(childPosition);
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

        // A fresh header is inflated on each call and convertView is ignored, so headers are never
        // recycled.
        v = inflater.inflate(R.layout.tongji_zhangdan_elv_group_layout,null);
        ImageView iv = (ImageView) v.findViewById(R.id.tongji_zhangdan_elv_gruop_layout_iv_jiantou);
        TextView tv_time = (TextView) v.findViewById(R.id.tongji_zhangdan_elv_gruop_layout_tv_time);
        TextView tv_sum = (TextView) v.findViewById(R.id.tongji_zhangdan_elv_gruop_layout_tv_money);
        tv_time.setText(timeList.get(groupPosition));
        // The sum is taken from the group's first Account, so every group needs at least one
        // child; an empty group throws IndexOutOfBoundsException.
        tv_sum.setText(accountList.get(groupPosition).get(0).getSum_amount());


        // The arrow is set on every call because the list rebinds the header when a group opens or
        // closes.
        if (isExpanded) {

            // 更改为向下箭头
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);

        } else {

            // 向右箭头
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }

        return v;
    }


    /**
     * Caches a child row's three text views in the view's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView time;
        TextView account;
        TextView mode;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tongji_zhangdan_elv_item_layout,null);
            holder.time = (TextView) convertView.findViewById(R.id.tongji_zhangdan_elv_item_layout_date);
            holder.account = (TextView) convertView.findViewById(R.id.tongji_zhangdan_elv_item_layout_number);
            holder.mode = (TextView) convertView.findViewById(R.id.tongji_zhangdan_elv_item_layout_tv_zhifufangshi);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Account account = accountList.get(groupPosition).get(childPosition);

        holder.time.setText(account.getTime());
        holder.account.setText(account.getAccount());

        // Pay methods "1" and "2" get their own labels. Every other value, including an empty
        // string, shows the third label.
        if (account.getPay_method().equals("1")) {
            holder.mode.setText("支付宝");

        } else if (account.getPay_method().equals("2")) {
            holder.mode.setText("微信");

        } else {
            holder.mode.setText("现金");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable, so the list can deliver child clicks to a
        // listener.
        return true;
    }
}
