package com.briravan.foodcart.fragments.orders;

import android.app.Fragment;
import android.app.FragmentManager;

import com.briravan.foodcart.dto.Store;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class SingleInvoiceFragment extends Fragment {

    public static void createFragment(FragmentManager fragmentManager, String orderId, Store selectedStore,
                                      boolean fromHistory, boolean placeOrder) {
        throw new UnsupportedOperationException();
    }
}
