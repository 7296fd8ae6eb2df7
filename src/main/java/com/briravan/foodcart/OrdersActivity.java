/*
 * Shows one of several order or reservation screens in a single activity, choosing it from the
 * TAB_TYPE extra that the static start methods put on the intent. For the order list, order
 * details and reservation list, onCreate passes the framework fragment manager to that screen's
 * static creator. For the combined tab screen it builds a ViewPager with two tabs titled from the
 * config and refreshes whichever tab becomes selected. A missing or unknown type makes onCreate
 * finish at once. A phone-call permission result opens a dialog for the store stored earlier by
 * setSelectedStoreToCall.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.fragments.dinein.DineInListScreen;
import com.briravan.foodcart.fragments.dinein.TabReservationList;
import com.briravan.foodcart.fragments.orders.OrderHistory;
import com.briravan.foodcart.fragments.orders.SingleInvoiceFragment;
import com.briravan.foodcart.fragments.orders.TabsOrderHistory;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class OrdersActivity extends AppCompatActivity {

    private static final String TAG = "ORDERS_ACTIVITY";
    /**
     * Intent extra key whose value is the name() of an OrdersScreens constant; onCreate compares
     * strings, not enum values.
     */
    public static final String TAB_TYPE = "TAB_TYPE";
    /**
     * Boolean extra key passed to the order screens; onCreate reads it with a default of true.
     */
    public static final String HISTORY = "HISTORY";

    private enum OrdersScreens {
        ORDERS_RESERVE_TAB, RESERVE_SCREEN, ORDERS_SCREEN, ORDER_DETAILS
    }

    private ViewPager viewPager;
    /**
     * Index 0 is the order history title and index 1 the reservations title; its length sets the
     * tab count, so it must match the positions TabAdapter.getItem handles.
     */
    private String[] orderTabNames;
    private String type;
    protected CatalogueSingleton catalogue;
    /**
     * Read only in onRequestPermissionsResult; while it is null a granted permission opens no
     * dialog.
     */
    private Store selectedStoreToCall;

    @Override
    public void onBackPressed() {
        // The tab screen finishes on an empty framework back stack, as its tabs live in the
        // support manager. Other screens finish when one entry is left, so the last entry is never
        // popped. With two entries back pops to one; with one it finishes.
        if (type != null && type.equals(OrdersScreens.ORDERS_RESERVE_TAB.name())) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = LoggingWithTime.startTime();
        setContentView(R.layout.activity_orders);

        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton()
                .getConfigUtil();
        orderTabNames = new String[]{configUtil.getOrderHistoryTabTitle(),
                configUtil.getReservationsHistoryTabTitle()};

        type = getIntent().getStringExtra(TAB_TYPE);
        // startReservationList sets no HISTORY extra, so that screen always gets true here.
        boolean history_track = getIntent().getBooleanExtra(HISTORY, true);

        // Get the selected store
        catalogue = CatalogueSingleton.getCatalogueSingleton();
        Store store = catalogue.getSelectedStore();

        if (type != null) {
            if (type.equals(OrdersScreens.ORDERS_SCREEN.name())) {
                // start Order List Fragment
                OrderHistory.createFragment(getFragmentManager(), history_track, false);
            } else if (type.equals(OrdersScreens.ORDER_DETAILS.name())) {

                // The same extra is then read again with this value as its default, so the flag
                // passed on is the extra's value, or false when it is absent.
                boolean placeorder = getIntent().getBooleanExtra("PLACE_ORDER_FLAG", false);
                SingleInvoiceFragment.createFragment(getFragmentManager(),
                        getIntent().getStringExtra("ORDERID"),
                        store, false, getIntent()
                                .getBooleanExtra(
                                        "PLACE_ORDER_FLAG",
                                        placeorder));

            } else if (type.equals(OrdersScreens.RESERVE_SCREEN.name())) {
                DineInListScreen.getDineInListFragment(getFragmentManager(), false);
            } else if (type.equals(OrdersScreens.ORDERS_RESERVE_TAB.name())) {
                // Only this branch shows the tab area and sets the toolbar title.
                findViewById(R.id.rl_tabs_layout).setVisibility(View.VISIBLE);
                initializeToolbar(configUtil.getReservationAndOrderHistoryTitle());
                // The pager uses the support fragment manager, while onBackPressed works on the
                // framework one, so back presses never pop tab fragments.
                TabAdapter tabAdapter = new TabAdapter(this.getSupportFragmentManager(), this, history_track);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.order_tab_layout);

                viewPager = (ViewPager) findViewById(R.id.order_tab_pager);
                // The listener is added before the adapter, so every later page change, by swipe
                // or by tab tap, refreshes the page that becomes visible.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        reloadPageAtPosition(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                viewPager.setAdapter(tabAdapter);
                tabLayout.setupWithViewPager(viewPager);

                // Replaces the titles that setupWithViewPager set with inflated custom views built
                // from the same orderTabNames entries.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    tab.setCustomView(getTabView(i));
                }

                tabLayout.getTabAt(0).select();
                LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
            } else {
                // Any type string that matches no OrdersScreens name closes the activity.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Must be called before the phone permission result arrives, or the dialog is skipped.
     */
    public void setSelectedStoreToCall(Store store) {
        selectedStoreToCall = store;
    }

    /**
     * Both fragments are created once in the constructor and reused, so getItem always returns the
     * same instances. After a re-creation the pager shows the restored fragments instead, so
     * reloadPageAtPosition asks instantiateItem for the live one.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        Context context;
        TabReservationList tab_reservation_fragment;
        TabsOrderHistory tab_orders_history;
        /**
         * history is handed to the orders tab: the order history, or the current orders.
         */
        boolean history;

        public TabAdapter(FragmentManager fm, Context context, boolean history_track) {
            super(fm);
            this.context = context;
            this.history = history_track;
            tab_reservation_fragment = new TabReservationList();
            tab_orders_history = new TabsOrderHistory();
            // The flag is written straight onto the fragment instance, not into its arguments.
            tab_orders_history.history = history;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag;
            switch (position) {
                case 0:
                    frag = tab_orders_history;
                    break;
                case 1:
                    frag = tab_reservation_fragment;
                    break;
                // getCount returns 2, so only positions 0 and 1 are requested; this branch is a
                // fallback to the orders tab.
                default:
                    frag = tab_orders_history;
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return orderTabNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return orderTabNames[position];
        }
    }

    /**
     * instantiateItem returns the fragment the pager already holds for the position, or makes one
     * through getItem. The reservation tab refreshes with false; a fragment of any other type is
     * left alone.
     */
    private void reloadPageAtPosition(int position) {
        long startTime = LoggingWithTime.startTime();
        Fragment fragment = (Fragment) ((TabAdapter) viewPager.getAdapter()).instantiateItem(viewPager, position);
        if (fragment instanceof TabReservationList) {
            ((TabReservationList) fragment).refresh(false);
        } else if (fragment instanceof TabsOrderHistory) {
            ((TabsOrderHistory) fragment).refresh();
        }
        LoggingWithTime.getRunDurnation(TAG, "reloadPageAtPosition", startTime);
    }

    /**
     * Hides the image and description views, tints the back icon white, and sets the title only
     * when one is given, keeping the layout's text for null.
     */
    private void initializeToolbar(String str_title) {
        long startTime = LoggingWithTime.startTime();
        findViewById(R.id.ll_img).setVisibility(View.GONE);
        findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageUtil.changeImageColorToWhite(this, iv_back);
        if (str_title != null) {
            tv_title.setText(str_title);
        }
        // The back arrow goes through onBackPressed, so it follows the same back-stack rules as
        // the system back key.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initializeToolbar", startTime);
    }

    public View getTabView(int position) {
        LoggingWithTime.startTime();
        // Inflated with no parent, so the tab supplies the layout params when the view is
        // attached.
        View v = LayoutInflater.from(this).inflate(R.layout.custom_tabview, null);
        TextView tv = (TextView) v.findViewById(R.id.custom_text);
        tv.setText(orderTabNames[position]);
        return v;
    }

    @Override
    public void finish() {
        // Every finish, including those from onCreate and onBackPressed, plays this exit
        // animation, the reverse of the enter animation the start methods use.
        super.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.left_to_right_exit);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        long startTime = LoggingWithTime.startTime();
        if (requestCode == RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL) {
            // Only the first grant result is checked; an empty array, as from a cancelled request,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (selectedStoreToCall != null) {
                    Dialogs.getPhoneNumberDialogue(this, selectedStoreToCall);
                }
            } else {
                Toast.makeText(this, "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "onRequestPermissionsResult", startTime);
    }

    public static void startOrderHistory(Activity activity, boolean history) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(activity, OrdersActivity.class);
        // Opens the order list alone; history is passed through to OrderHistory.createFragment.
        intent.putExtra(OrdersActivity.TAB_TYPE, OrdersScreens.ORDERS_SCREEN.name());

        intent.putExtra(OrdersActivity.HISTORY, history);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startOrderHistory", startTime);
    }

    public static void startReservationList(Activity activity) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(activity, OrdersActivity.class);
        // No HISTORY extra is added, so onCreate falls back to true.
        intent.putExtra(OrdersActivity.TAB_TYPE, OrdersScreens.RESERVE_SCREEN.name());

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startReservationList", startTime);
    }

    public static void startOrderReservationTab(Activity activity, boolean history) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(activity, OrdersActivity.class);
        // Opens the two-tab screen, and history goes to the orders tab through TabAdapter.
        intent.putExtra(OrdersActivity.TAB_TYPE, OrdersScreens.ORDERS_RESERVE_TAB.name());
        intent.putExtra(OrdersActivity.HISTORY, history);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startOrderReservationTab", startTime);
    }

    public static void startOrderDetails(Activity activity, String orderId, boolean placeOrder) {
        long startTime = LoggingWithTime.startTime();
        // With a null orderId nothing is started, but the duration is still logged.
        if (orderId != null) {
            Intent intent = new Intent(activity, OrdersActivity.class);
            intent.putExtra(OrdersActivity.TAB_TYPE, OrdersScreens.ORDER_DETAILS.name());
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("PLACE_ORDER_FLAG", placeOrder);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        }
        LoggingWithTime.getRunDurnation(TAG, "startOrderDetails", startTime);
    }


}
