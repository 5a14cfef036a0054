/*
 * Screen that shows the amount passed in the "money" extra and closes when the back image is
 * tapped.
 */
package com.mivetia.www.shangjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetia.www.shangjia.R;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    private ImageView tixian_layout_iv_back;
    private TextView tixian_layout_tv_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixian_layout);
    }

    @Override
    protected void findView() {
        tixian_layout_iv_back = (ImageView) findViewById(R.id.tixian_layout_iv_back);
        tixian_layout_tv_money = (TextView) findViewById(R.id.tixian_layout_tv_money);
    }

    @Override
    protected void initView() {
        // This runs from setContentView inside onCreate, after the intent is available. A missing
        // "money" extra yields null text.
        tixian_layout_tv_money.setText(getIntent().getStringExtra("money"));
    }

    @Override
    protected void setOnClick() {
        tixian_layout_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back image only closes the screen; no result is returned to the caller.
            case R.id.tixian_layout_iv_back:
                finish();
                break;
        }
    }
}
