/*
 * Loads one order by its id and renders it into fragment_invoice: a block of detail lines, an
 * action to call the store, and the bill. When the fetched order has no token, is not PENDING, a
 * user is stored and no invoice has been requested yet, loadOrder asks the server to generate one
 * and then fetches the order again. The invoiceRequested flag blocks a second request, so the
 * second pass shows the order whether or not a token arrived. invoiceView is cleared in
 * onDestroyView so that results arriving later are dropped. showBill, setBillRow, initToolbar and
 * getEnumText are static, so other screens can render bills and toolbars with them.
 */
package com.briravan.foodcart.fragments.orders;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.GenerateInvoiceTask;
import com.briravan.foodcart.asynctasks.GetOrderByOrderIdTask;
import com.briravan.foodcart.constants.ItemStatus;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.OrderSummary;
import com.briravan.foodcart.fragments.catelog.TaxesBreakupFragment;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One order's invoice as the server keeps it: its id, token, table, store, type, status and
 * times, the bill with its taxes breakup, and a call to the store. A placed order that has no
 * invoice yet gets one generated first (the server gives it its token). Opened with placeOrder as
 * the confirmation right after checkout.
 */
public class SingleInvoiceFragment extends Fragment {

    private static final String TAG = "INVOICE_FRAGMENT";
    private static final String ORDER_ID = "ORDER_ID";
    private static final String STORE = "STORE";
    private static final String PLACE_ORDER = "PLACE_ORDER";

    private Activity activity;
    private View invoiceView;
    /**
     * Read in onCreate from the arguments; every load uses it.
     */
    private String orderId;
    /**
     * Set before the generate request, so a reload within this instance never asks a second time.
     */
    private boolean invoiceRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        orderId = getArguments().getString(ORDER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        invoiceView = inflater.inflate(R.layout.fragment_invoice, container, false);
        // PLACE_ORDER only chooses the title: the order-placed string after checkout, the invoice
        // title otherwise.
        initToolbar(activity, invoiceView, getString(getArguments().getBoolean(PLACE_ORDER) ? R.string.order_placed : R.string.invoice_title));
        loadOrder();
        return invoiceView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view lets loadOrder's callback tell that the screen is gone and drop the
        // result.
        invoiceView = null;
    }

    private void loadOrder() {
        new GetOrderByOrderIdTask(activity, orderId, false) {
            @Override
            protected void onPostExecute(Order order) {
                super.onPostExecute(order);
                User user = UserStorage.getUser(activity);
                // A missing view or order ends the load here, and the progress bar is left as it
                // was.
                if (invoiceView == null || order == null) {
                    return;
                }
                // For example, a placed order with no token yet triggers one generation. On the
                // reload invoiceRequested is already set, so the order is shown even if its token
                // is still null. A PENDING order, or one with no stored user, is shown directly.
                if (order.getToken() == null && !"PENDING".equals(order.getOrderStatus()) && user != null && !invoiceRequested) {
                    invoiceRequested = true;
                    new GenerateInvoiceTask(activity, orderId, user.getUserAccountId()) {
                        @Override
                        protected void onPostExecute(Boolean generated) {
                            super.onPostExecute(generated);
                            // Reloads whatever the result, so a failed generation still ends with
                            // the order shown.
                            loadOrder();
                        }
                    }.execute();
                } else {
                    showOrder(order);
                }
            }
        }.execute();
    }

    private void showOrder(final Order order) {
        long startTime = LoggingWithTime.startTime();
        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        // The order's own store is used first; the store passed at creation is the fallback.
        final Store store = order.getStore() != null ? order.getStore() : getArguments().getParcelable(STORE);
        ((TextView) invoiceView.findViewById(R.id.tv_invoice_order_id)).setText(getString(R.string.order_id_format, order.getOrderId()));
        List<String> details = new ArrayList<>();
        // The lines are joined with newlines. Token, table and store lines appear only when
        // present, and the status line only when it is not empty.
        if (order.getToken() != null) {
            details.add(configUtil.getTokenText() + ": " + order.getToken());
        }
        if (order.getTableId() != null) {
            details.add(configUtil.getTableText() + ": " + order.getTableId());
        }
        if (store != null) {
            details.add(configUtil.getStoreText() + ": " + store.getName());
        }
        details.add(configUtil.getOrderTypeText() + ": " + getEnumText(order.getOrderType()));
        // The placed date is preferred, with the order date as the fallback.
        details.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
                order.getPlacedDate() != null ? order.getPlacedDate() : order.getOrderDate()));
        // When a payment is present it must be the name of a PaymentModes constant, since valueOf
        // throws IllegalArgumentException for any other value.
        details.add(getEnumText(order.getOrderStatus()) + (order.getPayment() != null
                ? ", " + OrderSummary.getPaymentLabel(configUtil, PaymentModes.valueOf(order.getPayment())) : ""));
        if (order.getStatusLine() != null && !order.getStatusLine().isEmpty()) {
            details.add(order.getStatusLine());
        }
        ((TextView) invoiceView.findViewById(R.id.tv_invoice_details)).setText(TextUtils.join("\n", details));

        View tv_call_store = invoiceView.findViewById(R.id.tv_invoice_call_store);
        // The call action shows only for a store that has a phone number.
        tv_call_store.setVisibility(store != null && store.getPhoneNo() != null ? View.VISIBLE : View.GONE);
        tv_call_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an OrdersActivity host gets the store recorded; other hosts go straight to
                // the permission check.
                if (activity instanceof OrdersActivity) {
                    ((OrdersActivity) activity).setSelectedStoreToCall(store);
                }
                // Without CALL_PHONE the permission is requested with
                // PERMISSIONS_REQUEST_PHONE_CALL, and no dialog opens on this tap.
                if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL);
                } else {
                    Dialogs.getPhoneNumberDialogue(activity, store);
                }
            }
        });
        showBill(invoiceView, order, getFragmentManager());
        // The invoice body replaces the progress bar only once everything has been filled.
        invoiceView.findViewById(R.id.ll_invoice).setVisibility(View.VISIBLE);
        invoiceView.findViewById(R.id.pb_invoice).setVisibility(View.GONE);
        LoggingWithTime.getRunDurnation(TAG, "showOrder", startTime);
    }

    /**
     * The config's display text of an enum name, else the name itself.
     */
    public static String getEnumText(String name) {
        // A null name skips the config lookup; a null or empty config text falls back to the name
        // itself.
        String text = name == null ? "" : ConfigSingleton.getConfigSingleton().getConfigUtil().getEnumValue(name);
        return text == null || text.isEmpty() ? String.valueOf(name) : text;
    }

    /**
     * The bill of layout_bill: a line per product not cancelled, then the subtotal, the discount (the lines'
     * total less the subtotal), each tax summed over the lines, the charges, the rounding and the
     * total; the taxes breakup opens TaxesBreakupFragment.
     */
    public static void showBill(View view, final Order order, final FragmentManager fragmentManager) {
        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        LinearLayout ll_items = (LinearLayout) view.findViewById(R.id.ll_bill_items);
        LinearLayout ll_charges = (LinearLayout) view.findViewById(R.id.ll_bill_charges);
        // Both containers are emptied first, so calling showBill again redraws the bill instead of
        // appending to it.
        ll_items.removeAllViews();
        ll_charges.removeAllViews();
        double linesTotal = 0;
        List<Double> taxes = new ArrayList<>();
        for (OrderProduct product : order.getProducts()) {
            // Cancelled lines are skipped entirely: they add no row, no amount and no taxes.
            if (ItemStatus.CANCELITEM.name().equals(product.getProductStatus())) {
                continue;
            }
            String name = product.getQuantity() + " x " + product.getStoreProduct().getProductView().getProductName()
                    + (product.getAddonNames() != null && !product.getAddonNames().isEmpty() ? " (" + product.getAddonNames() + ")" : "");
            // A line's amount is its quantity times its unit price, e.g. 2 x 45.0 gives 90.0.
            addBillRow(ll_items, name, product.getQuantity() * product.getPrice());
            linesTotal += product.getQuantity() * product.getPrice();
            if (product.getTaxes() != null && !product.getTaxes().isEmpty()) {
                // The taxes string holds one amount per tax in a fixed order and is split on the
                // config delimiter, which String.split treats as a regular expression. Amounts are
                // added up by position: with a comma delimiter, the lines "1.5,2" and "0.5" give
                // the taxes [2.0, 2.0]. A piece that is not a number throws NumberFormatException.
                String[] amounts = product.getTaxes().split(configUtil.getTaxDelimeter());
                for (int i = 0; i < amounts.length; i++) {
                    if (i < taxes.size()) {
                        taxes.set(i, taxes.get(i) + Double.parseDouble(amounts[i]));
                    } else {
                        taxes.add(Double.parseDouble(amounts[i]));
                    }
                }
            }
        }
        addBillRow(ll_charges, configUtil.getSubtotalLabel(), linesTotal);
        // A discount row appears only when the lines' total, after rounding, exceeds the order's
        // subtotal. The row shows the negative difference: lines totalling 500 with a subtotal of
        // 450 give -50.
        if (PriceAndCurrency.roundPrice(linesTotal - order.getSubTotal()) > 0) {
            addBillRow(ll_charges, configUtil.getDiscountLabel(), order.getSubTotal() - linesTotal);
        }
        for (int i = 0; i < taxes.size(); i++) {
            // Tax labels are numbered from 1, in the order the amounts appear.
            addBillRow(ll_charges, configUtil.getTaxLabel(i + 1), taxes.get(i));
        }
        // Service charges, extra charges and rounding each get a row only when non-zero; the total
        // always gets a row.
        if (order.getServiceCharges() != 0) {
            addBillRow(ll_charges, configUtil.getServiceChargeLabel(), order.getServiceCharges());
        }
        if (order.getExtraCharges() != 0) {
            addBillRow(ll_charges, configUtil.getExtraChargeLabel(), order.getExtraCharges());
        }
        if (order.getRounding() != 0) {
            addBillRow(ll_charges, configUtil.getRoundingLabel(), order.getRounding());
        }
        addBillRow(ll_charges, configUtil.getTotalAmountLabel(), order.getTotalAmount());
        View tv_taxes_breakup = view.findViewById(R.id.tv_taxes_breakup);
        // The breakup link shows only when at least one counted line carried taxes.
        tv_taxes_breakup.setVisibility(taxes.isEmpty() ? View.GONE : View.VISIBLE);
        tv_taxes_breakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaxesBreakupFragment.showFragment(fragmentManager, order);
            }
        });
    }

    private static void addBillRow(LinearLayout parent, String label, double amount) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bill_row, parent, false);
        setBillRow(row, label, amount);
        parent.addView(row);
    }

    /**
     * A layout_bill_row: the label and the amount with the currency.
     */
    public static void setBillRow(View row, String label, double amount) {
        ((TextView) row.findViewById(R.id.tv_bill_label)).setText(label);
        ((TextView) row.findViewById(R.id.tv_bill_value)).setText(PriceAndCurrency.getPriceWithFormat(amount));
    }

    /**
     * The back_toolbar of a screen: its title, and the back arrow that acts as the back key.
     */
    public static void initToolbar(final Activity activity, View view, String title) {
        // The image and the title description are hidden, so only the back arrow and the title
        // show.
        view.findViewById(R.id.ll_img).setVisibility(View.GONE);
        view.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, (ImageView) view.findViewById(R.id.iv_back));
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, so the arrow behaves exactly as the back key does.
                activity.onBackPressed();
            }
        });
    }

    public static void createFragment(FragmentManager fragmentManager, String orderId, Store selectedStore,
                                      boolean fromHistory, boolean placeOrder) {
        long startTime = LoggingWithTime.startTime();
        SingleInvoiceFragment fragment = new SingleInvoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ORDER_ID, orderId);
        // The store goes along as the fallback for an order that comes back without one.
        bundle.putParcelable(STORE, selectedStore);
        bundle.putBoolean(PLACE_ORDER, placeOrder);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The custom animations apply both when the screen enters and when it is popped off the
        // back stack.
        transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                R.animator.fragment_fade_in, R.animator.fragment_right_exit);
        // Always a new instance in R.id.frame, with no lookup of an existing one by tag.
        transaction.replace(R.id.frame, fragment, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
