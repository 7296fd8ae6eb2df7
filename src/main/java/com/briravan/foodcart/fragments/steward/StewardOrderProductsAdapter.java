package com.briravan.foodcart.fragments.steward;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.User;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class StewardOrderProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public StewardOrderProductsAdapter(StewardActivity activity, String orderId, User user, String storeId,
                                       String tableId, RelativeLayout bottomCartBar, TextView tvSubTotal) {
        throw new UnsupportedOperationException();
    }

    public void setNoProductsTextView(TextView tv_no_products) {
        throw new UnsupportedOperationException();
    }

    public void notifyDataChanged(Order order) {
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
