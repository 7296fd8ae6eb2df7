/*
 * Shows order types as a single-choice RecyclerView list, where each row has an icon, a label from
 * ConfigUtil and a radio button. The selection is kept as an adapter position plus the holder that
 * shows it, so a click can uncheck the old row directly instead of rebinding it. Clicks then
 * report the new OrderType to an optional listener. onCreateViewHolder fetches configUtil, which
 * onBindViewHolder uses, and RecyclerView always creates a holder before binding it.
 */
package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

public class OrderTypeAdapter extends RecyclerView.Adapter<OrderTypeAdapter.OrderTypeViewHolder> {


    private Activity activity;
    private List<OrderType> orderTypes;
    private int customViewResource;

    /**
     * -1 means no row is selected; any other value is an index into orderTypes.
     */
    private int selectedPosition = -1;


    /**
     * Stays null until the first holder is created, and is fetched again on every later creation.
     */
    ConfigUtil configUtil;

    private OrderTypeChangedListener orderTypeChangeListener;
    public interface OrderTypeChangedListener {
        void onOrderTypeChanged(OrderType orderType);
    }

    private static final String TAG = "ORDER_TYPE_ADAPTER";


    // to keep the selected item/position in sync with the updated views
    private OrderTypeViewHolder selectedItem;


    // Initialize the necessary variables for the adapter view.
    public OrderTypeAdapter(Activity _activity, int _customViewResource, List<OrderType> _orderTypes, OrderType _selectedOrderType) {
        this.activity = _activity;
        this.customViewResource = _customViewResource;
        this.orderTypes = _orderTypes;

        if(_selectedOrderType != null) {
            // indexOf returns -1 when the type is not in the list, which is the same as no
            // selection; for example, a list of [PICKUP, DINEIN] with DINEIN selected gives 1.
            selectedPosition = _orderTypes.indexOf(_selectedOrderType);
        } else {
            selectedPosition = -1;
        }

    }


    @Override
    public OrderTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Setup the view holder that will be used to back each view.
        View orderTypeView = LayoutInflater.from(viewGroup.getContext()).inflate(customViewResource, viewGroup, false);

        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();

        return new OrderTypeViewHolder(orderTypeView);
    }

    @Override
    public void onBindViewHolder(final OrderTypeViewHolder holder, final int position) {

        long startTime = LoggingWithTime.startTime();

        // Reads the holder's current adapter position rather than the position argument.
        OrderType orderType = orderTypes.get(holder.getAdapterPosition());

        // The enum constant's name is the key that configUtil turns into the displayed label.
        String order_type = orderType.name();

        if (order_type != null && !order_type.isEmpty()) {
            // DINEIN, SELFDINEIN and RESERVATION share one icon, and STEWARD and POS share
            // another; any constant not matched here leaves the icon and text that the recycled
            // holder already had.
            if (orderType == OrderType.DRIVETHRU) {
                holder.iv_order_type.setImageResource(R.drawable.drive_thru);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.HOMEDELIVERY) {
                holder.iv_order_type.setImageResource(R.drawable.home_delivery);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.PICKUP) {
                holder.iv_order_type.setImageResource(R.drawable.take_away);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.DINEIN || orderType == OrderType.SELFDINEIN) {
                holder.iv_order_type.setImageResource(R.drawable.table_reservation);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.STEWARD || orderType == OrderType.POS) {
                holder.iv_order_type.setImageResource(R.drawable.steward_img);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.RESERVATION) {
                holder.iv_order_type.setImageResource(R.drawable.table_reservation);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            } else if (orderType == OrderType.BULKDELIVERY) {
                holder.iv_order_type.setImageResource(R.drawable.bulk_delivery);
                holder.tv_order_type.setText(configUtil.getEnumValue(order_type));
            }
        }

        // Holders are recycled, so the checked state must be set on every bind, both true and
        // false.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.rb_order_type.setChecked(true);

            // make sure the selectedItem object is in sync with the view object that currently is checked
            selectedItem = holder;
        } else {
            holder.rb_order_type.setChecked(false);
        }

        // Each bind sets a new listener, replacing the one the recycled view had before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // actually uncheck the previous radiobutton only once we know there is one selected item
                if (selectedPosition != -1) {
                    // Unchecks the previously selected row directly, without a notify call,
                    // through the holder saved when that row was bound or clicked.
                    selectedItem.rb_order_type.setChecked(false);
                }
                // Read at click time so that it reflects any moves since the row was bound.
                selectedPosition = holder.getAdapterPosition();

                // the clicked holder becomes the selected item
                selectedItem = holder;

                // now check the current selected one
                holder.rb_order_type.setChecked(true);

                // callback to update the selected order type after radio button change
                if(orderTypeChangeListener != null) {
                    // Reports the enum at the newly selected position; clicks made while no
                    // listener is set are not reported.
                    orderTypeChangeListener.onOrderTypeChanged(orderTypes.get(selectedPosition));
                }

            }
        });


        // Logs how long this bind took, measured from startTime, under TAG.
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);

    }

    @Override
    public int getItemCount() {
        return orderTypes.size();
    }

    /**
     * Looks up the four child views once per holder; the inflated layout must contain these ids,
     * and its rl_order_type must be a RelativeLayout or the cast fails.
     */
    public class OrderTypeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout view;
        RadioButton rb_order_type;
        ImageView iv_order_type;
        TextView tv_order_type;

        public OrderTypeViewHolder(View itemView) {
            super(itemView);
            view = (RelativeLayout) itemView.findViewById(R.id.rl_order_type);
            rb_order_type = (RadioButton) itemView.findViewById(R.id.rb_order_type);
            iv_order_type = (ImageView) itemView.findViewById(R.id.iv_order_type);
            tv_order_type = (TextView) itemView.findViewById(R.id.tv_order_type);
        }
    }
    /**
     * Can be set at any time, and replaces any listener set before.
     */
    public void setOrderTypeChangedListener(OrderTypeChangedListener _orderTypeChangedListener) {
        this.orderTypeChangeListener = _orderTypeChangedListener;
    }


}
