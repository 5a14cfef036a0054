/*
 * Menu of branch statistics: the back icon finishes the screen, and each of the three rows opens
 * its own statistics screen (YouHuiQuanTongJiActivity, WuPinTongJiActivity or
 * LiuShuiZhangDanActivity). findView must run before setOnClick, since setOnClick attaches
 * listeners to the views it finds.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivetia.www.shangjia.R;

public class FenDianTongJiActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fendain_youhuiquanUseCount, fendian_saleCount, fendian_liushui;
    private ImageView fendian_iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji_fendian_layout);
    }

    @Override
    protected void findView() {
        fendain_youhuiquanUseCount = (RelativeLayout) findViewById(R.id.fendain_zhanghutongji_layout_rl_youhuiquanUseCount);
        fendian_saleCount = (RelativeLayout) findViewById(R.id.fendain_zhanghutongji_layout_rl_saleCount);
        fendian_liushui = (RelativeLayout) findViewById(R.id.fendain_zhanghutongji_layout_rl_liushui);
        fendian_iv_back = (ImageView) findViewById(R.id.fendain_zhanghutongji_layout_iv_back);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        fendain_youhuiquanUseCount.setOnClickListener(this);
        fendian_saleCount.setOnClickListener(this);
        fendian_liushui.setOnClickListener(this);
        fendian_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fendain_zhanghutongji_layout_iv_back:
                finish();
                break;
            case R.id.fendain_zhanghutongji_layout_rl_youhuiquanUseCount:
                Intent intent = new Intent(this, YouHuiQuanTongJiActivity.class);
                // All three launches carry the same extra, "who" set to "fendian", so the opened
                // screens receive the same value from this menu.
                intent.putExtra("who", "fendian");
                startActivity(intent);
                break;
            case R.id.fendain_zhanghutongji_layout_rl_saleCount:
                Intent intent_saleCount = new Intent(this, WuPinTongJiActivity.class);
                intent_saleCount.putExtra("who", "fendian");
                startActivity(intent_saleCount);
                break;
            case R.id.fendain_zhanghutongji_layout_rl_liushui:
                Intent intent_liushui = new Intent(this, LiuShuiZhangDanActivity.class);
                intent_liushui.putExtra("who", "fendian");
                startActivity(intent_liushui);
                break;
        }
    }
}
