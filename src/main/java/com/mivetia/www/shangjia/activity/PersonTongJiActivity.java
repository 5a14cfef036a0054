/*
 * Hub for one staff member's statistics. onCreate stores the staff extra in the public static
 * staff field, and each of three rows opens a statistics screen with "who" set to "geren".
 * LiuShuiZhangDanActivity's personal query reads that static field rather than an extra of its
 * own. So this screen must be created before that one runs in this mode, and each new instance
 * overwrites the field.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

public class PersonTongJiActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout liushui;
    private RelativeLayout saleCount;
    private RelativeLayout personTongji_youhuiquanUseCount;
    private ImageView personTongJi_iv_back;
    /**
     * Static, so it is shared across instances and holds the staff most recently passed in.
     */
    public static Staff staff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_zhanghutongji_layout);
        staff = (Staff) getIntent().getSerializableExtra("staff");
        // The staff extra is required: calling toString on a missing one would throw.
        Log.d("PersonTongji",staff.toString());
    }

    @Override
    protected void findView() {

        personTongji_youhuiquanUseCount = (RelativeLayout) findViewById(R.id.person_zhanghutongji_layout_rl_youhuiquanUseCount);
        saleCount = (RelativeLayout) findViewById(R.id.person_zhanghutongji_layout_rl_saleCount);
        liushui = (RelativeLayout) findViewById(R.id.person_zhanghutongji_layout_rl_liushui);
        personTongJi_iv_back = (ImageView) findViewById(R.id.person_zhanghutongji_layout_iv_back);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        personTongji_youhuiquanUseCount.setOnClickListener(this);
        saleCount.setOnClickListener(this);
        liushui.setOnClickListener(this);
        personTongJi_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_zhanghutongji_layout_iv_back:
                finish();
                break;
            case R.id.person_zhanghutongji_layout_rl_youhuiquanUseCount:
                // These intents carry only the "who" mode, not the staff, so the static field is
                // the only route for the staff to reach the opened screen.
                Intent intent_count = new Intent(this, YouHuiQuanTongJiActivity.class);
                intent_count.putExtra("who","geren");
                startActivity(intent_count);
                break;
            case R.id.person_zhanghutongji_layout_rl_saleCount:
                Intent intent_saleCount = new Intent(this, WuPinTongJiActivity.class);
                intent_saleCount.putExtra("who","geren");
                startActivity(intent_saleCount);
                break;
            case R.id.person_zhanghutongji_layout_rl_liushui:
                Intent intent_liushui = new Intent(this, LiuShuiZhangDanActivity.class);
                intent_liushui.putExtra("who","geren");
                startActivity(intent_liushui);
                break;
        }
    }
}
