package com.briravan.foodcart.fragments.orders;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OrderHistory extends Fragment {

    public static void createFragment(FragmentManager fragmentManager, boolean history, boolean fromCheckout) {
        throw new UnsupportedOperationException();
    }
}
