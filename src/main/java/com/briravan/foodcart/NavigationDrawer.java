package com.briravan.foodcart;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.CartFragment;
import com.briravan.foodcart.fragments.catelog.GridFragment;
import com.briravan.foodcart.fragments.catelog.MainFragment;
import com.briravan.foodcart.fragments.catelog.SearchFragment;
import com.briravan.foodcart.navigation.NavigationItemType;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the catalogue and steward screens. It wraps the screen's layout in the navigation
 * drawer, holds the bottom cart bar and hands the catalogue's store, order type and locality to
 * the fragments. The drawer lists the NavigationItemType entries in their order, after the
 * orders entry; the header opens login or the profile.
 */
public abstract class NavigationDrawer extends AppCompatActivity {

    private static final String TAG = "NAVIGATION_DRAWER";
    /** Tells AboutActivity which of its screens to show: a NavigationItemType name. */
    public static final String NAVIGATION_ITEM = "NAVIGATION_ITEM";

    protected DrawerLayout dl_drawerLayout;
    protected CatalogueSingleton catalogue;
    /**
     * The layout last placed in the drawer. It is 0 before the first setContentView, so any real
     * layout id goes through.
     */
    private int contentLayout;
    private View layout_bottom_cart;
    private TextView tv_cart_count;
    private TextView tv_sub_total;
    private TextView tv_navigation_header;
    private ListView lv_navigation;
    /**
     * Parallel to the adapter's labels, index for index. Index 0 is null and stands for the orders
     * entry.
     */
    private List<NavigationItemType> navigationItems = new ArrayList<>();
    /**
     * Offers and promotions are listed until a dine-in screen calls hideNavigationItemsDineIN.
     */
    private boolean dineInItemsVisible = true;
    /**
     * Mirrors the drawer lock mode; the menu icon checks this flag before it opens the drawer.
     */
    private boolean navigationLocked = true;
    private List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        catalogue = CatalogueSingleton.getCatalogueSingleton();
        // Sets activity_main first. A subclass that sets the same layout again is skipped by
        // setContentView.
        setContentView(R.layout.activity_main);
        // Registered after the layout is bound, so the listener can reach the views.
        setOnBackStackChange();
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    /**
     * Puts the layout into the drawer's content frame and binds the drawer and the cart bar. The
     * same layout set again (MainActivity after this class's onCreate) is kept as it is.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID == contentLayout) {
            return;
        }
        contentLayout = layoutResID;
        // The drawer shell becomes the activity's content, and the screen's own layout is inflated
        // into its content frame.
        super.setContentView(R.layout.navigation_drawer);
        dl_drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawer_layout);
        FrameLayout fl_content = (FrameLayout) findViewById(R.id.fl_drawer_content);
        getLayoutInflater().inflate(layoutResID, fl_content, true);

        layout_bottom_cart = findViewById(R.id.layout_bottom_cart);
        tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        tv_sub_total = (TextView) findViewById(R.id.tv_sub_total);
        layout_bottom_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartFragment.createCartFragment(getFragmentManager());
            }
        });

        tv_navigation_header = (TextView) findViewById(R.id.tv_navigation_header);
        tv_navigation_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl_drawerLayout.closeDrawers();
                if (getStoredUser() == null) {
                    startLogin();
                } else {
                    LoginActivity.startSettingsActivity(NavigationDrawer.this, "SETTINGS_ACTION");
                }
            }
        });
        lv_navigation = (ListView) findViewById(R.id.lv_navigation);
        lv_navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dl_drawerLayout.closeDrawers();
                onNavigationItemSelected(navigationItems.get(position));
            }
        });
        // Every new layout starts with the drawer locked and the cart bar hidden; screens unlock
        // and show them as they need. The list is filled here because lv_navigation is bound only
        // now.
        lockNavigation();
        refreshNavigation();
        hideBottomCartLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up user and config changes made on other screens.
        refreshNavigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A logout from the profile screen leaves no user behind, so the header offers login again.
        if (resultCode == LoginActivity.RESULT_LOGOUT || resultCode == LoginActivity.RESULT_LOGIN) {
            refreshNavigation();
        }
    }

    public abstract void clearBackStack();

    /**
     * Registers the screen's back-stack listener; onCreate calls it once.
     */
    protected abstract void setOnBackStackChange();

    /**
     * The header shows the user's name (or a login link), and the list holds the orders entry and
     * every item type that has a label. Offers and promotions make sense only while ordering, so
     * the dine-in screens hide them.
     */
    private void refreshNavigation() {
        // Nothing to fill until setContentView has bound the list.
        if (lv_navigation == null) {
            return;
        }
        ConfigUtil configUtil = getConfigurations();
        User user = getStoredUser();
        if (user == null) {
            tv_navigation_header.setText(R.string.navigation_login);
        } else {
            // A null or empty full name falls back to the mobile number.
            String name = user.getFullName() != null && !user.getFullName().isEmpty() ? user.getFullName() : user.getMobileNo();
            tv_navigation_header.setText(name + "\n" + (configUtil == null ? "" : configUtil.getUserProfileTitle()));
        }
        navigationItems.clear();
        List<String> labels = new ArrayList<>();
        // The orders entry always comes first, stored as null so onNavigationItemSelected can tell
        // it apart.
        navigationItems.add(null);
        labels.add(configUtil == null ? "" : configUtil.getReservationAndOrderHistoryTitle());
        for (NavigationItemType type : NavigationItemType.values()) {
            String label = getNavigationLabel(configUtil, type);
            // PROMOTIONS has no label, so it is never listed here.
            if (label == null || (!dineInItemsVisible && (type == NavigationItemType.OFFERS || type == NavigationItemType.PROMOTIONS))) {
                continue;
            }
            navigationItems.add(type);
            labels.add(label);
        }
        // A new adapter on every refresh keeps the list positions matching navigationItems.
        lv_navigation.setAdapter(new ArrayAdapter<>(this, R.layout.navigation_item, labels));
    }

    /**
     * Null for an item that has no label of its own: promotions show as the catalogue's banner.
     */
    private String getNavigationLabel(ConfigUtil configUtil, NavigationItemType type) {
        if (configUtil == null) {
            return null;
        }
        switch (type) {
            case KNOW_US_MORE:
                return configUtil.getKnowUsMoreText();
            case EVENTS:
                return configUtil.getEventsTitle();
            case FEEDBACK:
                return configUtil.getFeedbackText();
            case OFFERS:
                return configUtil.getOffersTitle();
            case STORES:
                return configUtil.getPickStoreTitle();
            case POLICY:
                return configUtil.getLegalText();
            case SHARE_APP:
                return configUtil.getShareText();
            default:
                return null;
        }
    }

    /**
     * A null type is the orders entry. Orders and feedback need a user, so without one the login
     * screen opens instead.
     */
    private void onNavigationItemSelected(NavigationItemType type) {
        long startTime = LoggingWithTime.startTime();
        if (type == null || type == NavigationItemType.FEEDBACK) {
            if (getStoredUser() == null) {
                startLogin();
            } else if (type == null) {
                // The current orders beside the reservations; the past ones come with feedback.
                OrdersActivity.startOrderReservationTab(this, false);
            } else {
                // Feedback is given per order, on the past orders.
                OrdersActivity.startOrderHistory(this, true);
            }
        } else if (type == NavigationItemType.STORES) {
            RequirementsActivity.startStoreListFragment(this, false);
        } else if (type == NavigationItemType.POLICY) {
            PolicyActivity.startPolicyActivity(this);
        } else if (type == NavigationItemType.SHARE_APP) {
            shareThisApp(this);
        } else {
            Intent intent = new Intent(this, AboutActivity.class);
            // AboutActivity knows only events and offers by name, so promotions are sent as
            // offers; everything else shows know us.
            intent.putExtra(NAVIGATION_ITEM, type == NavigationItemType.PROMOTIONS ? NavigationItemType.OFFERS.name() : type.name());
            startActivity(intent);
            // Enters from the right; AboutActivity.finish leaves the matching way.
            overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        }
        LoggingWithTime.getRunDurnation(TAG, "onNavigationItemSelected", startTime);
    }

    /**
     * The password login screen for WITH_PASSWORD (or no config), the mobile-number screen for the
     * password-less login types.
     */
    private void startLogin() {
        ConfigUtil configUtil = getConfigurations();
        // A missing config also gets the password screen.
        if (configUtil == null || configUtil.getLoginType() == ConfigUtil.LoginType.WITH_PASSWORD) {
            LoginActivity.startLoginActivity(this, "LOGIN_ACTION");
        } else {
            LoginActivity.startGuestLoginActivity(this, "LOGIN_ACTION");
        }
    }

    /**
     * Offers the config's share message with the app's link to any app that takes plain text.
     */
    public static void shareThisApp(Activity activity) {
        long startTime = LoggingWithTime.startTime();
        // Expects the config to be loaded already.
        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, configUtil.getAppName());
        intent.putExtra(Intent.EXTRA_TEXT, configUtil.getShareMessage() + "\n" + configUtil.getAppUrl());
        // The share result comes back to onActivityResult, which acts only on the login and logout
        // codes.
        activity.startActivityForResult(Intent.createChooser(intent, configUtil.getShareText()), RequestCodes.SHARE_REQUEST_CODE);
        LoggingWithTime.getRunDurnation(TAG, "shareThisApp", startTime);
    }

    /**
     * Called once the fragment has set up its toolbar; the toolbar's menu icon opens the drawer
     * while it is unlocked.
     */
    public void initializeActionBar(Toolbar toolbar) {
        // The fragment's toolbar becomes the action bar each time a screen sets one up.
        setSupportActionBar(toolbar);
        View iv_nav_icon = toolbar.findViewById(R.id.iv_nav_icon);
        if (iv_nav_icon != null) {
            iv_nav_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!navigationLocked) {
                        dl_drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }
    }

    public void lockNavigation() {
        navigationLocked = true;
        // LOCKED_CLOSED closes the drawer and also stops it from being swiped open.
        dl_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockNavigation() {
        navigationLocked = false;
        dl_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void hideNavigationItemsDineIN() {
        dineInItemsVisible = false;
        refreshNavigation();
    }

    public void showNavigationItemsDineIN() {
        dineInItemsVisible = true;
        refreshNavigation();
    }

    public void searchAction() {
        SearchFragment.createFragment(getFragmentManager());
    }

    /**
     * Shows the cart's count and subtotal; the bar shows only while the cart has items, and only
     * on the catalogue's screens (isCartBarScreen), as in MainActivity's back-stack listener.
     */
    public void updateCartCount() {
        CartSingleton cart = getCart();
        // A null cart or a zero quantity hides the bar and leaves the old count and total in
        // place.
        if (cart == null || cart.getCartQty() == 0) {
            hideBottomCartLayout();
            return;
        }
        tv_cart_count.setText(String.valueOf(cart.getCartQty()));
        PriceAndCurrency.setPriceWithPrecision(tv_sub_total, cart.getCartSubTotal());
        // Count and total are refreshed even when the bar stays hidden, so it shows current values
        // when a catalogue screen shows it.
        if (isCartBarScreen(getFragmentManager().findFragmentById(R.id.frame))) {
            showBottomCartLayout();
        }
    }

    /** The catalogue's screens, the only ones that show the bottom cart bar. */
    protected static boolean isCartBarScreen(Fragment screen) {
        return screen instanceof MainFragment || screen instanceof GridFragment || screen instanceof SearchFragment;
    }

    public void showBottomCartLayout() {
        layout_bottom_cart.setVisibility(View.VISIBLE);
    }

    public void hideBottomCartLayout() {
        layout_bottom_cart.setVisibility(View.GONE);
    }

    public CartSingleton getCart() {
        return CartSingleton.getCartSingleton(this);
    }

    public User getStoredUser() {
        return UserStorage.getUser(this);
    }

    public ConfigUtil getConfigurations() {
        return ConfigSingleton.getConfigSingleton().getConfigUtil();
    }

    public Store getSelectedStore() {
        return catalogue.getSelectedStore();
    }

    /**
     * The kiosk's and the counter's store is also kept as the default store, so their next start
     * finds it; a customer's is kept only when made default.
     */
    public void setSelectedStore(Store store) {
        catalogue.setSelectedStore(store);
        if (store != null && (getSelectedOrderType() == OrderType.SELFDINEIN || getSelectedOrderType() == OrderType.POS)) {
            catalogue.setDefaultStore(store);
        }
    }

    public OrderType getSelectedOrderType() {
        return catalogue.getSelectedOrderType();
    }

    /**
     * The locality id is stored together with the order type.
     */
    public void setSelectedOrderType(OrderType orderType, long localityId) {
        catalogue.setSelectedOrderType(orderType, localityId);
    }

    public long getSelectedLocalityId() {
        return catalogue.getSelectedLocationId();
    }

    public void notifyCategoriesChanged() {
        // getCategories returns this held list until this method is called again.
        categories = catalogue.getBaseCategories();
    }

    public List<Category> getCategories() {
        return categories;
    }
}
