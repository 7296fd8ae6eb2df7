/*
 * Shows a list of add-ons as check rows and lets the user tick up to a maximum number of them. The
 * constructor copies any preselected product ids into the adapter's own list. Binding reads that
 * list to set each box, and a tap on a row adds or removes the row's add-on product id there,
 * refusing additions once the maximum is reached. Names come from the catalogue by add-on product
 * id, and a zero price leaves the price text blank. Callers read the result through
 * getSelectedAddOns.
 */
package com.briravan.foodcart.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.AddOnRadioViewHolder> {

    private List<AddOn> addOns;
    private MainActivity activity;
    /**
     * Add-on product ids currently ticked; owned by this adapter after construction and changed in
     * place by row taps.
     */
    private List<String> selectedAddOns;
    private CatalogueSingleton catalogue;
    /**
     * Upper bound on ticked add-ons, checked before each addition; with max 0 every tap on an
     * unticked row only shows the warning toast.
     */
    private final int max;
    private final int min;

    private  final static String TAG= "CHECKBOXADAPTER";


    public CheckBoxAdapter(MainActivity activity,
                           List<AddOn> addOns,
                           List<String> selectedAddOns,
                           CatalogueSingleton catalogue,
                           int min,
                           int max) {
        long start_time = LoggingWithTime.startTime();
        this.activity = activity;
        this.addOns = addOns;
        this.catalogue = catalogue;
        this.min = min;
        this.max = max;
        this.selectedAddOns = selectedAddOns;
        // Starts from a fresh list so taps never change the caller's list; a null argument leaves
        // it empty rather than null.
        this.selectedAddOns= new ArrayList<>();
        if(selectedAddOns != null){
            this.selectedAddOns.addAll(selectedAddOns);
        }else{
            this.selectedAddOns= new ArrayList<>();
        }
        LoggingWithTime.getRunDurnation(TAG, "CheckBoxAdapter", start_time);

    }


    @NonNull
    @Override
    public AddOnRadioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        long start_time = LoggingWithTime.startTime();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        LoggingWithTime.getRunDurnation(TAG, "onCreateViewHolder", start_time);
        return new AddOnRadioViewHolder(layoutInflater.inflate(R.layout.new_addon_check_list_item, null));
    }



    @Override
    public void onBindViewHolder(@NonNull final AddOnRadioViewHolder holder, final int position) {
        long start_time = LoggingWithTime.startTime();
        // Reads the row by the holder's current adapter position; the click listener below works
        // on this same addOn.
        final AddOn addOn = addOns.get(holder.getAdapterPosition());
        // Double.compare treats only an exact 0.0 as free; such rows get empty price text, cleared
        // explicitly because the holder may be recycled from a priced row.
        if(Double.compare(addOn.getPrice(),0.0) != 0) {
            PriceAndCurrency.setPriceWithPrecision(holder.tv_addon_price, addOn.getPrice());
        }else {
            holder.tv_addon_price.setText("");

        }
        holder.tv_addon_name.setText(catalogue.getProduct(addOn.getAddonProductId()).getProductName());
        // Sets the box both ways so a recycled holder does not keep the previous row's tick.
        if((selectedAddOns != null) && (selectedAddOns.contains(addOn.getAddonProductId()))){
            holder.check_box.setChecked(true);
        } else {
            holder.check_box.setChecked(false);
        }

        holder.rl_addOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((selectedAddOns !=null) && (!selectedAddOns.contains(addOn.getAddonProductId()))){
                    // Adds only while the count is below max: with max 3 and three ids ticked, 3 >
                    // 3 is false, so the fourth tap shows the toast and the box stays unticked.
                    if(max > selectedAddOns.size()) {
                        holder.check_box.setChecked(true);
                        selectedAddOns.add(addOn.getAddonProductId());
                    }else{
                        Toast.makeText(activity, activity.getString(R.string.selected_max_addons), Toast.LENGTH_LONG).show();
                    }
                }else if(selectedAddOns != null) {
                    holder.check_box.setChecked(false);
                    selectedAddOns.remove(addOn.getAddonProductId());
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", start_time);
    }


    @Override
    public int getItemCount() {
        return addOns.size();
    }

    /**
     * Holds the row's check box, name, price and clickable layout, looked up once per inflated
     * row.
     */
    public static class AddOnRadioViewHolder extends RecyclerView.ViewHolder {

        CheckBox check_box;
        TextView tv_addon_name;
        TextView tv_addon_price;
        RelativeLayout rl_addOn;


        public AddOnRadioViewHolder(View view) {
            super(view);
            long start_time = LoggingWithTime.startTime();
            check_box = (CheckBox) view.findViewById(R.id.check_box);
            tv_addon_name = (TextView) view.findViewById(R.id.tv_addon_name);
            tv_addon_price = (TextView) view.findViewById(R.id.tv_addon_price);
            rl_addOn = (RelativeLayout) view.findViewById(R.id.rl_addon);
            LoggingWithTime.getRunDurnation(TAG, "AddOnRadioViewHolder", start_time);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects every tap made so far and later
     * taps keep changing it.
     */
    public List<String> getSelectedAddOns() {
        return selectedAddOns;
    }
}
