package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.adapters.CartProductListAdapter;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.CreateModifyOrder;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.orders.SingleInvoiceFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cart of MainActivity (tag CART_FRAGMENT): its lines with +/- and customise, the subtotal,
 * the discount of the applied offers, the order type's charge lines, and the entries to the
 * offers list and a promo code. Offers and checkout need a user; both create or modify the order
 * on the server, which prices it and answers whether the offers apply. Checkout then opens the
 * order's summary.
 */
public class CartFragment extends Fragment {

    /**
     * Serves as the fragment tag and as the back-stack name; the empty-cart pop and the lookup in
     * createCartFragment both rely on it.
     */
    private static final String TAG = "CART_FRAGMENT";
    /**
     * These action strings go to the login screen and come back in its result, choosing what to
     * resume after sign-in.
     */
    private static final String CHECKOUT_ACTION = "CHECKOUT_ACTION";
    private static final String OFFERS_ACTION = "OFFERS_ACTION";
    private static final String PROMO_ACTION = "PROMO_ACTION";

    private MainActivity activity;
    private CartSingleton cart;
    private ConfigUtil configUtil;
    private View cartView;
    private CartProductListAdapter adapter;
    /**
     * Null while no offer applies. A refused code keeps the message of the last accepted one.
     */
    private String offerResponse;

    /**
     * Registered only between onResume and onPause, so changes made while paused are caught up by
     * showTotals on resume.
     */
    private final CartSingleton.CartChangeListener cartChangeListener = new CartSingleton.CartChangeListener() {
        @Override
        public void onCartChange(int cartQty, double cartSubTotal, String selectedAddressId, Set<String> products) {
            adapter.notifyCurrentItemChanged();
            activity.updateCartCount();
            // An emptied cart leaves the screen; the named pop does nothing once it has run.
            if (cartQty == 0 && isResumed()) {
                getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                showTotals();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only MainActivity can host this fragment.
        activity = (MainActivity) getActivity();
        cart = activity.getCart();
        configUtil = activity.getConfigurations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        cartView = inflater.inflate(R.layout.fragment_cart, container, false);
        SingleInvoiceFragment.initToolbar(activity, cartView, configUtil.getReviewOrderTitle());

        RecyclerView rv_cart_items = (RecyclerView) cartView.findViewById(R.id.rv_cart_items);
        rv_cart_items.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CartProductListAdapter(activity);
        adapter.notifyCurrentItemChanged();
        rv_cart_items.setAdapter(adapter);

        View tv_apply_offer = cartView.findViewById(R.id.tv_apply_offer);
        // Only the offers entry is hidden by configuration; the promo code box is always shown.
        tv_apply_offer.setVisibility(configUtil.getShowUserOffers() ? View.VISIBLE : View.GONE);
        tv_apply_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getStoredUser() == null) {
                    startLogin(OFFERS_ACTION);
                } else {
                    MainOffersFragment.createMainOffersFragment(getFragmentManager());
                }
            }
        });
        final EditText et_promo_code = (EditText) cartView.findViewById(R.id.et_promo_code);
        cartView.findViewById(R.id.btn_apply_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank code is ignored and starts no login.
                String code = et_promo_code.getText().toString().trim();
                if (!code.isEmpty()) {
                    // With no stored user, applyOffer starts login with PROMO_ACTION, and the code
                    // is read again from the box afterwards.
                    applyOffer(code, activity.getStoredUser());
                }
            }
        });
        cartView.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = activity.getStoredUser();
                if (user == null) {
                    startLogin(CHECKOUT_ACTION);
                } else if (activity.getSelectedOrderType() == OrderType.STEWARD || activity.getSelectedOrderType() == OrderType.SELFDINEIN) {
                    sendToTable(user);
                } else {
                    createOrModifyOrder(user, null, true);
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return cartView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the cart's single listener slot; onPause frees it only if it is still this one.
        cart.setCartChangeListener(cartChangeListener);
        activity.updateCartCount();
        showTotals();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Another screen may have set its own listener by now, and clearing that one would silence
        // it.
        if (cart.getCartChangeListener() == cartChangeListener) {
            cart.setCartChangeListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // showTotals and the login result check for null, so late replies skip the gone view.
        cartView = null;
    }

    /**
     * Sign-in first, with the password screen or the mobile-number screen as the login type
     * says; the result comes back here with the action, which then goes on.
     */
    private void startLogin(String action) {
        if (configUtil.getLoginType() == ConfigUtil.LoginType.WITH_PASSWORD) {
            LoginActivity.startLoginActivity(this, activity, action);
        } else {
            LoginActivity.startGuestLoginActivity(this, activity, action);
        }
    }

    /**
     * Steward and self dine-in: the new lines start at the role's first item status, and the cart
     * goes back to the table's screen (result 2000 with OPEN_CATALOG), which adds it to the
     * table's order.
     */
    private void sendToTable(User user) {
        // The role's status list must have at least one entry; get(0) throws on an empty one.
        String firstStatus = ConfigSingleton.getConfigSingleton().getConfigUtil().checkProductStatus(user.getUserRole()).get(0).getStatus();
        for (String key : cart.getCartProducts().keySet()) {
            // Lines that already have a status keep it; only null or empty ones get the first
            // status.
            if (TextUtils.isEmpty(cart.getProductStatus(key))) {
                cart.setProductStatus(key, firstStatus);
            }
        }
        activity.setResult(2000, new Intent().putExtra(StewardActivity.STEWARD_MAIN_ACTION_OPEN_CATALOG, true));
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is read from storage after login, not from the result intent.
        User user = activity.getStoredUser();
        // A result with no data leaves the action null, which matches no branch.
        String action = data == null ? null : data.getStringExtra(LoginActivity.ACTION);
        // Any other request, a cancelled login or a user still missing ends here.
        if (requestCode != LoginActivity.LOGIN_REQUEST_CODE || resultCode != LoginActivity.RESULT_LOGIN || user == null) {
            return;
        } else if (CHECKOUT_ACTION.equals(action)) {
            createOrModifyOrder(user, null, true);
        } else if (OFFERS_ACTION.equals(action)) {
            MainOffersFragment.createMainOffersFragment(getFragmentManager());
        } else if (PROMO_ACTION.equals(action) && cartView != null) {
            applyOffer(((EditText) cartView.findViewById(R.id.et_promo_code)).getText().toString().trim(), user);
        }
    }

    /**
     * Adds the code to the cart's offers and asks the server to price the cart with them; a code
     * that the server refuses is dropped again with its answer shown.
     */
    public void applyOffer(String promoCode, User user) {
        // The selected offer is cleared first, even when login comes next.
        activity.setSelectedOffer(null);
        if (user == null) {
            startLogin(PROMO_ACTION);
        } else if (cart.addNewOffer(promoCode)) {
            createOrModifyOrder(user, promoCode, false);
        }
    }

    /**
     * Sends the cart with its offers as the user's order (the same order again once it has an
     * id). The answer sets the cart's order id and subtotal and the store's status; a closed store
     * stops checkout with its status.
     */
    private void createOrModifyOrder(User user, final String newOffer, final boolean checkout) {
        final Store store = activity.getSelectedStore();
        final OrderType orderType = activity.getSelectedOrderType();
        // The ready time is now plus the store's waiting time in milliseconds; a waiting time of
        // 1800000 means 30 minutes from now. The task runs on the thread pool, so it does not
        // queue behind other AsyncTasks.
        new CreateModifyOrder(activity, cart, user.getUserAccountId(), store.getStoreId(), orderType,
                activity.getSelectedLocalityId(), null, cart.getAppliedOffers(), store.getWaitingTime(),
                System.currentTimeMillis() + store.getWaitingTime()) {
            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                // A refusal has shown the server's message already.
                if (result == null) {
                    // A failed call drops the new code too, so it does not stay on the cart
                    // unpriced.
                    if (newOffer != null) {
                        cart.removeOffer(newOffer);
                    }
                    return;
                }
                // A refused new code is dropped alone: the server goes on pricing with the others.
                boolean refused = newOffer != null && !Boolean.parseBoolean(result.get(CheckoutConnections.OFFERSTATUS));
                if (refused) {
                    cart.removeOffer(newOffer);
                    // The status is rewritten to whether the other offers still apply, so the
                    // saved answer reflects the cart and not the refusal.
                    result.put(CheckoutConnections.OFFERSTATUS, String.valueOf(cart.isOfferAppliedOnCart()));
                    Toast.makeText(activity, result.get(CheckoutConnections.OFFERRESPONSE), Toast.LENGTH_LONG).show();
                }
                // Comes after that rewrite, so the cart stores the corrected offer status along
                // with its order id and subtotal.
                cart.setApiResponse(result);
                store.setStoreStatus(result.get(CheckoutConnections.STORESTATUS));
                // The answer must carry a numeric status code; parseShort throws on a missing or
                // non-numeric one.
                store.setStoreStatusCode(Short.parseShort(result.get(CheckoutConnections.STORESTATUSCODE)));
                // No applied offer clears the message, a refused code keeps the previous one, and
                // otherwise the server's new message is shown.
                offerResponse = !cart.isOfferAppliedOnCart() ? null : refused ? offerResponse : result.get(CheckoutConnections.OFFERRESPONSE);
                showTotals();
                // Code 0 is a closed store. A promo-only request never opens the summary, whatever
                // the status.
                if (checkout && store.getStoreStatusCode() == 0) {
                    Toast.makeText(activity, getString(R.string.store_closed, store.getName(), store.getStoreStatus()), Toast.LENGTH_LONG).show();
                } else if (checkout) {
                    // The applied codes are joined with commas, e.g. "A,B", or null when none
                    // apply.
                    OrderSummary.createFragment(getFragmentManager(), cart.getOrderId(), orderType.name(),
                            cart.isOfferAppliedOnCart() ? TextUtils.join(",", cart.getAppliedOffers()) : null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The lines' total, the discount that the server's subtotal leaves while offers are applied,
     * and the charge lines of the selected store and order type.
     */
    private void showTotals() {
        // Runs from the cart listener and after network replies, which can arrive after the view
        // is destroyed.
        if (cartView == null) {
            return;
        }
        double linesTotal = 0;
        for (String key : cart.getCartProducts().keySet()) {
            // The total from the cart's own prices, e.g. 2 × 150 + 1 × 80 = 380.
            linesTotal += cart.getProductQtyByKey(key) * cart.getProductPriceForKey(key);
        }
        SingleInvoiceFragment.setBillRow(cartView.findViewById(R.id.row_cart_sub_total),
                configUtil.getSubtotalLabel() + " (" + configUtil.getExcludeTaxString() + ")", linesTotal);
        View row_discount = cartView.findViewById(R.id.row_cart_discount);
        row_discount.setVisibility(cart.isOfferAppliedOnCart() ? View.VISIBLE : View.GONE);
        // The server's subtotal minus the lines total, so a price cut shows as negative: 380 in
        // lines and a subtotal of 342 give -38.
        SingleInvoiceFragment.setBillRow(row_discount, configUtil.getDiscountLabel() + " ("
                + TextUtils.join(", ", cart.getAppliedOffers()) + ")", cart.getCartSubTotal() - linesTotal);
        TextView tv_offer_response = (TextView) cartView.findViewById(R.id.tv_offer_response);
        tv_offer_response.setVisibility(offerResponse == null ? View.GONE : View.VISIBLE);
        tv_offer_response.setText(offerResponse);

        List<String> chargeMessages = new ArrayList<>();
        for (String message : ConfigSingleton.getConfigSingleton().getChargeMessage(activity.getSelectedStore(),
                activity.getSelectedOrderType(), activity.getSelectedLocalityId())) {
            // Null or empty messages are skipped, so no blank lines appear between the charges.
            if (message != null && !message.isEmpty()) {
                chargeMessages.add(message);
            }
        }
        ((TextView) cartView.findViewById(R.id.tv_cart_charges)).setText(TextUtils.join("\n", chargeMessages));
    }

    /**
     * Shows the cart over the current screen, once: an open cart is not stacked again.
     */
    public static void createCartFragment(FragmentManager fragmentManager) {
        long startTime = LoggingWithTime.startTime();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // A fragment found by tag but no longer added is replaced by a new one.
        if (fragment == null || !fragment.isAdded()) {
            fragment = new CartFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                    R.animator.fragment_fade_in, R.animator.fragment_right_exit);
            transaction.replace(R.id.frame, fragment, TAG);
            // The entry is named TAG so that the empty-cart listener can pop it inclusively.
            transaction.addToBackStack(TAG);
            transaction.commit();
            // Runs the transaction at once, so an immediate second call finds the fragment by tag
            // and does not stack it twice.
            fragmentManager.executePendingTransactions();
        }
        LoggingWithTime.getRunDurnation(TAG, "createCartFragment", startTime);
    }
}
