/*
 * Shows a screen with two tabs, order history and reservations, under a custom toolbar.
 * createFragment puts this fragment into the main frame with a TAB_TYPE argument.
 * onActivityCreated turns that argument into a tab position, fills a ViewPager through
 * PagerAdapter, gives each tab a custom title view from getTabView, and selects the tab.
 * orderTabNames drives the titles, the page count and the custom views, so the cases in getItem
 * must match its indices.
 */
package com.briravan.foodcart.fragments.orders;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.fragments.dinein.TabReservationList;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class OrderAndReservationFragment extends Fragment {

    /**
     * Used both as the fragment tag and as the back-stack name, so createFragment can find and
     * reuse the instance.
     */
    private static final String TAG = "ORDER_RESERVE_FRAG";
    /**
     * Argument key whose value is ORDER_TAB_TYPE or RESERVE_TAB_TYPE, written by createFragment
     * and read in onActivityCreated.
     */
    private static final String TAB_TYPE = "TAB_TYPE";
    private static final String ORDER_TAB_TYPE = "ORDER_TAB_TYPE";
    private static final String RESERVE_TAB_TYPE = "RESERVE_TAB_TYPE";
    private View fragmentView;
    /**
     * Cast in onCreate, so the host must be a MainActivity; its support fragment manager owns the
     * pager pages.
     */
    private MainActivity activity;
    /**
     * Read when the fragment is constructed, so the configuration singleton must already be set up
     * before createFragment runs.
     */
    ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();

    // Titles follow the pager order: order history first, reservations second
    String[] orderTabNames = new String[]{
            configUtil.getOrderHistoryTabTitle(),
            configUtil.getReservationsHistoryTabTitle()
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.activity_orders, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        initToolbar(configUtil.getReservationAndOrderHistoryTitle());
        // A null or unknown type leaves position at 0, so the order tab is the default;
        // RESERVE_TAB_TYPE gives 1.
        int position = 0;
        String type = getArguments().getString(TAB_TYPE);
        if (type != null && type.equals(ORDER_TAB_TYPE)) {
            position = 0;
        } else if (type != null && type.equals(RESERVE_TAB_TYPE)) {
            position = 1;
        }
        TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.order_tab_layout);
        ViewPager viewpager = (ViewPager) fragmentView.findViewById(R.id.order_tab_pager);
        viewpager.setOffscreenPageLimit(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The pages are support-library fragments while this fragment is a framework one, so the
        // adapter uses the activity's support manager and the pages belong to the activity.
        PagerAdapter pagerAdapter = new PagerAdapter(activity.getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        // This creates one tab per page from getPageTitle, two here, so the tabs exist only after
        // this call.
        tabLayout.setupWithViewPager(viewpager);

        // Replaces each default label with the custom view. getTabAt(i) is within range because i
        // stays below getTabCount.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabs = tabLayout.getTabAt(i);
            tabs.setCustomView(getTabView(i));
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // getTabAt returns null for an index outside the tabs, and the first tab is selected
        // instead.
        if (tab != null) {
            tab.select();
        } else {
            tabLayout.getTabAt(0).select();
        }
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    //Return View with custom title
    public View getTabView(int position) {
        // The tab view is inflated with no parent and then filled with the title at the same index
        // as the page.
        View tab = LayoutInflater.from(activity).inflate(R.layout.custom_tabview, null);
        TextView tv = (TextView) tab.findViewById(R.id.custom_text);
        tv.setText(orderTabNames[position]);
        return tab;
    }


    //Supplies the tab fragments to the view pager
    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A non-static inner class, so it reads orderTabNames from the enclosing fragment.
         */
        public PagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return orderTabNames[position];
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Index 0 gives a TabsOrderHistory with its default history flag and 1 gives
            // TabReservationList; any other index returns null, so the titles array must not grow
            // past these cases.
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new TabsOrderHistory();
                    break;

                case 1:
                    fragment = new TabReservationList();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return orderTabNames.length;
        }

    }

    /**
     * Hides the image and the description views and tints the back icon white. The title is set
     * only when non-null, so a null title keeps the layout's text. Back goes through the activity,
     * which pops the entry that createFragment added.
     */
    private void initToolbar(String title_text) {
        long startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
        View ll_img = fragmentView.findViewById(R.id.ll_img);
        ll_img.setVisibility(View.GONE);
        ImageView iv_back = (ImageView) fragmentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) fragmentView.findViewById(R.id.tv_title);
        View tv_title_desc = fragmentView.findViewById(R.id.tv_title_desc);
        tv_title_desc.setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, iv_back);
        if (title_text != null) {
            tv_title.setText(title_text);
        }
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);
    }

    public static void createFragment(FragmentManager fm, boolean order_history) {
        long startTime = LoggingWithTime.startTime();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new OrderAndReservationFragment();
                fragment.setArguments(new Bundle());
            }
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // the tab goes into the arguments it holds.
            Bundle bundle=fragment.getArguments();
            // true selects the order-history tab, false selects the reservations tab.
            if(order_history){
                bundle.putString(TAB_TYPE,ORDER_TAB_TYPE);
            }else{
                bundle.putString(TAB_TYPE,RESERVE_TAB_TYPE);
            }
            // A visible instance only has its tab argument changed; the position is read in
            // onActivityCreated, so the screen on show does not switch tabs.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                        R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
                // Runs the commit at once instead of later, so the fragment is attached and
                // findable by TAG before this method returns.
                fm.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
