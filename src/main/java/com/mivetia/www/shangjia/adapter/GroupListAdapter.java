/*
 * Base for the two-level lists, holding parallel lists of group titles and child items. Subclasses
 * supply getChildView. Group rows show the title and a right or down arrow that follows the
 * expanded state. Ids are plain positions and are declared unstable. A single flag decides whether
 * children can be clicked.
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

import java.util.List;

/**
 * 分组列表适配器 组为名称（分类、分店、日期），第i组的子项为children.get(i)
 */
public abstract class GroupListAdapter<T> extends BaseExpandableListAdapter {

    protected List<String> groups;
    /**
     * children.get(i) must exist for every group index i; a shorter list makes getChildrenCount
     * throw IndexOutOfBoundsException.
     */
    protected List<List<T>> children;
    /**
     * Built from the application context at construction; subclasses may replace it with another
     * inflater.
     */
    protected LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());
    private boolean childSelectable;

    public GroupListAdapter(List<String> groups, List<List<T>> children, boolean childSelectable) {
        this.groups = groups;
        this.children = children;
        this.childSelectable = childSelectable;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is unique only inside one group, which is acceptable because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        // A recycled row is reused and only its title and arrow are rewritten.
        if (convertView == null) {
            v = inflater.inflate(R.layout.elv_group_layout, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.elv_group_layout_tv_name);
        tv.setText(groups.get(groupPosition));

        ImageView iv = (ImageView) v.findViewById(R.id.elv_group_layout_iv_jiantou);
        // The arrow is set as a background resource on every call, so a recycled row never keeps
        // the previous group's state.
        if (isExpanded) {
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        } else {
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The same value applies to every child, regardless of position.
        return childSelectable;
    }
}
