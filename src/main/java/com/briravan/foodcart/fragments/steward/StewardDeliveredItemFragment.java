/*
 * Shows the products of one dine-in order for the steward's current table, with a bottom checkout
 * bar that becomes active only once no product is still pending. A static factory puts the
 * fragment into the activity's frame and passes the order id as an argument. onCreate caches the
 * host StewardActivity and its stored user, then onActivityCreated resolves the order from the
 * activity and calls loadView. Later status notifications arrive through addNewOrUpdateOrder,
 * which refetches the order in the background and reruns loadView, reusing the list adapter built
 * on the first pass.
 */
package com.briravan.foodcart.fragments.steward;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.asynctasks.GetOrderByOrderIdTask;
import com.briravan.foodcart.constants.ItemStatus;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.NotificationFragment;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.PriceAndCurrency;

public class StewardDeliveredItemFragment extends NotificationFragment {

    /**
     * Bundle key under which createStewardDeliveredFragment stores the order id and
     * onActivityCreated reads it back.
     */
    public static final String STEWARD_ORDER_ID = "STEWARD_ORDER_ID";
    /**
     * Used both to look up an existing instance in the fragment manager and as the back stack
     * entry name.
     */
    private static final String TAG = "STEWARD_DELIVERED_LIST";
    private StewardActivity activity;
    /**
     * The order on screen, set in onActivityCreated and replaced by each successful refetch;
     * addNewOrUpdateOrder and loadView dereference it, so it must be set before either runs.
     */
    private Order order;
    private View steward_delivered_view;
    private User user;
    private String strOrderId;
    private TextView tv_title_desc;

    @Override
    public void addNewOrUpdateOrder(String orderId, String orderStatus) {
        // Refetches only for the order this screen shows, and only when the stored user may view
        // or act on the new status; notifications for other orders are ignored.
        if (orderId != null && orderStatus != null && order.getOrderId().equals(orderId) &&
                (this.activity.storeUserHasViewProductStatus(orderStatus) ||
                        this.activity.storeUserHasPermission(orderStatus))) {
            new GetOrderByOrderIdTask(activity, orderId, false) {
                @Override
                protected void onPostExecute(Order ord_order) {
                    super.onPostExecute(ord_order);
                    // A failed fetch returns null, so the previous order stays on screen.
                    if (ord_order != null) {
                        order = ord_order;
                    }
                    // The fetch finishes asynchronously, so the fragment may be hidden by then; in
                    // that case the view is not rebuilt, but the newer order is still kept for the
                    // next loadView.
                    if (isVisible()) {
                        loadView();
                    }
                }
            }.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        steward_delivered_view = inflater.inflate(R.layout.fragment_steward_delivered_item, container, false);
        return steward_delivered_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a StewardActivity or the cast fails; the user is read once here and
        // later handed to the adapter in loadView.
        activity = (StewardActivity) getActivity();
        user = activity.getStoredUser();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments come from createStewardDeliveredFragment, and this runs after
        // onCreateView, so the inflated view exists when loadView searches it.
        this.strOrderId = getArguments().getString(STEWARD_ORDER_ID);
        this.order = activity.getOrderDineInByOrderId(strOrderId);
        loadView();
    }

    private void loadView() {
        RecyclerView recyclerView = this.steward_delivered_view.findViewById(R.id.recycle_steward_delivered_item_list);
        TextView tv_no_items = this.steward_delivered_view.findViewById(R.id.tv_steward_delivered_item_no);
        RelativeLayout rl_bottom_cart = this.steward_delivered_view.findViewById(R.id.layout_bottom_cart);
        rl_bottom_cart.setBackgroundColor(this.activity.getResources().getColor(R.color.button_bg_color));
        TextView tv_sub_total_bottom = this.steward_delivered_view.findViewById(R.id.tv_sub_total);
        TextView tv_cart_count_bottom = this.steward_delivered_view.findViewById(R.id.tv_cart_count);
        ImageView iv_right = this.steward_delivered_view.findViewById(R.id.iv_proceed_to_cart);
        this.steward_delivered_view.findViewById(R.id.tv_cart_items).setVisibility(View.GONE);
        tv_cart_count_bottom.setText(R.string.btn_checkout);
        tv_cart_count_bottom.setAllCaps(true);
        // On every load the bar is first greyed and made unclickable, so a reload after a product
        // leaves the served state disables it again; only the check below re-enables it.
        rl_bottom_cart.setBackgroundColor(getResources().getColor(R.color.card_description_text_color));
        rl_bottom_cart.setClickable(false);
        initToolbar();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter is built on the first load only and kept on the RecyclerView; later loads
        // just push the current order into it.
        if (recyclerView.getAdapter() == null) {
            StewardOrderProductsAdapter productsAdapter = new StewardOrderProductsAdapter(this.activity, order.getOrderId(), this.user,
                    activity.getSelectedStore().getStoreId(), activity.getTableDineIn().getTableId(), rl_bottom_cart, tv_sub_total_bottom);
            recyclerView.setAdapter(productsAdapter);
            productsAdapter.setNoProductsTextView(tv_no_items);
        }
        ((StewardOrderProductsAdapter)recyclerView.getAdapter()).notifyDataChanged(this.order);
        PriceAndCurrency.setPriceWithPrecision(tv_sub_total_bottom, order.getSubTotal());
        ImageUtil.changeImageColorToWhite(activity, iv_right);
        // Checkout is enabled only when every product's status is null, SERVED or CANCELITEM. For
        // example, statuses [SERVED, null, CANCELITEM] enable the bar, while any other status
        // stops the loop and leaves it disabled. An order with no products also enables it,
        // because the loop never runs.
        boolean enableButton = true;
        for (OrderProduct product : order.getProducts()) {
            if (!(product.getProductStatus() == null || product.getProductStatus().equals(ItemStatus.SERVED.name()) ||
                    product.getProductStatus().equals(ItemStatus.CANCELITEM.name()))) {
                enableButton = false;
                break;
            }
        }
        if (enableButton) {
            rl_bottom_cart.setBackgroundColor(getResources().getColor(R.color.button_bg_color));
            rl_bottom_cart.setClickable(true);
        }
    }

    private void initToolbar() {
        LinearLayout ll_back = steward_delivered_view.findViewById(R.id.ll_back);
        ImageView iv_image = steward_delivered_view.findViewById(R.id.iv_img);
        ImageView iv_back = steward_delivered_view.findViewById(R.id.iv_back);
        TextView tv_title = steward_delivered_view.findViewById(R.id.tv_title);
        tv_title_desc = steward_delivered_view.findViewById(R.id.tv_title_desc);
        iv_image.setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, iv_back);
        tv_title_desc.setVisibility(View.GONE);
        // The title is the table_number format string filled with the activity's current table
        // name.
        tv_title.setText(String.format(getString(R.string.table_number),((StewardActivity)getActivity()).getTableDineIn().getTableName()));
        // The back row delegates to the activity's own back handling rather than popping the back
        // stack here.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public static void createStewardDeliveredFragment(FragmentManager fm, String strOrderId) {
        if (fm != null) {
            // A fragment already found under TAG is reused as is and keeps the order id it was
            // first given; strOrderId reaches only a newly created instance.
            Fragment fragment = fm.findFragmentByTag(TAG);
            if(fragment == null) {
                fragment = new StewardDeliveredItemFragment();
                Bundle bundle = new Bundle();
                bundle.putString(STEWARD_ORDER_ID, strOrderId);
                fragment.setArguments(bundle);
            }
            // A visible instance is left alone, so a repeated request does not push a duplicate
            // transaction.
            if(!fragment.isVisible()) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(TAG);
                transaction.commit();
                // Runs the commit at once, so the fragment is attached and its view is built
                // before this method returns.
                fm.executePendingTransactions();
            }
        }
    }

}
