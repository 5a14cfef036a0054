/*
 * Shows statistics for one staff member, taken from the "staff" Serializable extra of the
 * launching Intent. Views are looked up in findView, and the single row gets this activity's
 * listener in setOnClick.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Staff;

public class StaffTongJiActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout staff_tongji_rl;
    /**
     * Static, so every instance shares it and each onCreate replaces it; it is null when the
     * Intent carries no "staff" extra.
     */
    public static Staff staff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_tongji_layout);
        Intent intent = getIntent();
        staff = (Staff) intent.getSerializableExtra("staff");
    }

    @Override
    protected void findView() {
        staff_tongji_rl = (RelativeLayout) findViewById(R.id.staff_tongji_rl_tongji);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        staff_tongji_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.staff_tongji_rl_tongji:
                break;
        }
    }
}
