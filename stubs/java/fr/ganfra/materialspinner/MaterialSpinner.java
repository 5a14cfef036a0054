// A small stand-in for the unserved library's widget (fr.ganfra:material-spinner's MaterialSpinner):
// only the members this app calls. A plain Spinner; setAdapter and setOnItemSelectedListener are inherited.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MaterialSpinner extends Spinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
