/*
 * Lists the user's reservations through a ReservationsAdapter as DineInListScreen does, but as a
 * support-library fragment with no toolbar and no load on creation. onCreate stores the host and
 * the saved user, onCreateView binds the views, and onActivityCreated builds the adapter and the
 * swipe handler. The list loads only on a swipe or when a caller invokes refresh.
 */
package com.briravan.foodcart.fragments.dinein;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.ReservationsAdapter;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class TabReservationList extends Fragment {
    /**
     * Same text as DineInListScreen's TAG; here it is used only in log messages.
     */
    private static final String TAG = "DINEINLIST";
    private OrdersActivity activity;
    private List<Reservation> reservations = new ArrayList<>();
    private ReservationsAdapter adapter;
    private RecyclerView recyclerview;
    private ProgressBar progressBar;
    private TextView tvNoReservations;
    SwipeRefreshLayout refreshResv;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        View fragmentView = inflater.inflate(R.layout.fragment_dine_in_list_tab, container, false);
        tvNoReservations = (TextView) fragmentView.findViewById(R.id.tv_dine_in_list_no_reservations);
        recyclerview = (RecyclerView) fragmentView.findViewById(R.id.recycle_dine_in_list);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        refreshResv = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swiperefresh);
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return fragmentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        // The host must be an OrdersActivity or this cast throws.
        activity = (OrdersActivity) getActivity();
        user = UserStorage.getUser(activity);
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ReservationsAdapter(activity, reservations, user, progressBar, tvNoReservations);
        recyclerview.setAdapter(adapter);

        // Unlike DineInListScreen, nothing here starts a first load, so the list stays empty until
        // refresh runs from a swipe or an outside caller.
        refreshResv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.i(TAG, "User refreshed the reservations page!");
                refresh(true);
            }
        });
        refreshResv.setColorSchemeResources(R.color.primary_dark);
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }
    /**
     * Callers must wait until onActivityCreated has built the adapter, since before that it is
     * null and this throws. The spinner is cleared as soon as the adapter call returns.
     */
    public void refresh(boolean forcedRefresh) {
        long startTime = LoggingWithTime.startTime();
        adapter.getDineInListTask(forcedRefresh);
        refreshResv.setRefreshing(false);
        LoggingWithTime.getRunDurnation(TAG, "refresh", startTime);
    }
}
