/*
 * Shows a list of names loaded through AppDataBaseUtil.getFeilei, lets the user add names through
 * a centred popup, and on finish writes the whole list back with saveFeilei and closes. findView
 * must run before initView and setOnClick, because both use the views it looks up. One onClick
 * handles the screen's buttons and the popup's buttons. The popup and its EditText are only
 * created on the first showPopWindow call, so the popup's branches rely on that call having run.
 */
package com.mivetia.www.shangjia.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.AddNewBelongListViewAdapter;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;
import com.mivetia.www.shangjia.utils.Util;

import java.util.ArrayList;

public class AddNewBelongActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout add_new_belong_rl_add;
    private ListView add_new_belong_lv;
    private Button add_new_belong_btn_finish;
    private ArrayList<String> belongList;
    private AppDataBaseUtil dataBaseUtil;
    private AddNewBelongListViewAdapter adapter;
    private PopupWindow add_new_belong_popWindows;
    private EditText editgroup_et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_belong_layout);
    }

    @Override
    protected void findView() {
        add_new_belong_rl_add = (RelativeLayout) findViewById(R.id.add_new_belong_layout_rl_add);
        add_new_belong_lv = (ListView) findViewById(R.id.add_new_belong_layout_lv);
        add_new_belong_btn_finish = (Button) findViewById(R.id.add_new_belong_layout_btn_finish);
    }

    /**
     * Passes the loaded list through Util.removeDeuplicate and casts the result back to ArrayList,
     * so that method must return an ArrayList or the cast throws ClassCastException.
     */
    @Override
    protected void initView() {
        dataBaseUtil = AppDataBaseUtil.getInstance(this);
        belongList = dataBaseUtil.getFeilei();
        belongList = (ArrayList<String>) Util.removeDeuplicate(belongList);
        adapter = new AddNewBelongListViewAdapter(belongList);
        add_new_belong_lv.setAdapter(adapter);
    }

    @Override
    protected void setOnClick() {
        add_new_belong_rl_add.setOnClickListener(this);
        add_new_belong_btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.add_new_belong_layout_rl_add:
                showPopWindow();
                break;
            case R.id.add_new_belong_layout_btn_finish:
                // Saves every entry in belongList, one saveFeilei call each, including the entries
                // that were loaded from the database in initView, not only the ones added here.
                for (int i = 0; i < belongList.size(); i++) {
                    dataBaseUtil.saveFeilei(belongList.get(i));
                }
                finish();
                break;
            // These two ids belong to buttons inside the popup, which register this activity as
            // their listener in inintTopWindow.
            case R.id.edit_new_group_layout_btn_cancel:
                add_new_belong_popWindows.dismiss();
                break;
            case R.id.edit_new_group_layout_btn_ok:
                // The name is trimmed but not checked, so a blank field appends an empty string to
                // the list.
                String name = editgroup_et_name.getText().toString().trim();
                belongList.add(name);
                // Re-setting the adapter and notifying it makes the ListView redraw with the
                // appended name.
                add_new_belong_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                editgroup_et_name.setText("");
                add_new_belong_popWindows.dismiss();
                break;
        }
    }
    private void showPopWindow() {
        // The popup is built on first use and then reused, so later shows keep the same EditText,
        // which the ok branch clears after each add.
        if (add_new_belong_popWindows == null) {
            inintTopWindow();
        }
        // Dims the whole window to half opacity while the popup is up; poponDismissListener
        // restores it to 1 on every dismiss, whether by cancel, ok or an outside touch.
        backgroundAlpha(0.5f);
        add_new_belong_popWindows.showAtLocation((View) findViewById(R.id.add_new_belong_layout_ll), Gravity.CENTER,0, 0);
    }

    private void backgroundAlpha(float v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = v;
        getWindow().setAttributes(lp);
    }

    private void inintTopWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View topWindowView = layoutInflater.inflate(R.layout.edit_new_group_layout, null, false);
        add_new_belong_popWindows = new PopupWindow(topWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button editgroup_btn_cancel = (Button) topWindowView.findViewById(R.id.edit_new_group_layout_btn_cancel);
        Button editgroup_btn_ok = (Button) topWindowView.findViewById(R.id.edit_new_group_layout_btn_ok);
        editgroup_et_name = (EditText) topWindowView.findViewById(R.id.edit_new_group_layout_et_name);

        editgroup_btn_cancel.setOnClickListener(this);
        editgroup_btn_ok.setOnClickListener(this);


        // A focusable popup is what lets its EditText take keyboard input.
        add_new_belong_popWindows.setFocusable(true);
        add_new_belong_popWindows.setOnDismissListener(new poponDismissListener());
    }

    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }
}
