/*
 * Shows one of three information fragments, chosen in onCreate from the NAVIGATION_ITEM extra,
 * under a toolbar filled with that screen's title from the shared ConfigUtil and the about
 * subtitle. The fragment is added with the extra as its tag. Calling a number takes two steps: a
 * fragment stores it through setSelectedPhoneNumber before the permission request, and
 * onRequestPermissionsResult dials it through makeCall once the grant arrives, or shows a denial
 * toast.
 */
package com.briravan.foodcart;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.fragments.aboutus.EventsFragment;
import com.briravan.foodcart.fragments.aboutus.KnowUsFragment;
import com.briravan.foodcart.fragments.aboutus.OffersFragment;
import com.briravan.foodcart.navigation.NavigationItemType;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Hosts the information screen that the drawer item names in NavigationDrawer.NAVIGATION_ITEM:
 * events, offers, or know us for any other. It keeps the number know us asked to call, so the
 * call can be placed once CALL_PHONE (request 3000) is granted.
 */
public class AboutActivity extends BackNavigation {

    private static final String TAG = "ABOUT_ACTIVITY";
    /**
     * Null until setSelectedPhoneNumber runs; while it is null the permission result places no
     * call and shows the denial toast instead.
     */
    private String selectedPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the logged duration covers the whole setup.
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        // A missing extra gives null. Comparing against the constant's name first keeps equals
        // from failing on it, and null falls through to the know us branch.
        String item = getIntent().getStringExtra(NavigationDrawer.NAVIGATION_ITEM);
        Fragment fragment;
        String title;
        if (NavigationItemType.EVENTS.name().equals(item)) {
            fragment = new EventsFragment();
            title = configUtil.getEventsTitle();
        } else if (NavigationItemType.OFFERS.name().equals(item)) {
            fragment = new OffersFragment();
            title = configUtil.getOffersTitle();
        } else {
            fragment = new KnowUsFragment();
            title = configUtil.getKnowustTitle();
        }
        // The about title goes in the subtitle line, which initToolbar hides when it is empty.
        initToolbar(title, configUtil.getAboutTitle());
        // Always a new fragment: one restored from saved state would come back empty.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_about_frame, fragment, item).commitAllowingStateLoss();
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    private void initToolbar(String str_title, String str_description) {
        toolbar.findViewById(R.id.ll_img).setVisibility(View.GONE);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        TextView tv_title_desc = (TextView) toolbar.findViewById(R.id.tv_title_desc);
        tv_title.setText(str_title);
        tv_title_desc.setText(str_description);
        // The description must not be null, since isEmpty is called on it. An empty subtitle is
        // removed from the layout rather than left as a blank line.
        tv_title_desc.setVisibility(str_description.isEmpty() ? View.GONE : View.VISIBLE);
        ImageUtil.changeImageColorToWhite(this, (ImageView) toolbar.findViewById(R.id.iv_back));
        toolbar.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the system back key, which ends in finish and its exit animation.
                onBackPressed();
            }
        });
    }

    public void setSelectedPhoneNumber(String phoneNumber) {
        this.selectedPhoneNumber = phoneNumber;
    }

    public void makeCall(String mobileNo) {
        Dialogs.makeCall(this, mobileNo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        long startTime = LoggingWithTime.startTime();
        if (requestCode == RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL) {
            // Only the first grant is checked, since one permission is requested. An empty array,
            // which Android gives when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && selectedPhoneNumber != null) {
                makeCall(selectedPhoneNumber);
            } else {
                Toast.makeText(this, "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "onRequestPermissionsResult", startTime);
    }

    /**
     * Leaves the way the drawer's enter animation came in.
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it replaces the default closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.left_to_right_exit);
    }
}
