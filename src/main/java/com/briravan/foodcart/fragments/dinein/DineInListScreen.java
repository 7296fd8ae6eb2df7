/*
 * Shows the user's reservation history as a list in a full-screen fragment with its own toolbar.
 * onCreate stores the host, which must be an OrdersActivity, and the saved user, and onCreateView
 * binds the views. onActivityCreated sets the toolbar title from config, builds a
 * ReservationsAdapter over the local list with the progress bar and empty-state text, wires
 * swipe-to-refresh and starts a first load. The loading itself is done by the adapter, triggered
 * through refresh.
 */
package com.briravan.foodcart.fragments.dinein;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.ReservationsAdapter;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class DineInListScreen extends Fragment {
    private static final String TAG = "DINEINLIST";
    private OrdersActivity activity;
    /**
     * Starts empty and is handed to the adapter, which is where it gets filled.
     */
    private List<Reservation> reservations = new ArrayList<>();
    private ReservationsAdapter adapter;
    private RecyclerView recyclerview;
    private View fragmentView;
    private ProgressBar progressBar;
    private TextView tvNoReservations;
    SwipeRefreshLayout refreshResv;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        fragmentView = inflater.inflate(R.layout.fragment_dine_in_list_screen, container, false);
        recyclerview = (RecyclerView) fragmentView.findViewById(R.id.recycle_dine_in_list);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        refreshResv= (SwipeRefreshLayout) fragmentView.findViewById(R.id.swiperefresh);
        tvNoReservations = (TextView) fragmentView.findViewById(R.id.tv_dine_in_list_no_reservations);
        LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);
        return fragmentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (OrdersActivity) getActivity();
        user= UserStorage.getUser(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        initToolbar(ConfigSingleton.getConfigSingleton().getConfigUtil().getReservationsHistoryTabTitle());
        recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter receives the progress bar and the no-reservations text so it can update them
        // itself while loading.
        adapter = new ReservationsAdapter(activity, reservations,user,progressBar,tvNoReservations);
        recyclerview.setAdapter(adapter);
        refreshResv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.i(TAG, "User refreshed the reservations page!");
                refresh(true);
            }
        });
        refreshResv.setColorSchemeResources(R.color.primary_dark);
        // Loads once on first display, with the same forced flag a swipe uses.
        refresh(true);
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    /**
     * Hides the toolbar's image and description views, tints the back icon white and makes the
     * back area act as the activity's Back; a null title leaves the layout's own text in place.
     */
    private void initToolbar(String title) {
        long startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
        View ll_img = fragmentView.findViewById(R.id.ll_img);
        ll_img.setVisibility(View.GONE);
        ImageView iv_back = (ImageView) fragmentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) fragmentView.findViewById(R.id.tv_title);

        View tv_title_desc = fragmentView.findViewById(R.id.tv_title_desc);
        tv_title_desc.setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, iv_back);
        if (title != null) tv_title.setText(title);
        // Set onclick listener.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"initToolbar",startTime);
    }
    /**
     * The adapter is created in onActivityCreated, so calling this earlier throws
     * NullPointerException. The swipe spinner is turned off as soon as the adapter call returns,
     * without waiting for any callback here.
     */
    public void refresh(boolean forcedRefresh) {
        long startTime = LoggingWithTime.startTime();
        adapter.getDineInListTask(forcedRefresh);
        refreshResv.setRefreshing(false);
        LoggingWithTime.getRunDurnation(TAG,"refresh",startTime);
    }

    /**
     * Reuses the fragment registered under TAG if there is one; when it is not visible, it
     * replaces R.id.frame and is added to the back stack without a name.
     */
    public static void getDineInListFragment(final FragmentManager manager, boolean animate) {
        long startTime = LoggingWithTime.startTime();
        if(manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new DineInListScreen();
            }
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"getDineInListFragment",startTime);
    }
}
