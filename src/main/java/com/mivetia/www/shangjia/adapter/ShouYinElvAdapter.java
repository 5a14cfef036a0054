/*
 * Feeds an ExpandableListView with exactly one collapsible group, whose header shows an arrow and
 * whose children are the coupons in quanList. The view asks for the group and child counts, then
 * calls getGroupView and getChildView for each visible row. Each child row takes its name and type
 * label from the Quan at childPosition. The list is read on every call, so the caller changes it
 * and then notifies the adapter to refresh.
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
import com.mivetia.www.shangjia.bean.Quan;

import java.util.ArrayList;
import java.util.List;

public class ShouYinElvAdapter extends BaseExpandableListAdapter {
    private String group_name;
    private List<Quan> quanList;
    /**
     * Created when the field is initialised, from the application context, so
     * MyApplication.getContext() must already return a context when the adapter is constructed.
     */
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());

    /**
     * Starts with an empty list, so the group has zero children.
     */
    public ShouYinElvAdapter(String group_name) {
        this.group_name = group_name;
        this.quanList = new ArrayList<Quan>();
    }

    public ShouYinElvAdapter(String group_name, List<Quan> quanList) {
        this.group_name = group_name;
        this.quanList = quanList;
    }

    @Override
    public int getGroupCount() {
        // There is always one group, so every groupPosition passed to the other methods is 0 and
        // is ignored.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return quanList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return quanList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 1;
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
        // A new header view is inflated on each call; the arrow drawable is chosen from
        // isExpanded, pointing down when open and right when closed.
        View v = inflater.inflate(R.layout.shouyin_layout_elv_group_layout, null);
        ImageView iv = (ImageView) v.findViewById(R.id.shouyin_layout_elv_group_iv);
        if (isExpanded ) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // When convertView is given, the recycled row is reused and its cached TextViews are taken
        // from the tag; otherwise a row is inflated and a new holder is stored as its tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shouyin_layout_elv_item_layout, null);
            holder.value = (TextView) convertView.findViewById(R.id.shouyin_layout_elv_layout_tv_name);
            holder.type = (TextView) convertView.findViewById(R.id.shouyin_layout_elv_layout_tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A type_id of exactly "1" gets the first label and any other value gets the second;
        // type_id must be non-null here, since equals is called on it.
        if (quanList.get(childPosition).getType_id().equals("1")){
            holder.type.setText("元抵用券");
        }else {
            holder.type.setText("兑换券");
        }
        holder.value.setText(quanList.get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class ViewHolder {
        TextView value;
        TextView type;
    }
}
