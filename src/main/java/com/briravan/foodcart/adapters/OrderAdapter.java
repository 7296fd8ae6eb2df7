/*
 * Shows a caller-owned order list and fills it page by page: getOrdersIfNotFetchedBefore starts
 * the first load, and binding the last row asks for the next page. nextPage, loading and lastPage
 * together keep at most one page request in flight and stop requests once a short page arrives.
 * Each page task gets a copy of the list and returns the whole new list, which replaces the shown
 * one on the UI thread and toggles the empty label. Cancelling asks for confirmation, calls the
 * server off the UI thread and, on success, marks the order cancelled in place.
 */
package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.OrderHistoryTask;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.OrderStatus;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.orders.SingleInvoiceFragment;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders, newest first, loaded a page at a time: the first page on request, the next
 * one when the last row shows. A row opens the order's invoice; an order that is not cancelled
 * can be rated, and a placed order that the kitchen has not taken up yet can be cancelled.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private static final String TAG = "ORDER_ADAPTER";
    /**
     * Rows asked for per page; a page that adds fewer new rows than this marks the end.
     */
    private static final int PAGE_SIZE = 10;

    private final Activity activity;
    private final List<Order> orders;
    private final ProgressBar progressBar;
    private final TextView tv_no_orders;
    /**
     * Passed unchanged to every page task.
     */
    private final boolean history;
    /**
     * Starts at 0 and rises by one after each page arrives.
     */
    private int nextPage;
    /**
     * Set before the first load, so repeated calls start that load only once.
     */
    private boolean fetched;
    /**
     * True while a page task runs, so binding the last row again does not start a second task.
     */
    private boolean loading;
    /**
     * Once true, no further pages are asked for.
     */
    private boolean lastPage;

    public OrderAdapter(Activity activity, List<Order> orders, ProgressBar progressBar, TextView tv_no_orders, boolean history) {
        this.activity = activity;
        this.orders = orders;
        this.progressBar = progressBar;
        this.tv_no_orders = tv_no_orders;
        this.history = history;
    }

    public void getOrdersIfNotFetchedBefore() {
        if (!fetched) {
            fetched = true;
            loadNextPage();
        }
    }

    /**
     * The task sorts its own copy of the list off the UI thread; the shown list takes it after.
     */
    private void loadNextPage() {
        User user = UserStorage.getUser(activity);
        // Without a stored user no page is asked for. Because fetched is already true,
        // getOrdersIfNotFetchedBefore will not try again.
        if (user == null || loading || lastPage) {
            return;
        }
        loading = true;
        new OrderHistoryTask(activity, user, new ArrayList<>(orders), progressBar, nextPage, PAGE_SIZE, history) {
            @Override
            protected void onPostExecute(ArrayList<Order> result) {
                super.onPostExecute(result);
                loading = false;
                // The new rows are the result's size minus the rows shown before. With 10 shown
                // and 17 returned, 7 is under 10, so this was the last page. With 20 returned, 10
                // is not under 10, so paging continues.
                lastPage = result.size() - orders.size() < PAGE_SIZE;
                nextPage++;
                // The list is cleared and refilled rather than replaced, because the caller holds
                // the same list object.
                orders.clear();
                orders.addAll(result);
                tv_no_orders.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        final Order order = orders.get(position);
        holder.tv_order_id.setText(activity.getString(R.string.order_id_format, order.getOrderId()));
        holder.tv_order_total.setText(PriceAndCurrency.getPriceWithFormat(order.getTotalAmount()));
        // Shows the placed date when set, otherwise the order date, then the store name when there
        // is a store, then the order type's text.
        holder.tv_order_details.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
                order.getPlacedDate() != null ? order.getPlacedDate() : order.getOrderDate())
                + (order.getStore() != null ? ", " + order.getStore().getName() : "")
                + ", " + SingleInvoiceFragment.getEnumText(order.getOrderType()));
        boolean cancelled = OrderStatus.CANCELLED.name().equals(order.getOrderStatus());
        holder.tv_order_status.setText(SingleInvoiceFragment.getEnumText(order.getOrderStatus()));
        // Red for cancelled orders, green for every other status.
        holder.tv_order_status.setTextColor(activity.getResources().getColor(cancelled
                ? R.color.dinein_status_red_color : R.color.dinein_status_green_color));
        // Only a PLACED order offers cancelling.
        holder.tv_order_cancel.setVisibility(OrderStatus.PLACED.name().equals(order.getOrderStatus()) ? View.VISIBLE : View.GONE);
        holder.tv_order_feedback.setVisibility(cancelled ? View.GONE : View.VISIBLE);
        // A rating above zero shows as the rated text; otherwise the config's feedback label
        // invites a rating.
        holder.tv_order_feedback.setText(order.getComment() != null && order.getComment().getAppRating() > 0
                ? activity.getString(R.string.rated_format, order.getComment().getAppRating())
                : ConfigSingleton.getConfigSingleton().getConfigUtil().getFeedbackText());
        holder.tv_order_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.createOrderFeedbackDialog(activity, order, OrderAdapter.this);
            }
        });
        holder.tv_order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel(order);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrdersActivity.startOrderDetails(activity, order.getOrderId(), false);
            }
        });
        // Binding the last row is the paging trigger, and loadNextPage's guards turn repeated
        // binds into no-ops.
        if (position == orders.size() - 1) {
            loadNextPage();
        }
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    private void confirmCancel(final Order order) {
        // No just dismisses the dialog; only yes starts the server call.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.cancel_order_question)
                .setNegativeButton(R.string.btn_no, null)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(order);
                    }
                }).show();
    }

    private void cancelOrder(final Order order) {
        final User user = UserStorage.getUser(activity);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a background thread; the user is read once, when the cancel starts.
                return OrderConnections.cancelOrder(activity, order.getOrderId(), user.getUserAccountId());
            }

            @Override
            protected void onPostExecute(Boolean cancelled) {
                if (cancelled) {
                    // The order is updated locally instead of reloading, so on rebind the row
                    // turns red and loses its cancel and feedback actions.
                    order.setOrderStatus(OrderStatus.CANCELLED.name());
                    notifyDataSetChanged();
                    Toast.makeText(activity, R.string.order_cancelled, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView tv_order_id;
        TextView tv_order_total;
        TextView tv_order_details;
        TextView tv_order_status;
        TextView tv_order_cancel;
        TextView tv_order_feedback;

        OrderViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only has to set their contents.
            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_order_total = (TextView) itemView.findViewById(R.id.tv_order_total);
            tv_order_details = (TextView) itemView.findViewById(R.id.tv_order_details);
            tv_order_status = (TextView) itemView.findViewById(R.id.tv_order_status);
            tv_order_cancel = (TextView) itemView.findViewById(R.id.tv_order_cancel);
            tv_order_feedback = (TextView) itemView.findViewById(R.id.tv_order_feedback);
        }
    }
}
