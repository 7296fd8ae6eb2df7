package com.briravan.foodcart.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard of whichever view of the activity holds the focus.
 */
public class KeyBoardHide {

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
