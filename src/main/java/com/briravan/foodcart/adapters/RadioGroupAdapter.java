/*
 * Shows add-ons as single-choice rows, each with its catalogue product name and a price that
 * appears only when it is nonzero. The choice is held as a product id in selectedAddOn. A row
 * click records the id and checks that row's button, and lastChecked keeps the previously checked
 * button so it can be unchecked directly, without redrawing the list. setSelectedAddOn replaces
 * the choice from outside and rebinds every row, and getSelectedAddOn reads it back.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

public class RadioGroupAdapter extends RecyclerView.Adapter<RadioGroupAdapter.AddOnRadioViewHolder> {

    private static final String TAG = "RADIO_GRP_ADAPTER";

    private MainActivity activity;
    private List<AddOn> addOns;
    private CatalogueSingleton catalogue;

    /**
     * Product id of the chosen add-on, compared with AddOn.getAddonProductId; null means nothing
     * is chosen yet.
     */
    private String selectedAddOn;

    /**
     * Button checked most recently, kept so a click can uncheck it directly instead of rebinding
     * the whole list.
     */
    private RadioButton lastChecked;

    public RadioGroupAdapter(MainActivity activity, List<AddOn> addOns, CatalogueSingleton catalogue) {
        this.activity = activity;
        this.addOns = addOns;
        this.catalogue = catalogue;
    }

    @Override
    public AddOnRadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        return new AddOnRadioViewHolder(layoutInflater.inflate(R.layout.new_addon_list_item, null));
    }

    @Override
    public void onBindViewHolder(final AddOnRadioViewHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();

        final AddOn addOn = addOns.get(holder.getAdapterPosition());
        // A zero price leaves the price text blank, so a free add-on shows only its name; any
        // other value, negative included, is formatted by PriceAndCurrency.
        if (Double.compare(addOn.getPrice(), 0) != 0) {
            PriceAndCurrency.setPriceWithPrecision(holder.tv_addon_price, addOn.getPrice());
        } else {
            holder.tv_addon_price.setText("");
        }

        // The display name is looked up in the catalogue by the add-on's product id rather than
        // taken from the add-on itself.
        holder.tv_addon_name.setText(catalogue.getProduct(addOn.getAddonProductId()).getProductName());
        // The selected row is checked and every other row unchecked, so a recycled view keeps
        // no stale check.
        if (selectedAddOn != null && selectedAddOn.equals(addOn.getAddonProductId())) {
            if (lastChecked != null) {
                lastChecked.setChecked(false);
            }
            holder.radio_button.setChecked(true);
            lastChecked = holder.radio_button;
        } else {
            holder.radio_button.setChecked(false);
        }

        holder.rl_addon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a different row moves the check here. A click on the row already
                // chosen matches neither branch, so tapping can change the choice but never clear
                // it.
                if (selectedAddOn != null && !selectedAddOn.equals(addOn.getAddonProductId())) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                    }
                    holder.radio_button.setChecked(true);
                    selectedAddOn = addOn.getAddonProductId();
                    lastChecked = holder.radio_button;
                } else if (selectedAddOn == null) {
                    selectedAddOn = addOn.getAddonProductId();
                    holder.radio_button.setChecked(true);
                    lastChecked = holder.radio_button;
                }
            }
        });

        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    @Override
    public int getItemCount() {
        return addOns.size();
    }

    public static class AddOnRadioViewHolder extends RecyclerView.ViewHolder {

        RadioButton radio_button;
        TextView tv_addon_name, tv_addon_price;
        RelativeLayout rl_addon;

        public AddOnRadioViewHolder(View itemView) {
            super(itemView);
            radio_button = itemView.findViewById(R.id.radio_button);
            tv_addon_name = itemView.findViewById(R.id.tv_addon_name);
            tv_addon_price = itemView.findViewById(R.id.tv_addon_price);
            rl_addon = itemView.findViewById(R.id.rl_addon);
        }
    }

    /**
     * Returns the chosen product id, or null while nothing is chosen.
     */
    public String getSelectedAddOn() {
        return selectedAddOn;
    }

    /**
     * Redraws every row so the checked state follows the new id; passing null unchecks them all.
     */
    public void setSelectedAddOn(String selectedAddOn) {
        this.selectedAddOn = selectedAddOn;
        notifyDataSetChanged();
    }
}
