/*
 * Base for screens: setting a layout by resource ID then calls the subclass hooks to find views,
 * set them up and attach click handlers, in that order.
 */
package com.mivetia.www.shangjia.activity;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findView();
        initView();
        setOnClick();
    }

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void setOnClick();
}
