/*
 * Shows a checked-out order, lets the user set its time, address and payment mode, and then places
 * it. onCreate reads the order id and type from the arguments and sets the earliest time.
 * onCreateView builds the rows and fetches the bill in the background. placeOrder runs a chain of
 * guards. When it has to wait for an invoice task or for OTP, it returns, and the callback calls
 * it again. The fields order, addressId, deliveryTime, otpVerified and invoiced carry state
 * between those callbacks, onActivityResult and pay. Only orderPlaced clears the cart and
 * navigates away.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.asynctasks.GenerateInvoiceTask;
import com.briravan.foodcart.asynctasks.GetOrderByOrderIdTask;
import com.briravan.foodcart.asynctasks.OrderStatusFlagChange;
import com.briravan.foodcart.asynctasks.PaymentTask;
import com.briravan.foodcart.constants.ChargeTypes;
import com.briravan.foodcart.constants.OrderStatusFlags;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.DeliveryLocation;
import com.briravan.foodcart.dto.DeliverySlots;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.orders.SingleInvoiceFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.CustomTimePickerDialog;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The checked-out order before it is placed: the server's bill with its taxes breakup, the time
 * (a clock for pickup and drive-thru, the store's slots for TYPE4 home delivery and bulk
 * delivery), the delivery address for the delivery types, and the payment modes that the config
 * enables. Placing asks the store (STORE_AUTO_ACCEPTED with the chosen time), then pays: cash
 * (COP) places the order at once, the other modes go through PaymentActivity. A placed order
 * empties the cart and opens its invoice. A table's order (steward, self dine-in) warns that it
 * takes no more items, gets its invoice before it is paid, and once paid goes back to the tables.
 */
public class OrderSummary extends Fragment {

    private static final String TAG = "ORDER_SUMMARY";
    /**
     * Argument keys written by createFragment and read back in onCreate and onCreateView.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String ORDER_TYPE = "ORDER_TYPE";
    private static final String PROMO_CODE = "PROMO_CODE";
    /** Extra of AddressActivity's result: the chosen address id. */
    public static final String ADDRESS_ID = "ADDRESS_ID";
    /**
     * Request code for AddressActivity; onActivityResult only takes an address when this code
     * comes back with RESULT_OK.
     */
    public static final int ADDRESS_REQUEST_CODE = 6100;

    /**
     * The host must be a MainActivity, or the cast in onCreate throws ClassCastException.
     */
    private MainActivity activity;
    private ConfigUtil configUtil;
    private View summaryView;
    private String orderId;
    private OrderType orderType;
    /**
     * Stays null until GetOrderByOrderIdTask returns. While it is null, placeOrder does nothing.
     */
    private Order order;
    /**
     * Epoch milliseconds. It is sent to the server and shown in the time row.
     */
    private long deliveryTime;
    /**
     * Null until AddressActivity returns an id. Delivery orders cannot be placed while it is null.
     */
    private String addressId;
    /**
     * Set only by a successful OTP result in onActivityResult. It lasts for this fragment
     * instance.
     */
    private boolean otpVerified;
    /**
     * Set from GenerateInvoiceTask's result so that a table's invoice is generated once. After a
     * failed attempt it stays false, and the next tap retries.
     */
    private boolean invoiced;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        configUtil = activity.getConfigurations();
        orderId = getArguments().getString(ORDER_ID);
        // ORDER_TYPE must be an exact OrderType name. valueOf throws on any other string,
        // including null.
        orderType = OrderType.valueOf(getArguments().getString(ORDER_TYPE));
        Store store = activity.getSelectedStore();
        // Only home delivery adds the store's delivery time. For example, a waiting time of
        // 1,200,000 ms plus a delivery time of 1,800,000 ms sets the initial time 50 minutes from
        // now. Bulk delivery gets only the 20 minutes.
        deliveryTime = System.currentTimeMillis() + store.getWaitingTime()
                + (orderType == OrderType.HOMEDELIVERY ? store.getDeliveryTime() : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        summaryView = inflater.inflate(R.layout.fragment_order_summary, container, false);
        SingleInvoiceFragment.initToolbar(activity, summaryView, configUtil.getOrderSummaryTitle());
        ((TextView) summaryView.findViewById(R.id.tv_summary_store)).setText(activity.getSelectedStore().getName()
                + ", " + SingleInvoiceFragment.getEnumText(orderType.name()));
        String promoCode = getArguments().getString(PROMO_CODE);
        TextView tv_offer = (TextView) summaryView.findViewById(R.id.tv_summary_offer);
        // The label text is set either way, but it is shown only when a promo code was passed.
        tv_offer.setVisibility(promoCode == null ? View.GONE : View.VISIBLE);
        tv_offer.setText(configUtil.getDiscountLabel() + ": " + promoCode);

        TextView tv_time = (TextView) summaryView.findViewById(R.id.tv_summary_time);
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime();
            }
        });
        showTime();
        TextView tv_address = (TextView) summaryView.findViewById(R.id.tv_summary_address);
        // The address row is wired only for the two delivery types, matching the address check in
        // placeOrder.
        if (orderType == OrderType.HOMEDELIVERY || orderType == OrderType.BULKDELIVERY) {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(getAddressText());
            tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(activity, AddressActivity.class), ADDRESS_REQUEST_CODE);
                }
            });
        }
        RadioGroup rg_payment_modes = (RadioGroup) summaryView.findViewById(R.id.rg_payment_modes);
        // Only modes that the config enables get a button. Their order follows the enum's
        // declaration order.
        for (PaymentModes mode : PaymentModes.values()) {
            if (isPaymentModeEnabled(mode)) {
                RadioButton button = new RadioButton(activity);
                // Ids are ordinal + 1 so they stay positive and never collide with RadioGroup's -1
                // "nothing checked". placeOrder subtracts 1 to get the mode back; for example,
                // ordinal 2 gets id 3.
                button.setId(mode.ordinal() + 1);
                button.setText(getPaymentLabel(configUtil, mode));
                rg_payment_modes.addView(button);
            }
        }
        summaryView.findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        if (isTableOrder()) {
            Dialogs.createOrderDineDialog(activity);
        }
        // The bill fills in asynchronously. Until it arrives, placeOrder ignores taps because
        // order is still null.
        new GetOrderByOrderIdTask(activity, orderId, true) {
            @Override
            protected void onPostExecute(Order result) {
                super.onPostExecute(result);
                order = result;
                // summaryView is null if the view was destroyed before the task finished, so the
                // bill is then dropped.
                if (order != null && summaryView != null) {
                    SingleInvoiceFragment.showBill(summaryView, order, getFragmentManager());
                }
            }
        }.execute();
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return summaryView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late async callbacks can tell the view is gone.
        summaryView = null;
    }

    /**
     * The config's label of a payment mode.
     */
    public static String getPaymentLabel(ConfigUtil configUtil, PaymentModes mode) {
        // Any mode not listed, including card swipe, falls to the card-swipe label.
        switch (mode) {
            case COP:
                return configUtil.getCodText();
            case PAYPAL:
                return configUtil.getPaypalText();
            case INSTAMOJO:
                return configUtil.getInstamojoText();
            case INSTAMOJO_LINK:
                return configUtil.getInstmojoLinkText();
            case PAYUMONEY:
                return configUtil.getPayumoneyText();
            case PAYUBIZ:
                return configUtil.getPayubizText();
            case PAYTM:
                return configUtil.getPaytmText();
            case SQUAREUP:
                return configUtil.getSquareupText();
            default:
                return configUtil.getCardSwipeText();
        }
    }

    private boolean isPaymentModeEnabled(PaymentModes mode) {
        // Uses the same cases as getPaymentLabel, so each mode that gets a button also has a
        // label.
        switch (mode) {
            case COP:
                return configUtil.isCOPApplicable();
            case PAYPAL:
                return configUtil.isPaypalApplicalble();
            case INSTAMOJO:
                return configUtil.isInstamojoApplicalble();
            case INSTAMOJO_LINK:
                return configUtil.isInstamojoLinkApplicalble();
            case PAYUMONEY:
                return configUtil.isPayUApplicalble();
            case PAYUBIZ:
                return configUtil.isPayUbizApplicalble();
            case PAYTM:
                return configUtil.isPaytmApplicalble();
            case SQUAREUP:
                return configUtil.isSquareUpApplicable();
            default:
                return configUtil.isCardSwipeApplicable();
        }
    }

    /**
     * The chosen address's lines as the user's address list holds them, or the prompt to choose one.
     */
    private String getAddressText() {
        // A null address list is treated as empty. A null addressId never matches, because
        // equals(null) is false, so the prompt is shown until an address is chosen.
        List<AddressLog> addresses = UserSingleton.getUserSingleton(activity).getAddressList();
        for (AddressLog address : addresses != null ? addresses : new ArrayList<AddressLog>()) {
            if (address.getAddressId() != null && address.getAddressId().equals(addressId)) {
                List<String> lines = new ArrayList<>();
                // Null or empty parts are skipped. For example, line1 "12 Main St", no line2,
                // landmark "Near park" and locality "Central" give "12 Main St, Near park,
                // Central".
                for (String line : new String[]{address.getAddressLine1(), address.getAddressLine2(), address.getLandmark(), address.getLocality()}) {
                    if (line != null && !line.isEmpty()) {
                        lines.add(line);
                    }
                }
                return TextUtils.join(", ", lines);
            }
        }
        return configUtil.getChooseDeliveryAddressTitle();
    }

    /**
     * The date and time are formatted separately and joined with a space inside the order_time
     * string resource.
     */
    private void showTime() {
        ((TextView) summaryView.findViewById(R.id.tv_summary_time)).setText(getString(R.string.order_time,
                TimeDateDistanceUtil.getDateAndMonthOfTime(deliveryTime) + " " + TimeDateDistanceUtil.getTimeOfDate(deliveryTime)));
    }

    /**
     * Pickup and drive-thru take any time from the store's waiting time up to its pre-order
     * duration while the store is open; TYPE4 home delivery and bulk delivery take one of the
     * store's slots. Other types keep the earliest time.
     */
    private void pickTime() {
        final Store store = activity.getSelectedStore();
        final boolean clock = orderType == OrderType.PICKUP || orderType == OrderType.DRIVETHRU;
        // Home delivery under other charge types, and every table or other type, returns here. The
        // time set in onCreate then stays.
        if (!clock && orderType != OrderType.BULKDELIVERY
                && !(orderType == OrderType.HOMEDELIVERY && configUtil.getChargeType() == ChargeTypes.TYPE4)) {
            return;
        }
        // The window always starts here, even for home delivery, where onCreate's initial time
        // also included the delivery time.
        final long earliest = System.currentTimeMillis() + store.getWaitingTime();
        List<DeliverySlots> deliverySlots = null;
        // If several locations match, the last one wins. If none match, deliverySlots stays null
        // and the dialog gets null.
        for (DeliveryLocation location : store.getServiceLocations()) {
            if (location.getId() == activity.getSelectedLocalityId()) {
                deliverySlots = location.getDeliverySlots();
            }
        }
        // A negative pre-order duration is clamped to 0, which leaves a window of just the
        // earliest moment.
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(activity, new Date(earliest),
                new Date(earliest + Math.max(store.getDurationPreOrder(), 0)), clock, store.getStoreType4Timings(), deliverySlots) {
            @Override
            public void onTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfDay, 0);
                long time = calendar.getTimeInMillis();
                Date day = calendar.getTime();
                if (clock && (time < earliest - 60000 || !TimeDateDistanceUtil.isInStoreTimings(
                        TimeDateDistanceUtil.getStoreOpenTimings(store.getStoreTimings(), day),
                        TimeDateDistanceUtil.getStoreCloseTimings(store.getStoreTimings(), day), time))) {
                    Toast.makeText(activity, R.string.time_outside_store_timings, Toast.LENGTH_LONG).show();
                } else {
                    // The max keeps the time from going earlier than the waiting time allows. The
                    // dialog closes only on an accepted time.
                    deliveryTime = Math.max(time, earliest);
                    showTime();
                    dismiss();
                }
            }
        };
        // The dialog opens on the current choice rather than the earliest time.
        dialog.setTime(deliveryTime);
        dialog.show();
    }

    /**
     * Re-entered from the invoice callback and after OTP succeeds. The guards run again each time,
     * so the checks still hold at that point.
     */
    private void placeOrder() {
        final User user = activity.getStoredUser();
        RadioGroup rg_payment_modes = (RadioGroup) summaryView.findViewById(R.id.rg_payment_modes);
        ConfigUtil.LoginType loginType = configUtil.getLoginType();
        // A tap before the bill loads, or with no stored user, does nothing and shows no message.
        if (order == null || user == null) {
            return;
        } else if ((orderType == OrderType.HOMEDELIVERY || orderType == OrderType.BULKDELIVERY) && addressId == null) {
            Toast.makeText(activity, configUtil.getChooseDeliveryAddressTitle(), Toast.LENGTH_LONG).show();
            return;
        } else if (rg_payment_modes.getCheckedRadioButtonId() == -1) {
            Toast.makeText(activity, R.string.select_payment_mode, Toast.LENGTH_LONG).show();
            return;
        } else if (!otpVerified && (loginType == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT
                || loginType == ConfigUtil.LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT)) {
            LoginActivity.startOtpActivity(activity, this);
            return;
        }
        // For table orders, the invoice comes before store acceptance and payment. The return
        // leaves the callback to resume this method once the invoice succeeds.
        if (isTableOrder() && !invoiced) {
            // A table's invoice comes first: the order gets its token and takes no more items.
            new GenerateInvoiceTask(activity, orderId, user.getUserAccountId()) {
                @Override
                protected void onPostExecute(Boolean generated) {
                    super.onPostExecute(generated);
                    invoiced = generated;
                    if (generated) {
                        placeOrder();
                    }
                }
            }.execute();
            return;
        }
        // Reverses the id scheme from onCreateView (id - 1 = ordinal).
        final PaymentModes mode = PaymentModes.values()[rg_payment_modes.getCheckedRadioButtonId() - 1];
        // The server receives the displayed time text as the status line, alongside the raw
        // deliveryTime.
        String statusLine = ((TextView) summaryView.findViewById(R.id.tv_summary_time)).getText().toString();
        // Payment starts only after the store accepts. A refusal leaves the order unplaced with no
        // further action here.
        new OrderStatusFlagChange(activity, user.getUserAccountId(), orderId, OrderStatusFlags.STORE_AUTO_ACCEPTED,
                statusLine, orderType, activity.getSelectedStore().getWaitingTime(), deliveryTime) {
            @Override
            protected void onPostExecute(Boolean accepted) {
                super.onPostExecute(accepted);
                if (accepted) {
                    pay(user.getUserAccountId(), mode);
                }
            }
        }.execute();
    }

    private void pay(String userId, PaymentModes mode) {
        switch (mode) {
            case COP:
                // Cash needs no gateway data, so it sends an empty JSON object and places the
                // order directly.
                new PaymentTask(activity, orderId, userId, "{}", mode, addressId) {
                    @Override
                    protected void onPostExecute(Boolean placed) {
                        super.onPostExecute(placed);
                        if (placed) {
                            orderPlaced();
                        } else {
                            Toast.makeText(activity, R.string.error_while_placing_order_2, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
                break;
            case PAYPAL:
                // Only the PayPal and Instamojo routes pass the bill total from order; the others
                // pass only ids.
                PaymentActivity.startPaypalPayment(this, orderId, userId, addressId, order.getTotalAmount());
                break;
            case INSTAMOJO:
                PaymentActivity.startInstamojoPayment(this, orderId, userId, addressId, order.getTotalAmount());
                break;
            case INSTAMOJO_LINK:
                PaymentActivity.startInstamojoPaymentViaLink(this, orderId, userId, addressId, order.getTotalAmount());
                break;
            case PAYUMONEY:
                PaymentActivity.startPayUmoneyPayment(this, orderId, userId, addressId);
                break;
            case PAYUBIZ:
                PaymentActivity.startPayUbizPayment(this, orderId, userId, addressId);
                break;
            case PAYTM:
                PaymentActivity.startPaytmPayment(this, orderId, userId, addressId);
                break;
            case SQUAREUP:
                PaymentActivity.startSquareUp(this, orderId, userId, addressId);
                break;
            default:
                PaymentActivity.startCardSwipePayment(this, orderId, userId, addressId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty address result is ignored, and the previous address is kept.
        if (requestCode == ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            addressId = data.getStringExtra(ADDRESS_ID);
            ((TextView) summaryView.findViewById(R.id.tv_summary_address)).setText(getAddressText());
        } else if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.RESULT_OTP_SUCCESS) {
            otpVerified = true;
            placeOrder();
        } else if (requestCode == RequestCodes.PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A result without a status extra counts as failed.
            int status = data.getIntExtra(PaymentActivity.PAYMENTSTATUS, PaymentActivity.PAYMENT_FAILED);
            if (status == PaymentActivity.PAYMENT_FAILED) {
                String reason = data.getStringExtra(PaymentActivity.FAILUREREASON);
                Toast.makeText(activity, reason != null ? reason : getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
            } else if (status == PaymentActivity.PAYMENT_WAIT) {
                // Not final: the order stays here, unplaced, to pay or check again.
                Toast.makeText(activity, R.string.payment_pending, Toast.LENGTH_LONG).show();
            } else {
                // Any status other than failed or wait is treated as paid.
                orderPlaced();
            }
        }
    }

    /**
     * The order is the server's now: the cart starts afresh and the invoice confirms the order.
     */
    private void orderPlaced() {
        // The cart and its order id are reset before navigating, so the next order starts with a
        // new cart.
        CartSingleton cart = activity.getCart();
        cart.clearCart();
        cart.resetOrderId();
        activity.updateCartCount();
        if (isTableOrder()) {
            // Back to the tables, which free this order's table (StewardActivity, request 8000).
            activity.setResult(1000, new Intent().putExtra(StewardActivity.ORDER_ID, orderId));
            activity.finish();
            return;
        }
        // The back stack is cleared so that Back cannot return to this summary of a placed order.
        activity.clearBackStack();
        OrdersActivity.startOrderDetails(activity, orderId, true);
    }

    /** A steward's or a self dine-in table's order. */
    private boolean isTableOrder() {
        return orderType == OrderType.STEWARD || orderType == OrderType.SELFDINEIN;
    }

    /**
     * orderType must be an OrderType name, because onCreate parses it with valueOf; promoCode may
     * be null, which hides the offer row. The fragment replaces the contents of R.id.frame and is
     * added to the back stack, so Back returns to the previous screen.
     */
    public static void createFragment(FragmentManager fragmentManager, String orderId, String orderType, String promoCode) {
        long startTime = LoggingWithTime.startTime();
        OrderSummary fragment = new OrderSummary();
        Bundle bundle = new Bundle();
        bundle.putString(ORDER_ID, orderId);
        bundle.putString(ORDER_TYPE, orderType);
        bundle.putString(PROMO_CODE, promoCode);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                R.animator.fragment_fade_in, R.animator.fragment_right_exit);
        transaction.replace(R.id.frame, fragment, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
