/*
 * Shows a list of strings in a RecyclerView, narrowed by a case-insensitive prefix filter. A
 * tapped row is reported through ItemChangedListener as its index in the full, unfiltered list.
 * filterItems rebuilds the visible rows from the full list and redraws.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringItemHolder>{

    /**
     * Kept by reference, not copied. filteredStrings is a separate list holding the rows currently
     * shown.
     */
    private List<String> allStrings;
    private List<String> filteredStrings;
    /**
     * Starts as the index passed to the constructor and is overwritten by each tap.
     */
    private int selectedPosition;
    private static final String TAG = "DLVRY_LOC_ADAPTER";

    private ItemChangedListener itemChangedListener;

    public StringListAdapter(List<String> allStrings,int selectedDeliveryLocation) {
        this.allStrings = allStrings;
        this.selectedPosition=selectedDeliveryLocation;
        this.filteredStrings = new ArrayList<String>();
        this.filteredStrings.addAll(allStrings);
    }

    @Override
    public StringItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_delivery_location, parent, false);
        return new StringItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final StringItemHolder holder, final int position) {
        long start = LoggingWithTime.startTime();
        // The click handler reads the adapter position again at tap time, so a row that moved
        // after a refilter reports its current string.
        final String data = filteredStrings.get(holder.getAdapterPosition());
        holder.tv_delivery_location.setText(data);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position in the unfiltered list
                selectedPosition = allStrings.indexOf(filteredStrings.get(holder.getAdapterPosition()));
                // indexOf returns the first match, so with duplicate strings the first copy's
                // index is reported.
                if(itemChangedListener != null){
                    itemChangedListener.onItemChanged(selectedPosition);
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",start);
    }

    @Override
    public int getItemCount() {
        return filteredStrings.size();
    }


    public void setItemChangedListener(ItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    public void filterItems(String search_term) {
        filteredStrings.clear();
        for(String item: allStrings){
            // Both sides are uppercased, so "de" matches "Delhi". An empty term keeps every item.
            if(item.toUpperCase().startsWith(search_term.toUpperCase())){
                filteredStrings.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public class StringItemHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        TextView tv_delivery_location;
        public StringItemHolder(View itemView) {
            super(itemView);
            layout= (LinearLayout)itemView;
            tv_delivery_location= (TextView)itemView.findViewById(R.id.tv_delivery_location);
        }
    }

    public interface ItemChangedListener{
        void onItemChanged(int position);
    }
}
