/*
 * Shows the selected Thing items, one row per item with a name, a count field, a price and add and
 * delete buttons, and forwards every user action to callbacks supplied by the owner. getView binds
 * a row from selected_thing and attaches listeners that capture that row's position. Taps on add
 * or delete go to Callback, and editor actions in the count field go to EditTextViewCallBack. Both
 * callbacks receive the row's EditText and price TextView, so the owner can update the row and its
 * Thing directly.
 */
package com.mivetia.www.shangjia.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;

import java.util.ArrayList;

public class ShouYinListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Thing> selected_thing;
    private LayoutInflater inflater;
    private Callback callback;
    private EditTextViewCallBack editTextViewCallBack;

    /**
     * The list is kept by reference, so changes the owner makes to it appear once the ListView
     * redraws. Both callbacks are called without a null check, so they must be non-null.
     */
    public ShouYinListViewAdapter(Context context, ArrayList<Thing> selected_thing, Callback callback, EditTextViewCallBack editTextViewCallBack) {
        this.context = context;
        this.selected_thing = selected_thing;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.editTextViewCallBack = editTextViewCallBack;
    }

    @Override
    public int getCount() {
        return selected_thing.size();
    }

    @Override
    public Object getItem(int position) {
        return selected_thing.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyViewHold hold = null;

        if (convertView == null) {
            hold = new MyViewHold();
            convertView = inflater.inflate(R.layout.single_wupin_layout, null);
            hold.tv_name = (TextView) convertView.findViewById(R.id.single_wupin_layout_tv_name);
            hold.et_count = (EditText) convertView.findViewById(R.id.single_wupin_layout_et_count);
            hold.tv_price = (TextView) convertView.findViewById(R.id.single_wupin_layout_tv_price);
            hold.iv_add = (ImageView) convertView.findViewById(R.id.single_wupin_layout_iv_add);
            hold.iv_delete = (ImageView) convertView.findViewById(R.id.single_wupin_layout_iv_delete);
            convertView.setTag(hold);
        } else {
            hold = (MyViewHold) convertView.getTag();
        }
        Thing thing = selected_thing.get(position);
        String name = thing.getName();
        String price = thing.getPrice();
        String geshu = thing.getGeshu();
        hold.tv_name.setText(name);
        hold.et_count.setText(geshu);
        hold.tv_price.setText(price);

        // Listeners are set again on every bind and replace those from the row's previous use, so
        // a recycled row reports its current position rather than an old one.
        final MyViewHold hold1 = hold;
        hold.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id of the tapped image is passed as flag, so one Callback can tell delete
                // from add by comparing it with R.id.single_wupin_layout_iv_delete or
                // R.id.single_wupin_layout_iv_add.
                callback.onClick(v, parent, position, hold1.iv_delete.getId(), hold1.et_count, hold1.tv_price);
            }
        });
        hold.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.onClick(v, parent, position, hold1.iv_add.getId(), hold1.et_count, hold1.tv_price);

            }
        });
        hold.et_count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                editTextViewCallBack.onEditAction(v, parent, position, hold1.et_count.getId(), hold1.et_count, hold1.tv_price, actionId, event);
                // Returning true marks every editor action as handled, so the keyboard's default
                // handling of that action does not run.
                return true;
            }
        });
        return convertView;
    }

    public class MyViewHold {
        public TextView tv_name;
        public EditText et_count;
        public TextView tv_price;
        public ImageView iv_add;
        public ImageView iv_delete;
    }

    /**
     * Owner-side handler for add and delete taps; p is the ListView parent and position is the row
     * index.
     */
    public interface Callback {
        void onClick(View v, View p, int position, int flag, EditText editText, TextView textView);
    }

    public interface EditTextViewCallBack {
        void onEditAction(View v, View p, int position, int flag, EditText editText, TextView textView, int actionId, KeyEvent event);
    }
}
