/*
 * Binds the steward's list of tables to rows that show each table's current dine-in order: item
 * count, status text, subtotal, and colours and an icon chosen by status. A row's order is found
 * in two steps through the activity, from table id to order id and then from order id to order. A
 * table with no order shows as empty. Tapping a row opens StewardDeliveredItemFragment for an
 * existing order, or calls startMainActivityForTable for an empty table, while the add-more link
 * always calls startMainActivityForTable; both first store the table and the order id on the
 * activity and its cart. notifyDataChanged sorts the tables, redraws every row and toggles the
 * no-orders text.
 */
package com.briravan.foodcart.fragments.steward;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.constants.DineInStatus;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.TableDineInComparator;

import java.util.Collections;
import java.util.List;

class StewardDineInsAdapter extends RecyclerView.Adapter<StewardDineInsAdapter.PendingOrderViewHolder> {

    private StewardActivity activity;
    /**
     * Passed on to startMainActivityForTable when a row or its add-more link is tapped.
     */
    private Fragment fragment;
    /**
     * Null until notifyDataChanged fills it from the activity if none was given; it is sorted in
     * place, so the caller's list is reordered too.
     */
    private List<TableDineIn> tables;
    /**
     * Optional; when set, notifyDataChanged shows it for an empty or null table list and hides it
     * otherwise.
     */
    private TextView tv_noOrders;

    StewardDineInsAdapter(StewardActivity activity, Fragment fragment, List<TableDineIn> tables){
        this.activity = activity;
        this.fragment = fragment;
        this.tables = tables;
    }

    @Override
    public PendingOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.steward_pending_list_item, parent, false);
        return new PendingOrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PendingOrderViewHolder holder, int position) {

        // Picks the table by the holder's current adapter position. A table whose lookups find no
        // order yields null, which the empty branch below handles.
        final TableDineIn table = this.tables.get(holder.getAdapterPosition());
        final OrderDineIn orderDineIn = this.activity.getOrdersMap().get(this.activity.getTableIdOrderIdMap().get(table.getTableId()));
        holder.tv_table_no.setText(table.getTableName());
        // Views are recycled, so an empty table must reset the count, status, icon, colours and
        // subtotal left by an earlier row.
        if (orderDineIn == null || orderDineIn.getOrderId() == null){
            holder.tv_items.setText(this.activity.getResources().getString(R.string.cart_count_items));
            holder.tv_no_of_items.setText("0");
            holder.tv_order_status.setText("");
            holder.img_order_status.setVisibility(View.GONE);
            holder.tv_subtotal.setText("");
            holder.ll_topLayout.setBackground(null);
            holder.img_table.clearColorFilter();
            holder.tv_table_no.setTextColor(holder.tableNoColors);
        } else {
            // The singular label is used only for exactly one product: a count of 1 gives
            // cart_count_item, while 0 or 3 give cart_count_items.
            if(orderDineIn.getProducts() != null && orderDineIn.getProducts().size() == 1){
                holder.tv_items.setText(this.activity.getResources().getString(R.string.cart_count_item));
            } else {
                holder.tv_items.setText(this.activity.getResources().getString(R.string.cart_count_items));
            }
            holder.tv_no_of_items.setText(String.valueOf(orderDineIn.getProducts().size()));
            holder.tv_order_status.setText(orderDineIn.getOrderStatus());
            PriceAndCurrency.setPriceWithPrecision(holder.tv_subtotal, orderDineIn.getSubTotal());
            // Only INPROGRESS and PROCESSING set the status icon; other statuses show none, and an
            // unknown status keeps the previous colours.
            holder.img_order_status.setImageDrawable(null);
            holder.img_order_status.setVisibility(View.VISIBLE);
            // Status strings are compared with the DineInStatus enum names, so they must match
            // those names exactly, including case.
            if (orderDineIn.getOrderStatus().equals(DineInStatus.INPROGRESS.name())) {
                holder.ll_topLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.steward_status_process));
                ImageUtil.changeImageColor(this.activity, holder.img_table, R.color.steward_status_process_dark);
                holder.img_order_status.setImageResource(R.drawable.steward_img);
                holder.tv_table_no.setTextColor(this.activity.getResources().getColor(R.color.steward_status_process_dark));
            } else if (orderDineIn.getOrderStatus().equals(DineInStatus.PROCESSING.name())) {
                holder.ll_topLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.steward_status_process));
                ImageUtil.changeImageColor(this.activity, holder.img_table, R.color.steward_status_process_dark);
                holder.img_order_status.setImageResource(R.drawable.dine_in_delivered);
                holder.tv_table_no.setTextColor(this.activity.getResources().getColor(R.color.steward_status_process_dark));
            } else if (orderDineIn.getOrderStatus().equals(DineInStatus.NEW.name())) {
                holder.ll_topLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.steward_status_new));
                ImageUtil.changeImageColor(this.activity, holder.img_table, R.color.steward_status_new_dark);
                holder.tv_table_no.setTextColor(this.activity.getResources().getColor(R.color.steward_status_new_dark));
            } else if (orderDineIn.getOrderStatus().equals(DineInStatus.PAYMENTPENDING.name())) {
                holder.ll_topLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.steward_status_pending));
                ImageUtil.changeImageColor(this.activity, holder.img_table, R.color.steward_status_pending_dark);
                holder.tv_table_no.setTextColor(this.activity.getResources().getColor(R.color.steward_status_pending_dark));
            } else if (orderDineIn.getOrderStatus().equals(DineInStatus.COMPLETED.name())) {
                holder.ll_topLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.steward_status_completed));
                ImageUtil.changeImageColor(this.activity, holder.img_table, R.color.steward_status_completed_dark);
                holder.tv_table_no.setTextColor(this.activity.getResources().getColor(R.color.steward_status_completed_dark));
            }
        }

        // Listeners are reassigned on every bind, so they act on the table and order captured at
        // this bind, not on a recycled row's earlier contents.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table and the cart's table number are set before navigating, so the next
                // screen reads the tapped table.
                activity.setTableDineIn(table);
                activity.getCart().setTableNo(table.getTableId());
                // An empty table has no order to show, so the order id is cleared on the activity
                // and the cart before startMainActivityForTable runs. Otherwise the order id is
                // written to both, keeping them in step, and that order's delivered-items screen
                // opens.
                if(orderDineIn == null || orderDineIn.getOrderId() == null){
                    activity.setOrderID(null);
                    activity.getCart().setOrderId(null);
                    activity.startMainActivityForTable(fragment);
                } else {
                    activity.setOrderID(orderDineIn.getOrderId());
                    activity.getCart().setOrderId(orderDineIn.getOrderId());
                    StewardDeliveredItemFragment.createStewardDeliveredFragment(activity.getFragmentManager(),
                            orderDineIn.getOrderId());
                }
            }
        });
        // Unlike a row tap, this always calls startMainActivityForTable, carrying the existing
        // order id, or null for an empty table.
        holder.tv_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setTableDineIn(table);
                activity.getCart().setTableNo(table.getTableId());
                if(orderDineIn == null || orderDineIn.getOrderId() == null){
                    activity.setOrderID(null);
                    activity.getCart().setOrderId(null);
                } else {
                    activity.setOrderID(orderDineIn.getOrderId());
                    activity.getCart().setOrderId(orderDineIn.getOrderId());
                }
                activity.startMainActivityForTable(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.tables != null ? this.tables.size() : 0;
    }

    void setNoOrdersTextView(TextView tv_no_orders){
        this.tv_noOrders = tv_no_orders;
    }

    /**
     * Loads the list from the activity only when none was given, then sorts it with
     * TableDineInComparator before redrawing, so rows follow the comparator's order after every
     * refresh.
     */
    void notifyDataChanged(){
        if(this.tables == null){
            this.tables = this.activity.getTables();
        }
        if(this.tables != null){
            Collections.sort(this.tables, new TableDineInComparator());
        }
        notifyDataSetChanged();
        // The no-orders text follows the table list, not the orders: any table, even one without
        // an order, hides it.
        if(this.tv_noOrders != null){
            if (this.tables == null || this.tables.size() == 0) {
                this.tv_noOrders.setVisibility(View.VISIBLE);
            } else {
                this.tv_noOrders.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up each row's views once per inflated row, so binds do not repeat findViewById.
     */
    class PendingOrderViewHolder extends RecyclerView.ViewHolder {

        TextView tv_table_no;
        TextView tv_no_of_items;
        TextView tv_order_status;
        TextView tv_subtotal;
        TextView tv_add_more;
        TextView tv_items;
        ImageView img_table;
        ImageView img_order_status;
        LinearLayout ll_topLayout;
        /** The table name's colour as the layout gives it, for a row that shows an empty table. */
        final ColorStateList tableNoColors;

        PendingOrderViewHolder(View itemView) {
            super(itemView);

            tv_table_no = itemView.findViewById(R.id.tv_steward_pending_table_no);
            tv_no_of_items = itemView.findViewById(R.id.tv_steward_pending_no_of_items);
            tv_order_status = itemView.findViewById(R.id.tv_steward_pending_order_status);
            tv_subtotal = itemView.findViewById(R.id.tv_steward_pending_amount);
            tv_add_more = itemView.findViewById(R.id.tv_steward_pending_add_more);
            tv_items = itemView.findViewById(R.id.tv_steward_pending_items);
            img_table = itemView.findViewById(R.id.img_steward_pending_table);
            img_order_status = itemView.findViewById(R.id.img_steward_pending_order_state);
            ll_topLayout = itemView.findViewById(R.id.ll_steward_pending_table_no);
            // Read here, before any bind recolours the text, so it holds the layout's own colours.
            tableNoColors = tv_table_no.getTextColors();
        }
    }

}
