package com.briravan.foodcart.fragments.login;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class SettingsFragment extends Fragment {

    public static void createFragment(FragmentManager fragmentManager) {
        throw new UnsupportedOperationException();
    }
}
