/*
 * Base screen for the main activity's home content, with a scroll area, a toolbar that shows the
 * selected store, and an order type bar with up to two charge message lines. The host must be a
 * MainActivity: its catalogue, stored user, selected store, order type and locality drive what is
 * shown. onActivityCreated builds the views and registers with the catalogue for order type
 * changes. Each change updates the bar's label and icon and recomputes the charge messages, which
 * onResume also refreshes. Subclasses get protected access to the activity, the order type bar,
 * the bottom button and the search icon.
 */
package com.briravan.foodcart.fragments.util;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.NavigationDrawer;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.dinein.DineInSlots;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.HidingViewOnScroll;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.scrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private static final String TAG = "HOME_FRAGMENT";

    /**
     * Set in onCreate from getActivity(); the cast requires a MainActivity host.
     */
    protected MainActivity activity;
    private View parentFragmentView;
    private CatalogueSingleton catalogue;
    protected LinearLayout order_type_view;
    /**
     * Holds the two message lines in display order; showOrderTypeLabels fills them by index.
     */
    private List<TextView> messageTextViews;
    ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
    /**
     * Read in onCreateView from the activity's stored user and may be null; a null user is treated
     * as able to change the order type.
     */
    User user;
    private ObservableScrollView sv_scroll_view;
    private TextView tv_store_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and catalogue are taken before super.onCreate, so both are set by the time
        // later lifecycle methods use them.
        activity = (MainActivity) getActivity();
        catalogue = activity.getCatalogue();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        parentFragmentView = inflater.inflate(R.layout.new_home_fragment,null);
        sv_scroll_view = (ObservableScrollView) parentFragmentView.findViewById(R.id.sv_scroll_view);
        sv_scroll_view.addView(view);
        user = activity.getStoredUser();
        return parentFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();

        super.onActivityCreated(savedInstanceState);

        order_type_view = (LinearLayout) parentFragmentView.findViewById(R.id.ll_home_order_type);

        // POS users never see the order type bar.
        if (user != null && user.getUserRole().equals(UserRoles.POS.name())) {
            order_type_view.setVisibility(View.GONE);
        }

        initializeToolbar();


        // DineInSlots subclasses get no scroll listener, so the order type bar stays fixed; other
        // screens slide it up by the scrolled distance.
        if (this instanceof DineInSlots) {
            sv_scroll_view.setScrollViewListener(null);
        } else
            sv_scroll_view.setScrollViewListener(new HidingViewOnScroll(order_type_view) {
                @Override
                public void onMoved(int distance) {
                    order_type_view.setTranslationY(-distance);
                }
            });

        // The list is cleared rather than appended to when onActivityCreated runs again on the
        // same instance, so it keeps exactly the two current views and never holds stale
        // duplicates.
        if (messageTextViews == null)
            messageTextViews = new ArrayList<>();
        else
            messageTextViews.clear();

        messageTextViews.add((TextView) parentFragmentView.findViewById(R.id.tv_home_ot_line1));
        messageTextViews.add((TextView) parentFragmentView.findViewById(R.id.tv_home_ot_line2));

        RelativeLayout rl_order_type = (RelativeLayout) parentFragmentView.findViewById(R.id.rl_order_type);
        rl_order_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // steward, self dine-in and POS users cannot change the order type
                if(user == null || (!user.getUserRole().equals(UserRoles.STEWARD.name()) && !user.getUserRole().equals(UserRoles.SELFDINEIN.name()) && !user.getUserRole().equals(UserRoles.POS.name()))){
                    RequirementsActivity.startDeliveryLocationFragment(activity, false);
                }
            }
        });

        final TextView tv_order_type = (TextView) rl_order_type.findViewById(R.id.tv_order_type);
        final ImageView iv_order_type = (ImageView) rl_order_type.findViewById(R.id.iv_order_type);
        final ImageView iv_drop_down = (ImageView) rl_order_type.findViewById(R.id.iv_order_type_edit);

        ImageUtil.changeImageColorToWhite(activity, iv_drop_down);
        // Draws the bar once for the current order type, because the listener below only fires on
        // later changes.
        orderTypeChanged(activity.getSelectedOrderType(), tv_order_type, iv_order_type);

        catalogue.setOnOrderTypeChangedListener(new CatalogueSingleton.OnOrderTypeChangedListener() {
            @Override
            public void onOrderTypeChanged(OrderType orderType) {
                // Changes that arrive while the fragment is not visible are skipped; onResume then
                // refreshes the messages from the activity's current state.
                if(isVisible())
                    orderTypeChanged(orderType, tv_order_type, iv_order_type);
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having filled messageTextViews, which the fragment lifecycle
        // runs before onResume.
        showOrderTypeLabels(activity.getSelectedStore(), activity.getSelectedOrderType(), activity.getSelectedLocalityId());
    }

    /**
     * Lets subclasses reach the shared bottom button in the home layout.
     */
    protected Button getBottomButton() {
        return (Button) parentFragmentView.findViewById(R.id.btn_bottom);
    }

    /**
     * Picks the icon for each order type and takes the label from the config's text for the enum
     * name. DINEIN shares the reservation icon, and STEWARD, POS and SELFDINEIN share the steward
     * icon. A type matched by no branch keeps the old label and icon, but its charge messages are
     * still refreshed.
     */
    private void orderTypeChanged(OrderType orderType, TextView
            tv_order_type, ImageView iv_order_type) {
        long startTime = LoggingWithTime.startTime();

        String order_type = orderType.name();
        if (order_type != null && !order_type.isEmpty()) {
            if (orderType == OrderType.HOMEDELIVERY) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.home_delivery);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.PICKUP) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.take_away);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.DRIVETHRU) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.drive_thru);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.RESERVATION) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.table_reservation);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.BULKDELIVERY) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.bulk_delivery);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.DINEIN) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.table_reservation);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.STEWARD) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.steward_img);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.POS) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.steward_img);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            } else if (orderType == OrderType.SELFDINEIN) {
                tv_order_type.setText(configUtil.getEnumValue(order_type));
                iv_order_type.setImageResource(R.drawable.steward_img);
                ImageUtil.changeImageColorToWhite(activity,iv_order_type);
            }


            // The messages are recomputed with the new order type while the store and locality
            // come from the activity, so changing the order type alone refreshes the charge lines.
            showOrderTypeLabels(activity.getSelectedStore(), orderType, activity.getSelectedLocalityId());
        }
        LoggingWithTime.getRunDurnation(TAG, "orderTypeChanged", startTime);
    }

    /**
     * Shows one text view per message, in order, and hides the rest. For example, one message with
     * two lines fills line one and hides line two; three messages fill both lines and drop the
     * third.
     */
    private void showOrderTypeLabels(Store selectedStore, OrderType
            orderType, long selectedLocalityId) {
        long startTime = LoggingWithTime.startTime();
        List<String> messages = ConfigSingleton.getConfigSingleton().getChargeMessage(selectedStore, orderType, selectedLocalityId);
        int i;
        for (i = 0; i < messages.size() && i < messageTextViews.size(); i++) {
            messageTextViews.get(i).setVisibility(View.VISIBLE);
            messageTextViews.get(i).setText(messages.get(i));
        }
        for (; i < messageTextViews.size(); i++) {
            messageTextViews.get(i).setVisibility(View.GONE);
        }


        LoggingWithTime.getRunDurnation(TAG, "showOrderTypeLabels", startTime);
    }

    private void initializeToolbar() {
        long startTime = LoggingWithTime.startTime();
        final Toolbar toolbar = (Toolbar) parentFragmentView.findViewById(R.id.layout_toolbar);
        tv_store_name = (TextView) toolbar.findViewById(R.id.tv_store_location);
        LinearLayout ll_store_name = (LinearLayout)toolbar.findViewById(R.id.ll_toolbar_title);
        ImageView img_share = (ImageView)toolbar.findViewById(R.id.iv_share);
        ImageView img_search = (ImageView)toolbar.findViewById(R.id.iv_search_icon);
        ImageView img_location = (ImageView) toolbar.findViewById(R.id.iv_location_icon);
        ImageView img_nav_icon = (ImageView) toolbar.findViewById(R.id.iv_nav_icon);
        ImageView img_down_arrow = (ImageView)toolbar.findViewById(R.id.iv_arrow_down);
        View share_icon = toolbar.findViewById(R.id.ll_share_icon);
        View search_icon = toolbar.findViewById(R.id.ll_search_icon);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.searchAction();
            }
        });

        // For steward, self dine-in and POS orders the store is fixed: share, location and
        // drop-down are hidden, no click handlers are set, and the store name is read without a
        // null check, so a selected store must already exist.
        if(activity.getSelectedOrderType().equals(OrderType.STEWARD)  || activity.getSelectedOrderType().equals(OrderType.SELFDINEIN)|| activity.getSelectedOrderType().equals(OrderType.POS)){
            share_icon.setVisibility(View.GONE);
            img_down_arrow.setVisibility(View.GONE);
            img_location.setVisibility(View.GONE);
            tv_store_name.setText(activity.getSelectedStore().getName());
        }else{
            img_down_arrow.setVisibility(View.VISIBLE);
            img_location.setVisibility(View.VISIBLE);
            share_icon.setVisibility(View.VISIBLE);
            // For other order types the store name is shown only when a store has been chosen;
            // tapping the title opens the store list so the user can change it.
            if(activity.getSelectedStore() != null){
                tv_store_name.setText(activity.getSelectedStore().getName());
            }

            share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationDrawer.shareThisApp(activity);
                }
            });

            ll_store_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequirementsActivity.startStoreListFragment(activity,false);
                }
            });

        }


        ImageUtil.changeImageColorToWhite(activity,img_share);
        ImageUtil.changeImageColorToWhite(activity,img_search);
        ImageUtil.changeImageColorToWhite(activity,img_location);
        ImageUtil.changeImageColorToWhite(activity,img_nav_icon);
        ImageUtil.changeImageColorToWhite(activity,img_down_arrow);

        // Tinting and click handlers are set before the toolbar is handed to the activity.
        activity.initializeActionBar(toolbar);
        LoggingWithTime.getRunDurnation(TAG, "initializeToolbar", startTime);
    }

    /**
     * Lets subclasses remove search from the toolbar.
     */
    protected void hideSearchIcon(){
        parentFragmentView.findViewById(R.id.ll_search_icon).setVisibility(View.GONE);
    }
    /**
     * Has no effect before initializeToolbar has found the label. A null name hides the label, and
     * a later non-null name sets the text without making it visible again.
     */
    public void setStoreName(String storeName){
        if(tv_store_name != null && storeName != null){
            tv_store_name.setText(storeName);
        }else if(tv_store_name != null && storeName == null){
            tv_store_name.setVisibility(View.GONE);
        }

    }
}
