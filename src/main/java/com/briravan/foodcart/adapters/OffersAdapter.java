package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.briravan.foodcart.dto.Offer;

import java.util.List;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OffersAdapter(List<Offer> offers, Activity activity) {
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
