package com.briravan.foodcart;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class FullImageDisplayActivity extends AppCompatActivity {

    public static void showFullScreenImage(Activity activity, String imageUrl) {
        throw new UnsupportedOperationException();
    }
}
