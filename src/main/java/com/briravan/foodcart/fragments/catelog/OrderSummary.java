package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OrderSummary extends Fragment {

    public static void createFragment(FragmentManager fragmentManager, String orderId, String orderType, String promoCode) {
        throw new UnsupportedOperationException();
    }
}
