package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.dto.Order;

import java.util.List;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OrderAdapter(Activity activity, List<Order> orders, ProgressBar progressBar, TextView tv_no_orders, boolean history) {
        throw new UnsupportedOperationException();
    }

    public void getOrdersIfNotFetchedBefore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException();
    }
}
