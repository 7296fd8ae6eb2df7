/*
 * Shows the self dine-in screen by inflating its layout and has no other behavior; the empty
 * public constructor lets the framework recreate the fragment after restarts.
 */
package com.briravan.foodcart.fragments.steward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briravan.foodcart.R;

public class SelfDineIN extends Fragment {

    public SelfDineIN() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_self_dine_in, container, false);
    }
}
