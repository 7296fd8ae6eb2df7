/*
 * Lists saved delivery addresses as selectable cards and reports which one the user picks. Each
 * card is bound from one AddressLog: the non-empty address parts are joined into a single
 * multi-line string, and the card's radio button is checked when its address id equals the
 * selected id. Clicking a card stores the new id, moves the check from the previously checked
 * button to this one, and then passes the id to the optional ItemChangedListener.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressHolder> {

    /**
     * Id of the chosen address, starting from the constructor value and replaced on every card
     * click; while it is null, no row is checked during binding.
     */
    private String selectedAddressId;
    private List<AddressLog> allAddresses;
    private ItemChangedListener itemChangedListener;
    /**
     * Radio button that was last checked, either while binding the row that matches
     * selectedAddressId or by a click; the click handler unchecks it first, so one click never
     * leaves two buttons checked.
     */
    private RadioButton rbSelected;
    private static final String TAG = "DLVRY_LOC_ADAPTER";

    public AddressListAdapter(List<AddressLog> allAddresses, String selectedAddressId) {
        this.allAddresses = allAddresses;
        this.selectedAddressId = selectedAddressId;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_delivery_address, parent, false));
    }

    @Override
    public void onBindViewHolder(final AddressHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();

        // Reads the row through holder.getAdapterPosition(), so the address comes from the
        // holder's current place in the list.
        final AddressLog address = allAddresses.get(holder.getAdapterPosition());
        // Appends each non-null, non-empty part in a fixed order, and adds a separator only when
        // some text already precedes it, so missing parts leave no leading or doubled commas.
        String str_address = "";
        if (address.getAddressLine1() != null && !address.getAddressLine1().isEmpty()) {
            str_address = str_address + address.getAddressLine1();
        }

        if (address.getAddressLine2() != null && !address.getAddressLine2().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + ", " + address.getAddressLine2();
            else str_address = str_address + address.getAddressLine2();
        }

        if (address.getLandmark() != null && !address.getLandmark().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + ", " + address.getLandmark();
            else str_address = str_address + address.getLandmark();
        }

        // Locality, state and zipcode start a new line, while city and country follow a bare
        // comma; e.g. line1 "12 Main St", locality "Park", city "Pune" and zipcode "411001" give
        // "12 Main St, \nPark,Pune,\n 411001".
        if (address.getLocality() != null && !address.getLocality().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + ", \n" + address.getLocality();
            else str_address = str_address + address.getLocality();
        }

        if (address.getCity() != null && !address.getCity().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + "," + address.getCity();
            else str_address = str_address + address.getCity();
        }

        if (address.getState() != null && !address.getState().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + ",\n" + address.getState();
            else str_address = str_address + address.getState();
        }
        if (address.getCountry() != null && !address.getCountry().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + "," + address.getCountry();
            else str_address = str_address + address.getCountry();
        }

        if (address.getZipcode() != null && !address.getZipcode().isEmpty()) {
            if (!str_address.isEmpty()) str_address = str_address + ",\n " + address.getZipcode();
            else str_address = str_address + address.getZipcode();
        }
        // The closing period is added only to non-empty text, so an address with every part empty
        // shows an empty label.
        if (!str_address.isEmpty()) str_address = str_address + ".";

        // Both branches set the check state on every bind because holders are reused, and a
        // recycled holder would otherwise keep the check from the row it showed before.
        if (selectedAddressId != null && selectedAddressId.equals(address.getAddressId())) {
            holder.rb_address.setChecked(true);
            rbSelected = holder.rb_address;
        } else {
            holder.rb_address.setChecked(false);
        }

        holder.tv_address.setText(str_address);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the address captured by this bind, which is the row the card showed when
                // the listener was attached.
                selectedAddressId = address.getAddressId();
                // Unchecks the holder last checked, by a click or by binding the selected id.
                if(rbSelected != null) rbSelected.setChecked(false);
                rbSelected = holder.rb_address;
                rbSelected.setChecked(true);

                // The listener is optional and receives the new id only after the radio buttons
                // have been updated.
                if (itemChangedListener != null) {
                    itemChangedListener.onItemChanged(selectedAddressId);
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",startTime);
    }

    @Override
    public int getItemCount() {
        return allAddresses.size();
    }

    class AddressHolder extends RecyclerView.ViewHolder{

        CardView layout;
        TextView tv_address;
        RadioButton rb_address;

        AddressHolder(View itemView){
            super(itemView);
            layout = (CardView) itemView;
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            rb_address = (RadioButton) itemView.findViewById(R.id.rb_address);
        }
    }

    /**
     * Can be called at any time; passing null stops click notifications.
     */
    public void setItemChangedListener(ItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    public interface ItemChangedListener{
        void onItemChanged(String selectedAddressId);
    }
}
