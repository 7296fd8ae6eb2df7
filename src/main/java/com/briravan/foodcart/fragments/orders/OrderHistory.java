/*
 * Lists the user's orders in a RecyclerView. Its OrderAdapter fills an initially empty list and is
 * handed the progress bar and the empty-list text. The history argument picks both the toolbar
 * title (the config's order-history title, otherwise the current-orders string) and what the
 * adapter is asked to fetch. createFragment always builds a new instance with that argument and
 * replaces the content of R.id.frame, adding it to the back stack under TAG.
 */
package com.briravan.foodcart.fragments.orders;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.OrderAdapter;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders on a screen of their own (OrdersActivity ORDERS_SCREEN): the order history,
 * or with history false only the current orders. OrderAdapter loads them page by page.
 */
public class OrderHistory extends Fragment {

    private static final String TAG = "ORDER_HISTORY";
    private static final String HISTORY = "HISTORY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        // Needs the arguments that createFragment sets; an instance created without them throws
        // NullPointerException here.
        boolean history = getArguments().getBoolean(HISTORY);
        SingleInvoiceFragment.initToolbar(getActivity(), view, history
                ? ConfigSingleton.getConfigSingleton().getConfigUtil().getOrderHistoryTitle() : getString(R.string.current_orders));
        List<Order> orders = new ArrayList<>();
        // The adapter receives the empty list together with the progress bar and the empty-list
        // text, and history decides what it fetches.
        OrderAdapter adapter = new OrderAdapter(getActivity(), orders, (ProgressBar) view.findViewById(R.id.progress_bar),
                (TextView) view.findViewById(R.id.no_orders), history);
        RecyclerView recycle_order_history = (RecyclerView) view.findViewById(R.id.recycle_order_history);
        recycle_order_history.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycle_order_history.setAdapter(adapter);
        adapter.getOrdersIfNotFetchedBefore();
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return view;
    }

    public static void createFragment(FragmentManager fragmentManager, boolean history, boolean fromCheckout) {
        long startTime = LoggingWithTime.startTime();
        // Unlike the login screens, no tagged instance is reused; each call puts a new screen on
        // the stack.
        OrderHistory fragment = new OrderHistory();
        Bundle bundle = new Bundle();
        bundle.putBoolean(HISTORY, history);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame, fragment, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
