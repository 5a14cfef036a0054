/*
 * Menu of store-wide totals, reached from TongJiActivity for accounts whose level is not "1". Each
 * of its three rows opens a separate statistics activity: YouHuiQuanTongJiActivity,
 * WuPinTongJiActivity or LiuShuiZhangDanActivity. Every launch carries the same extra, "who" set
 * to "total".
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivetia.www.shangjia.R;

public class TotalTongJiActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout total_rl_youhuiquan,  total_trl_wupin, total_rl_liushui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_tongji_layout);
    }

    @Override
    protected void findView() {
        total_rl_youhuiquan = (RelativeLayout) findViewById(R.id.total_tongji_layout_rl_youhuiquanUseCount);
        total_trl_wupin = (RelativeLayout) findViewById(R.id.total_tongji__layout_rl_saleCount);
        total_rl_liushui = (RelativeLayout) findViewById(R.id.total_tongji__layout_rl_liushui);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        total_rl_youhuiquan.setOnClickListener(this);
        total_trl_wupin.setOnClickListener(this);
        total_rl_liushui.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked row's id. These ids must match the ones looked up in findView,
     * including the double underscore in two of them; otherwise the click falls through the switch
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_tongji_layout_rl_youhuiquanUseCount:
                Intent intent_youhuiquan = new Intent(this, YouHuiQuanTongJiActivity.class);
                intent_youhuiquan.putExtra("who", "total");
                startActivity(intent_youhuiquan);
                break;
            case R.id.total_tongji__layout_rl_saleCount:
                Intent intent_saleCount = new Intent(this, WuPinTongJiActivity.class);
                intent_saleCount.putExtra("who", "total");
                startActivity(intent_saleCount);
                break;
            case R.id.total_tongji__layout_rl_liushui:
                Intent intent = new Intent(this, LiuShuiZhangDanActivity.class);
                intent.putExtra("who", "total");
                startActivity(intent);
                break;
        }
    }
}
