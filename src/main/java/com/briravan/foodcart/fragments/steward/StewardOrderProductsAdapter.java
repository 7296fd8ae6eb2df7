/*
 * Binds each item of one order to a row with a status text, a next-status button and a cancel
 * button, and keeps a bottom bar in step with the whole list. A tap on either button posts the
 * change through StewardConnections on a background task, and the Order the server returns goes
 * back into notifyDataChanged. That call replaces the list and rebinds every row, rewrites the
 * subtotal, and recolours and enables or disables the bar. The bar's listener and
 * notifyDataChanged both test isSettled over the current list. StewardActivity supplies the
 * permissions and the next status; the config supplies the button labels for the user's role.
 */
package com.briravan.foodcart.fragments.steward;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.connections.StewardConnections;
import com.briravan.foodcart.constants.ItemStatus;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.OrderstatusButtons;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.orders.SingleInvoiceFragment;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a table's order (StewardDeliveredItemFragment), each with its status and the
 * actions that the user's order-product permissions allow: the next status of the role's
 * sequence, and cancel while the item is not served. A change goes to the server; its answer
 * refreshes the rows, the bottom bar's subtotal and the bar itself, which opens the order's
 * summary once every item is served or cancelled.
 */
public class StewardOrderProductsAdapter extends RecyclerView.Adapter<StewardOrderProductsAdapter.ProductHolder> {

    /**
     * Tag for the timing logs of notifyDataChanged.
     */
    private static final String TAG = "STEWARD_ORDER_PRODUCTS";

    private StewardActivity activity;
    private String orderId;
    private User user;
    private String storeId;
    private String tableId;
    private RelativeLayout bottomCartBar;
    /**
     * Rewritten from the subtotal of every Order passed to notifyDataChanged.
     */
    private TextView tvSubTotal;
    /**
     * Stays null until setNoProductsTextView is called; notifyDataChanged skips it while null.
     */
    private TextView tv_noProducts;
    /**
     * Starts empty, so getItemCount is 0 and isSettled is true until the first order arrives.
     */
    private List<OrderProduct> products = new ArrayList<>();

    public StewardOrderProductsAdapter(StewardActivity activity, String orderId, User user, String storeId,
                                       String tableId, RelativeLayout bottomCartBar, TextView tvSubTotal) {
        this.activity = activity;
        this.orderId = orderId;
        this.user = user;
        this.storeId = storeId;
        this.tableId = tableId;
        this.bottomCartBar = bottomCartBar;
        this.tvSubTotal = tvSubTotal;
        // The test runs again at tap time, so the bar only acts on the list as it is now. Before
        // the first order the list is empty and a tap opens the summary.
        bottomCartBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSettled()) {
                    activity.startMainActivityForOrderSummary(activity);
                }
            }
        });
    }

    /**
     * Only the text is set here; the view's visibility is decided on the next notifyDataChanged.
     */
    public void setNoProductsTextView(TextView tv_no_products) {
        this.tv_noProducts = tv_no_products;
        tv_no_products.setText(R.string.no_table_items);
    }

    /**
     * Shows the order's items; the bar takes the order's subtotal and is enabled only when no item
     * is waiting.
     */
    public void notifyDataChanged(Order order) {
        long startTime = LoggingWithTime.startTime();
        // A null product list becomes empty, so an order without items shows the empty text and
        // leaves the bar enabled.
        products = order.getProducts() != null ? order.getProducts() : new ArrayList<OrderProduct>();
        notifyDataSetChanged();
        if (tv_noProducts != null) {
            tv_noProducts.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        }
        PriceAndCurrency.setPriceWithPrecision(tvSubTotal, order.getSubTotal());
        // isSettled is evaluated once for the colour and once for clickability, and both see the
        // same list.
        bottomCartBar.setBackgroundColor(activity.getResources().getColor(isSettled() ? R.color.button_bg_color : R.color.card_description_text_color));
        bottomCartBar.setClickable(isSettled());
        LoggingWithTime.getRunDurnation(TAG, "notifyDataChanged", startTime);
    }

    /** Every item served or cancelled (or with no status), as the fragment counts it. */
    private boolean isSettled() {
        // Statuses [SERVED, null, CANCELITEM] give true; a single item in any other status returns
        // false at once.
        for (OrderProduct product : products) {
            if (!isDone(product.getProductStatus())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null status counts as done here, so such an item also hides its cancel button.
     */
    private static boolean isDone(String status) {
        return status == null || status.equals(ItemStatus.SERVED.name()) || status.equals(ItemStatus.CANCELITEM.name());
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(activity).inflate(R.layout.steward_order_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        final OrderProduct product = products.get(holder.getAdapterPosition());
        String status = product.getProductStatus();
        holder.tv_name.setText(product.getStoreProduct().getProductView().getProductName());
        // Add-on names are appended in parentheses only when present, giving "2 x <price>
        // (Cheese)" or just "2 x <price>".
        String addOns = product.getAddonNames() == null || product.getAddonNames().isEmpty() ? "" : " (" + product.getAddonNames() + ")";
        holder.tv_details.setText(product.getQuantity() + " x " + PriceAndCurrency.getPriceWithFormat(product.getPrice()) + addOns);
        // The status text stays blank when the user may not view that status, which also clears
        // text left by a reused row.
        holder.tv_status.setText(status != null && activity.storeUserHasViewProductStatus(status) ? SingleInvoiceFragment.getEnumText(status) : "");

        // The visibility, label and listener are set on every bind, even when the button is
        // hidden, because holders are reused and each row must overwrite what the previous one
        // left. The next status is null when the role's sequence has nothing further.
        final String next = activity.getNextProductStatus(product, user.getUserRole());
        holder.btn_next.setVisibility(next != null && activity.storeUserHasModifyProductStatus(next) ? View.VISIBLE : View.GONE);
        holder.btn_next.setText(getLabel(next));
        holder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(product, next);
            }
        });
        // Cancel needs the item to be neither served nor cancelled, and the user must be allowed
        // to set CANCELITEM.
        holder.btn_cancel.setVisibility(!isDone(status) && activity.storeUserHasModifyProductStatus(ItemStatus.CANCELITEM.name()) ? View.VISIBLE : View.GONE);
        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(product, ItemStatus.CANCELITEM.name());
            }
        });
    }

    /** The label of the status in the role's sequence (the config's button text). */
    private String getLabel(String status) {
        // The first config button of the role whose status matches and whose label is set wins; if
        // none matches, the enum's display text is used.
        for (OrderstatusButtons button : ConfigSingleton.getConfigSingleton().getConfigUtil().checkProductStatus(user.getUserRole())) {
            if (button.getStatus().equals(status) && button.getLabel() != null) {
                return button.getLabel();
            }
        }
        return SingleInvoiceFragment.getEnumText(status);
    }

    private void changeStatus(final OrderProduct product, final String status) {
        // The server call runs off the main thread; onPostExecute runs on the main thread, where
        // views can be touched.
        new AsyncTask<Void, Void, Order>() {
            @Override
            protected Order doInBackground(Void... params) {
                return StewardConnections.postChangeProductStatus(activity, orderId, product.getO_p_id(), storeId,
                        user.getUserAccountId(), tableId, status);
            }

            @Override
            protected void onPostExecute(Order order) {
                super.onPostExecute(order);
                // A refusal has shown the server's message already.
                if (order != null) {
                    // The whole order is rebound, not just the changed row, so the subtotal and
                    // the bar follow every change.
                    notifyDataChanged(order);
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_details;
        TextView tv_status;
        Button btn_next;
        Button btn_cancel;

        ProductHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_steward_item_name);
            tv_details = itemView.findViewById(R.id.tv_steward_item_details);
            tv_status = itemView.findViewById(R.id.tv_steward_item_status);
            btn_next = itemView.findViewById(R.id.btn_steward_item_next);
            btn_cancel = itemView.findViewById(R.id.btn_steward_item_cancel);
        }
    }
}
