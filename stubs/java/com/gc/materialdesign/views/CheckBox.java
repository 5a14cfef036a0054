// A small stand-in for the unserved library's widget (com.github.navasmdc:MaterialDesign's CheckBox):
// only the members this app calls. A plain check box with setOncheckListener(...) and isCheck().
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckBox extends android.widget.CheckBox {

    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(final OnCheckListener listener) {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheck(CheckBox.this, isChecked);
            }
        });
    }

    public boolean isCheck() {
        return isChecked();
    }
}
