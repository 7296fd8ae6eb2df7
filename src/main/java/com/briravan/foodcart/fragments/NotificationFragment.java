/*
 * Abstract platform fragment whose subclasses must handle order id and status updates.
 */
package com.briravan.foodcart.fragments;

import android.app.Fragment;

public abstract class NotificationFragment extends Fragment {

    public abstract void addNewOrUpdateOrder(String orderId, String orderStatus);

}
