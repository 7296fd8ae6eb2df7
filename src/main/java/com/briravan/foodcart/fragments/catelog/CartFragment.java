package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;

import com.briravan.foodcart.dto.User;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class CartFragment extends Fragment {

    public static void createCartFragment(FragmentManager fragmentManager) {
        throw new UnsupportedOperationException();
    }

    public void applyOffer(String promoCode, User user) {
        throw new UnsupportedOperationException();
    }
}
