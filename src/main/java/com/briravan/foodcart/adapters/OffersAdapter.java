/*
 * Binds a caller-owned list of offers to rows of offers_list_item, filling each row's three text
 * views from one offer. Whether rows react to taps depends only on the activity passed in. Under
 * MainActivity a tap records the offer's code with the activity and then triggers its back
 * handling, so the selection is set before the screen leaves.
 */
package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

/**
 * One row per offer: its name, description and code. On the catalogue screen a tap chooses the
 * offer and goes back, and the offers screen hands the code on as it leaves; elsewhere the list
 * only informs.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferHolder> {

    private static final String TAG = "OFFERS_ADAPTER";
    /**
     * Held as given, not copied; the caller must notify the adapter after changing it.
     */
    List<Offer> offers;
    Activity activity;

    public OffersAdapter(List<Offer> offers, Activity activity) {
        this.offers = offers;
        this.activity = activity;
    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long startTime = LoggingWithTime.startTime();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_list_item, parent, false);
        LoggingWithTime.getRunDurnation(TAG, "onCreateViewHolder", startTime);
        return new OfferHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        final Offer offer = offers.get(position);
        holder.tv_offer_name.setText(offer.getOfferName());
        holder.tv_offer_description.setText(offer.getOfferDescription());
        holder.tv_offer_code.setText(offer.getOfferCode());
        // The activity is fixed for the adapter's life, so either every row gets a listener or
        // none does, and a recycled row never keeps a listener it should not have.
        if (activity instanceof MainActivity) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).setSelectedOffer(offer.getOfferCode());
                    // Runs after setSelectedOffer so the chosen code is already stored when the
                    // back handling closes this screen.
                    activity.onBackPressed();
                }
            });
        }
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public static class OfferHolder extends RecyclerView.ViewHolder {
        TextView tv_offer_name;
        TextView tv_offer_description;
        TextView tv_offer_code;

        OfferHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only has to set text.
            tv_offer_name = (TextView) itemView.findViewById(R.id.tv_offer_name);
            tv_offer_description = (TextView) itemView.findViewById(R.id.tv_offer_description);
            tv_offer_code = (TextView) itemView.findViewById(R.id.tv_offer_code);
        }
    }
}
