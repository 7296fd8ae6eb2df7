package com.briravan.foodcart.util;

import android.view.View;

/**
 * Base click listener; subclasses call super.onClick(v) first. It disables the clicked view for a
 * moment, so a quick second tap cannot submit the same action twice.
 */
public class OnClickListener implements View.OnClickListener {

    private static final long CLICK_INTERVAL = 1000;

    @Override
    public void onClick(final View v) {
        // A disabled view ignores taps; it is re-enabled 1000 ms later from the view's own queue.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, CLICK_INTERVAL);
    }
}
