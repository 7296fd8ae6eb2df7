/*
 * Loads one page of a user's orders, either past ones or current ones, appends them to a list the
 * caller owns, and sorts that list newest first. The progress bar, when given, is shown in
 * onPreExecute and hidden in onPostExecute on the UI thread. The fetch, append and sort run on the
 * background thread against the same list object the caller holds, so that list changes while the
 * task runs.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderHistoryTask extends AsyncTask<String,Void,ArrayList<Order>> {
    private static final String TAG = "ORDER_HSTRY_ASYNC";
    private User user;
    private Activity activity;
    /**
     * Owned by the caller and mutated in place; it must be an ArrayList, because doInBackground
     * casts it to one when returning it.
     */
    private List<Order> orders;
    private int page;
    private int size;
    private ProgressBar progressBar;
    /**
     * Picks the endpoint: true fetches order history, false fetches current orders.
     */
    boolean history=false;
    public OrderHistoryTask(Activity activity,User user,List<Order> orders,
                            ProgressBar progressBar,int page,int size,boolean history){
        this.activity=activity;
        this.user=user;
        this.orders=orders;
        this.progressBar=progressBar;
        this.history=history;
        this.page=page;
        this.size=size;
    }

    @Override
    protected void onPreExecute() {
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<Order> doInBackground(String... params) {
        long startTime = LoggingWithTime.startTime();
        List<Order> list_ord_orders_local;
        if(history){
            list_ord_orders_local = OrderConnections.getOrderHistory(activity,user.getUserAccountId(),page,size);
        }
        else {
            list_ord_orders_local = OrderConnections.getCurrentOrders(activity, user.getUserAccountId(),page, size);
        }
        // A null page leaves the list's contents unchanged, but the list is still re-sorted and
        // returned.
        if (list_ord_orders_local != null) {
            orders.addAll(list_ord_orders_local);
        }
        // Each order counts by its placed date, or by its order date (then non-null) when it has
        // none, as the list shows it.
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order lhs, Order rhs) {
                if(lhs.getPlacedDate() != null && rhs.getPlacedDate() != null){
                    return lhs.getPlacedDate().compareTo(rhs.getPlacedDate());
                }
                return (lhs.getPlacedDate() != null ? lhs.getPlacedDate() : lhs.getOrderDate())
                        .compareTo(rhs.getPlacedDate() != null ? rhs.getPlacedDate() : rhs.getOrderDate());
            }
        });
        // Sorting ascending and then reversing gives newest first; for example, orders placed at
        // 10:00 and 12:00 end up as 12:00, then 10:00.
        Collections.reverse(orders);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return (ArrayList<Order>) orders;
    }

    @Override
    protected void onPostExecute(ArrayList<Order> list_ord_orders_local) {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
    }
}
