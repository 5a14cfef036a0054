/*
 * Shows one staff member's details in text views and a head image. The Staff is read from the
 * Serializable "staff" extra of the starting intent. initView dereferences myStaff and the views
 * looked up in findView, so both must be set before it runs.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.utils.Util;

public class YuanGongWodeActivity extends BaseActivity {

    private ImageView yuangong_wode_iv_head;
    private TextView yuangong_wode_tv_name;
    private TextView yuangong_wode_tv_number;
    private TextView yuangong_wode_tv_pwd;
    private TextView yuangong_wode_tv_belong;
    private TextView yuangong_wode_tv_address;
    private Staff myStaff;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before setContentView. The key "staff" is the same string YuanGongSetActivity
        // writes when passing a Staff.
        myStaff = (Staff) intent.getSerializableExtra("staff");
        setContentView(R.layout.yuangong_wode_set_layout);

    }

    @Override
    protected void findView() {

        yuangong_wode_iv_head = (ImageView) findViewById(R.id.yuangong_wode_set_layout_iv_head);
        yuangong_wode_tv_name = (TextView) findViewById(R.id.yuangong_wode_layout_tv_name);
        yuangong_wode_tv_number = (TextView) findViewById(R.id.yuangong_wode_layout_tv_number);
        yuangong_wode_tv_pwd = (TextView) findViewById(R.id.yuangong_wode_layout_tv_password);
        yuangong_wode_tv_belong = (TextView) findViewById(R.id.yuangong_wode_layout_tv_belong);
        yuangong_wode_tv_address = (TextView) findViewById(R.id.yuangong_wode_layout_tv_address);

    }

    @Override
    protected void initView() {

        yuangong_wode_tv_number.setText(myStaff.getNumber());
        yuangong_wode_tv_name.setText(myStaff.getName());
        yuangong_wode_tv_pwd.setText(myStaff.getPassword());
        yuangong_wode_tv_belong.setText(myStaff.getBelong_shop());
        yuangong_wode_tv_address.setText(myStaff.getAddress());
        // Loads the icon address asynchronously through the shared ImageLoader, using the display
        // options from Util.getCircleOption().
        imageLoader.displayImage(myStaff.getIcon(),yuangong_wode_iv_head,Util.getCircleOption());

    }

    @Override
    protected void setOnClick() {

    }
}
