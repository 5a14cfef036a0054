// A small stand-in for the unserved library's widget (com.weiwangcn.betterspinner's BetterSpinner):
// only the members this app calls. A text field that cannot be typed into and opens a drop-down
// list of all its adapter's items when clicked or touched; setAdapter, setText, getText are inherited.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        super(context);
        setKeyListener(null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
    }

    // No filtering by the text: the list always shows every item.
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (getAdapter() != null) {
            showDropDown();
        }
        return true;
    }
}
