package com.briravan.foodcart.util.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that opens its choices as a drop-down list under itself.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context, MODE_DROPDOWN);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        // The default spinner style is passed so the usual attributes still apply under the forced
        // drop-down mode.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
    }
}
