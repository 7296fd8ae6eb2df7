/*
 * Lists orders in a RecyclerView through OrderAdapter, which receives the shared list, the
 * progress bar and the empty-state text and does the fetching itself. onCreateView finds the
 * views, and onActivityCreated builds the adapter with the history flag, attaches a vertical
 * layout manager and calls refresh. history must be set before onActivityCreated, because its
 * value is fixed in the adapter's constructor.
 */
package com.briravan.foodcart.fragments.orders;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.OrderAdapter;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class TabsOrderHistory extends Fragment {

    private static final String TAG = "TAB_ORDR_HSTR_FRGMNT";
    OrderAdapter adapter_order;
    Activity activity;
    ProgressBar progressBar;
    TextView tv_no_orders;
    /**
     * Starts empty and is handed to the adapter, which fills it.
     */
    List<Order> list_ord_orders = new ArrayList<>();
    RecyclerView recycle_orderHistory;
    /** The order history, or with false the current orders (OrdersActivity's HISTORY). */
    public boolean history = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an Activity is needed, so it may be OrdersActivity or MainActivity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        View orderHistoryView = inflater.inflate(R.layout.fragment_tabs_order_history, container, false);
        progressBar = (ProgressBar) orderHistoryView.findViewById(R.id.progress_bar);
        tv_no_orders = (TextView) orderHistoryView.findViewById(R.id.no_orders);
        recycle_orderHistory = (RecyclerView) orderHistoryView.findViewById(R.id.recycle_order_history);
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return orderHistoryView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        adapter_order = new OrderAdapter(activity, list_ord_orders, progressBar, tv_no_orders, history);
        recycle_orderHistory.setLayoutManager(new LinearLayoutManager(activity));
        recycle_orderHistory.setAdapter(adapter_order);
        refresh();
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    /**
     * Needs the adapter built in onActivityCreated; before that adapter_order is null. The adapter
     * fetches only if it has not fetched before, so repeated calls do not reload.
     */
    public void refresh() {
        adapter_order.getOrdersIfNotFetchedBefore();
    }

}
