/*
 * Drives an ExpandableListView where each group name has a list of Thing rows that can be checked
 * and given a count. Checked rows are copied into the static selected_thing_list, keyed by the
 * displayed name, and read back through getSelectedThing. Creating a new adapter clears that list.
 * When a row is rebound, its check mark and count are restored from the list. The count box, plus
 * and minus buttons and checkbox keep the list in step.
 */
package com.mivetia.www.shangjia.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;

import java.util.ArrayList;
import java.util.List;

//手动添加扩展列表适配器
public class ShouDongAddAdapter extends BaseExpandableListAdapter {

    //可扩展列表一级和二级数据结构定义
    private ArrayList<String> gData;
    /**
     * Index-aligned with gData: tData.get(i) holds the children of group i.
     */
    private ArrayList<List<Thing>> tData;
    /**
     * Static, so the selection is shared by every instance and outlives any one adapter. The
     * constructor replaces it with an empty list.
     */
    private static ArrayList<Thing> selected_thing_list;
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());
    private class ViewHolder {
        private TextView tv_name,tv_price;
        private EditText et_count;
        private CheckBox cb_check;
        private ImageView btn_add,btn_jian;
    }//ViewHolder内部类的结束

    public ShouDongAddAdapter(ArrayList<String> gData,ArrayList<List<Thing>> tData){
        this.gData = gData;
        this.tData = tData;
        selected_thing_list = new ArrayList<Thing>();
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

    //获取一级标签内容
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
          v = inflater.inflate(R.layout.shoudongadd_group_layout, null);
        }
        else{
            v =  convertView;
        }
        TextView tv = ((TextView) v.findViewById(R.id.shoudongadd_group_layout_tv_name));
        tv.setText(gData.get(groupPosition));

        //设置依彼箭头
        ImageView iv = (ImageView) v.findViewById(R.id.shoudongadd_group_layout_iv_jiantou);
        if(isExpanded){
            iv.setBackgroundResource(R.drawable.expand_jiantou_down);
        }
        else{
            iv.setBackgroundResource(R.drawable.expand_jiantou_right);
        }

        return v;
    }


    //获取表格内部信息
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.shoudongadd_item_layout, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.shoudongadd_item_layout_tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.shoudongadd_item_layout_tv_price);
            holder.et_count = (EditText) convertView.findViewById(R.id.shoudongadd_item_layout_et_count);
            holder.cb_check = (CheckBox) convertView.findViewById(R.id.shoudongadd_item_layout_cb);
            holder.btn_add = (ImageView) convertView.findViewById(R.id.shoudongadd_item_layout_iv_add);
            holder.btn_jian = (ImageView) convertView.findViewById(R.id.shoudongadd_item_layout_iv_delete);
            convertView.setTag(holder);
            //已勾选的行改数量时，选中列表里的数量跟着改
            holder.et_count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The name is read at edit time rather than captured. After the view is
                    // recycled, the watcher updates whichever Thing the row now shows. A cleared
                    // box is stored as "0".
                    Thing selected = getSelected(holder.tv_name.getText().toString());
                    if (selected != null) {
                        selected.setGeshu(s.length() == 0 ? "0" : s.toString());
                    }
                }
            });

        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The name must be set before the count below. setText on et_count fires the watcher,
        // which looks up the selection by the current name, so the reverse order would write this
        // row's count into the previous item's selection.
        holder.tv_name.setText(tData.get(groupPosition).get(childPosition).getName());
        holder.tv_price.setText(tData.get(groupPosition).get(childPosition).getPrice());
        //复用的行按选中列表显示勾选和数量
        Thing selected = getSelected(holder.tv_name.getText().toString());
        // Unselected rows start at 1 and selected rows show their stored count. The watcher then
        // writes the same value back.
        holder.et_count.setText(selected == null ? "1" : selected.getGeshu());


        //每行中复合框的监听事件
        holder.cb_check.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(CheckBox view, boolean check) {
                // Unchecking removes the first entry with this name and stops. Checking adds a new
                // Thing only if none with this name exists, so repeated check events do not create
                // duplicates.
                if(!view.isCheck()){
                    int len = selected_thing_list.size();
                    for(int i = 0;i<len;i++){
                        if(selected_thing_list.get(i).getName().equals(holder.tv_name.getText().toString())){
                            selected_thing_list.remove(i);
                            return;
                        }
                    }
                }
                else if(getSelected(holder.tv_name.getText().toString()) == null){
                    // The new entry copies name, price and count from the views, and the remaining
                    // fields from the bound Thing; an empty count becomes "0".
                    selected_thing_list.add(new Thing(holder.tv_name.getText().toString(),
                            holder.tv_price.getText().toString(),
                            holder.et_count.getText().length() == 0 ? "0" : holder.et_count.getText().toString(),
                            tData.get(groupPosition).get(childPosition).getJifen(),
                            tData.get(groupPosition).get(childPosition).getBelong(),
                            tData.get(groupPosition).get(childPosition).getTiaoxingma(),
                            tData.get(groupPosition).get(childPosition).getId()));
                }
            }
        });
        // Applied after the listener is installed, so the box matches the selection list for
        // whichever item this recycled row now shows.
        holder.cb_check.setChecked(selected != null);


        //添加按钮的监听事件
        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box counts as 0, so it goes from empty to "1" and from "4" to "5". The
                // new text reaches the selection through the watcher.
                String count = holder.et_count.getText().toString();
                holder.et_count.setText(""+((count.isEmpty() ? 0 : Integer.parseInt(count))+1));
            }
        });

        //减少按钮的监听实现
        holder.btn_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = holder.et_count.getText().toString();
                // Stops at zero: "1" becomes "0", while "0" or an empty box stays as it is.
                if (!count.isEmpty() && Integer.parseInt(count) > 0) {
                    holder.et_count.setText(""+(Integer.parseInt(count)-1));
                }
            }
        });

        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows report themselves not selectable, so the list does not treat them as clickable
        // items.
        return false;
    }

    /**
     * Linear search by name that returns the first match or null. Things with the same name share
     * one selection entry.
     */
    private Thing getSelected(String name){
        for (int i = 0; i < selected_thing_list.size(); i++) {
            if (selected_thing_list.get(i).getName().equals(name)) {
                return selected_thing_list.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the list itself, so later checks and count edits show up in what the caller holds.
     */
    public static ArrayList<Thing> getSelectedThing(){
        return selected_thing_list;
    }

}
