/*
 * Collects a store, an order type and a store location for the calling activity, and hands them
 * back as the activity result. onCreate reads the MANDATORY and DISPLAY_FRAGMENT extras and then
 * does one of four things: finishes at once from the choices already held in CatalogueSingleton,
 * shows the store-location picker, shows the store picker, or closes. The picker fragments read
 * and write the choices through the public accessors and end the flow with
 * finishRequirementActivity. Location fixes from the shared LocationUtil are throttled and passed
 * on to whichever picker fragment fills the frame.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.LocationSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.PickStoreFragment;
import com.briravan.foodcart.fragments.stores.PickStoreLocation;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.LocationUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class RequirementsActivity extends AppCompatActivity {

    private static final String TAG = "REQUIREMENT_ACTIVITY";
    /**
     * Intent extra that chooses the first screen: STORE_FRAGMENT or LOCATION_FRAGMENT. A missing
     * value is handled like STORE_FRAGMENT, and any other value closes the activity.
     */
    private static final String DISPLAY_FRAGMENT = "DISPLAY_FRAGMENT";
    public static final String MANDATORY = "MANDATORY";
    private static final String STORE_FRAGMENT = "STORE_FRAGMENT";
    private static final String LOCATION_FRAGMENT = "LOCATION_FRAGMENT";
    /**
     * 1 * 60 * 1000 = 60000 ms, so the location listener passes on at most one fix per minute.
     */
    private static final long LOCATION_UPDATE_FREQUENCY = 1 * 60 * 1000;


    /**
     * Keys of the result bundle that finishRequirementActivity builds for the caller.
     */
    public static final String STORE = "STEWARD_STORE";
    public static final String ORDER_TYPE = "ORDER_TYPE";
    public static final String LOCATION_ID = "LOCATION_ID";
    public static final String IS_RELOAD_REQUIRED = "IS_RELOAD_REQUIRED";
    public static final String IS_FILTER_REQUIRED = "IS_FILTER_REQUIRED";

    /**
     * Replaced in onCreate by the location id held in the catalogue, so the -1 only lasts until
     * then.
     */
    private long selectedLocationId = -1;
    private OrderType selectedOrderType;
    private Store selectedStore;
    private boolean mandatory = false;
    /**
     * True when the store list was bypassed. Fragments read it through isStoresScreenSkipped.
     */
    private boolean skipStores = false;
    private FragmentManager fragmentManager;
    /**
     * Set by the first back press in mandatory mode and cleared 2000 ms later. A second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Updated by the back-stack listener and again in locationChanged, so that permission results
     * and location fixes reach the fragment now on screen.
     */
    private Fragment currentFragment;
    private Location user_location;
    /**
     * Gate for the location throttle. The listener clears it after accepting a fix, and a delayed
     * runnable sets it again.
     */
    private boolean updateLocation = true;
    User user;
    private CatalogueSingleton catalogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirements);
        fragmentManager = getFragmentManager();
        setFragmentChangeListener();
        Bundle bundle = this.getIntent().getExtras();
        String fragmentType = bundle.getString(DISPLAY_FRAGMENT);
        mandatory = bundle.getBoolean(MANDATORY);
        catalogue = CatalogueSingleton.getCatalogueSingleton();
        user = UserStorage.getUser(this);
        selectedStore = catalogue.getSelectedStore();
        selectedLocationId = catalogue.getSelectedLocationId();
        // Store flow, taken when no fragment type was requested or when the store screen was
        // requested.
        if (fragmentType == null || fragmentType.equals(STORE_FRAGMENT)) {
            // A mandatory start with a store already chosen tries to settle the order type without
            // showing the store list.
            if (mandatory

                    && selectedStore != null) {
                Log.v(TAG, "Coming from splash for the second time");
                // Order-type choice: an existing STEWARD choice or a STEWARD user role wins first,
                // then SELFDINEIN by the same test. Next comes the store's default order type, and
                // the location picker is the fallback.
                if ((getSelectedOrderType() != null && getSelectedOrderType().equals(OrderType.STEWARD))
                        || (user != null && user.getUserRole().equals(UserRoles.STEWARD.name()))) {
                    setSelectedOrderType(OrderType.STEWARD);
                    finishRequirementActivity();
                } else if ((getSelectedOrderType() != null && getSelectedOrderType().equals(OrderType.SELFDINEIN))
                        || (user != null && user.getUserRole().equals(UserRoles.SELFDINEIN.name()))) {
                    setSelectedOrderType(OrderType.SELFDINEIN);
                    finishRequirementActivity();

                }
                else if(catalogue.getDefaultOrderType(selectedStore.getStoreId())==null){
                    gotoPickStoreLocationScreen();
                    skipStores = true;
                }
                else{
                    // The store's default order type and default location are taken as the choice,
                    // and the activity returns at once.
                    selectedOrderType= catalogue.getDefaultOrderType(selectedStore.getStoreId());
                    selectedLocationId= catalogue.getDefaultLocationSelected(selectedStore.getStoreId());
                    finishRequirementActivity();
                }
            } else if (StoreStorage.getAllStores(this).size() == 1) {
                skipStores = true;
                catalogue.setSelectedStore(StoreStorage.getAllStores(this).get(0));
                selectedStore = StoreStorage.getAllStores(this).get(0);
                if (!mandatory) {
                    skipStores = false;
                }
                gotoPickStoreLocationScreen();
            } else {
                // With several stores, the store picker comes first.
                PickStoreFragment.createPickStore(this, false);
            }
        } else if (fragmentType.equals(LOCATION_FRAGMENT)) {
            gotoPickStoreLocationScreen();
        } else {
            finish();
        }
        // A mandatory start slides in from the right. An optional start enters from the bottom,
        // matching the bottom_exit used when it finishes.
        if (mandatory) {
            overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        }
        updateLocation = true;
        LoggingWithTime.getRunDurnation(TAG,"onCreate",start);
    }

    /**
     * Keeps currentFragment equal to the fragment in fl_requirements_frame after every back-stack
     * change.
     */
    private void setFragmentChangeListener() {
        long start = LoggingWithTime.startTime();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentFragment = fragmentManager.findFragmentById(R.id.fl_requirements_frame);
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"setFragmentChangeListener",start);
    }

    @Override
    protected void onPause() {
        long start = LoggingWithTime.startTime();
        super.onPause();
        // Location updates run only while the activity is in the foreground. onResume starts them
        // again once permission and location services both allow it.
        if (LocationUtil.isLocationEnabled(this)) {
            LocationSingleton.getLocationUtil().stopLocationListener();
        }
        LoggingWithTime.getRunDurnation(TAG,"onPause",start);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener here stops later fixes from calling into a destroyed activity.
        super.onDestroy();
        // The app-wide LocationUtil keeps the listener set below; it must not keep this activity.
        LocationSingleton.getLocationUtil().setOnLocationChangedListener(null);
    }

    @Override
    protected void onResume() {
        long start = LoggingWithTime.startTime();
        super.onResume();
        if (LocationUtil.isLocationPermissionGranted(this) && LocationUtil.isLocationEnabled(this)) {
            LocationSingleton.getLocationUtil().startLocationListener();
        }
        LoggingWithTime.getRunDurnation(TAG,"onResume",start);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        long start = LoggingWithTime.startTime();
        // A granted location permission runs checkLocationPermissionAndProceed again. A refusal
        // only shows a toast.
        if (requestCode == RequestCodes.PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermissionAndProceed(true);
            } else {
                Toast.makeText(this, "Enable location to find distance to store", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RequestCodes.PERMISSIONS_REQUEST_LOCATION_FEEDBACK) {
            // Feedback-location permission results belong to the location picker, so they are
            // forwarded only when that fragment is current.
            if (currentFragment != null && currentFragment instanceof PickStoreLocation) {
                ((PickStoreLocation) currentFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"onRequestPermissionsResult",start);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        long start = LoggingWithTime.startTime();
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the location settings screen re-runs the check whatever resultCode is,
        // because the user may or may not have turned location on.
        if (requestCode == RequestCodes.LOCATION_REQUEST_CODE) {
            checkLocationPermissionAndProceed(true);
        }
        LoggingWithTime.getRunDurnation(TAG,"onActivityResult",start);
    }

    /**
     * A first attempt with location off or permission missing only offers a snackbar, whose ENABLE
     * action calls back with false. When permission is present and location is on, the throttled
     * listener is registered, updates start, and the last known fix is sent out straight away.
     */
    public void checkLocationPermissionAndProceed(boolean isFirstAttempt) {
        long start = LoggingWithTime.startTime();
        if (isFirstAttempt && (!LocationUtil.isLocationEnabled(this) || !LocationUtil.isLocationPermissionGranted(this))) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbar_action), "Location disabled", Snackbar.LENGTH_LONG).
                    setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkLocationPermissionAndProceed(false);
                        }
                    });
            snackbar.show();
            return;
        } else if (LocationUtil.checkLocationPermission(this, false)) {
            if (!LocationUtil.isLocationEnabled(this)) {
                // Sends the user to the system location settings. onActivityResult resumes the
                // flow afterwards.
                LocationUtil.gotoLocationSetting(this);
                return;
            } else {
                LocationUtil locationUtil = LocationSingleton.getLocationUtil();
                locationUtil.setOnLocationChangedListener(new LocationUtil.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location newLocation) {
                        // Throttle: the first fix is copied and forwarded, and fixes for the next
                        // 60000 ms are dropped. For example, fixes at 0 s, 20 s and 70 s forward
                        // only the 0 s and 70 s ones.
                        if (updateLocation) {
                            if(user_location==null){
                                user_location = new Location();
                            }
                            user_location.setAltitude(newLocation.getAltitude());
                            user_location.setLongitude(newLocation.getLongitude());
                            user_location.setLatitude(newLocation.getLatitude());
                            locationChanged();
                            updateLocation = false;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            updateLocation = true;
                                        }
                                    }, LOCATION_UPDATE_FREQUENCY);
                        }
                    }
                });

                locationUtil.startLocationListener();
                // Seeds the location with the last known fix, so the pickers can use it before the
                // listener's first callback.
                user_location = locationUtil.getLastLocation();
                if (user_location != null) {
                    locationChanged();
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"checkLocationPermissionAndProceed",start);
    }

    private void locationChanged() {
        long start = LoggingWithTime.startTime();
        // A fragment asking from its onActivityCreated is shown before the back-stack listener runs.
        currentFragment = fragmentManager.findFragmentById(R.id.fl_requirements_frame);
        // Only the two picker fragments react to location. Any other fragment in the frame ignores
        // it.
        if (currentFragment != null && currentFragment instanceof PickStoreFragment) {
            ((PickStoreFragment) currentFragment).onLocationChanged();
        } else if (currentFragment != null && currentFragment instanceof PickStoreLocation) {
            ((PickStoreLocation) currentFragment).onLocationChanged();
        }
        LoggingWithTime.getRunDurnation(TAG,"locationChanged",start);
    }

    /**
     * Refreshes selectedStore from the catalogue before showing the location picker. With no store
     * selected, it falls back to the first stored store, which requires the store list to be
     * non-empty.
     */
    private void gotoPickStoreLocationScreen() {
        long start = LoggingWithTime.startTime();
        CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();
        selectedStore = catalogue.getSelectedStore();
        if (selectedStore == null) {
            selectedStore = StoreStorage.getAllStores(this).get(0);
        }
        PickStoreLocation.createPickStoreLocation(this, false);
        LoggingWithTime.getRunDurnation(TAG,"gotoPickStoreLocationScreen",start);
    }

    @Override
    public void onBackPressed() {
        long start = LoggingWithTime.startTime();
        // Back presses pop fragments while more than one entry is on the back stack. Only the last
        // screen leads to exit or cancel handling.
        if (fragmentManager.getBackStackEntryCount() > 1)
            fragmentManager.popBackStack();
        else {
            if (mandatory) {
                if (doubleBackToExitPressedOnce) {
                    // finishAffinity closes every activity in the task and needs API 16. Older
                    // devices end the whole process instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        System.exit(1);
                    }
                    return;
                }
                Toast.makeText(this, "To exit, Click on the \"Back Button\" again", Toast.LENGTH_SHORT).show();
                doubleBackToExitPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                // An optional start returns RESULT_CANCELED with no data, so the caller keeps its
                // current choices.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
            }
            LoggingWithTime.getRunDurnation(TAG,"onBackPressed",start);
        }
    }

    /**
     * Changes only this activity's copy. CatalogueSingleton is left as it is, so
     * finishRequirementActivity still compares against the catalogue's store.
     */
    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;

    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedOrderType(OrderType selectedOrderType) {
        this.selectedOrderType = selectedOrderType;

    }

    public long getLocationId() {
        return selectedLocationId;
    }

    public void setLocationId(long selectedLocation) {
        this.selectedLocationId = selectedLocation;

    }

    public boolean isMandatory() {
        return mandatory;
    }

    public OrderType getSelectedOrderType() {
        return selectedOrderType;
    }

    public boolean isStoresScreenSkipped() {
        return skipStores;
    }

    public Location getUserLocation() {
        return user_location;
    }

    /**
     * Packs the chosen store, order type and location id with two flags. IS_RELOAD_REQUIRED is set
     * when the store changes or the order type moves into or out of RESERVATION, STEWARD or
     * SELFDINEIN. IS_FILTER_REQUIRED is set when the same store keeps but the order type differs.
     */
    public void finishRequirementActivity() {
        long start = LoggingWithTime.startTime();
        boolean reloadDataRequired = false;
        boolean filterRequired = false;
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STORE, selectedStore);
        // selectedOrderType must be set before this call, because name() is called on it.
        bundle.putString(ORDER_TYPE, selectedOrderType.name());
        bundle.putLong(LOCATION_ID, selectedLocationId);
        Store currentStore = catalogue.getSelectedStore();
        OrderType currentOrderType = catalogue.getSelectedOrderType();
        // Same store: filtering is needed only when both order types are known and differ. A
        // changed store, or a missing store on either side, goes to the reload branch.
        if (currentStore != null && selectedStore != null && currentStore.getStoreId().equals(selectedStore.getStoreId())) {
            if (currentOrderType != null && selectedOrderType != null && currentOrderType != selectedOrderType) {
                filterRequired = true;
            }
        } else {
            // A store change also clears the catalogue's promos and offers and marks it unloaded,
            // so the caller loads them again.
            reloadDataRequired = true;
            CatalogueSingleton.getCatalogueSingleton().setPromos(null);
            CatalogueSingleton.getCatalogueSingleton().setOffers(null);
            CatalogueSingleton.getCatalogueSingleton().setLoaded(false);
        }
        // Even for the same store, a switch that involves RESERVATION, STEWARD or SELFDINEIN
        // forces a reload. For example, catalogue STEWARD with a selected SELFDINEIN gives reload
        // true and filter true.
        if (!reloadDataRequired) {
            if (catalogue.getSelectedOrderType() != selectedOrderType
                    && (selectedOrderType == OrderType.RESERVATION || selectedOrderType == OrderType.STEWARD || catalogue.getSelectedOrderType() == OrderType.STEWARD
                    || selectedOrderType == OrderType.SELFDINEIN || catalogue.getSelectedOrderType() == OrderType.SELFDINEIN || catalogue.getSelectedOrderType() == OrderType.RESERVATION))
                reloadDataRequired = true;
        }
        bundle.putBoolean(IS_RELOAD_REQUIRED, reloadDataRequired);
        bundle.putBoolean(IS_FILTER_REQUIRED, filterRequired);
        returnIntent.putExtras(bundle);
        // RESULT_FIRST_USER marks a completed choice, which lets the caller tell it apart from the
        // RESULT_CANCELED set in onBackPressed.
        setResult(RESULT_FIRST_USER, returnIntent);
        //Finish current activity
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
        LoggingWithTime.getRunDurnation(TAG,"finishRequirementActivity",start);
    }

    /**
     * Opens the store-picking flow for a result under REQUIREMENTS_REQUEST_CODE. isMandatory
     * decides whether back exits the app or just cancels.
     */
    public static void startStoreListFragment(Activity activity, boolean isMandatory) {
        long start = LoggingWithTime.startTime();
        Intent i = new Intent(activity, RequirementsActivity.class);
        i.putExtra(MANDATORY, isMandatory);
        i.putExtra(DISPLAY_FRAGMENT, STORE_FRAGMENT);
        activity.startActivityForResult(i, RequestCodes.REQUIREMENTS_REQUEST_CODE);
        LoggingWithTime.getRunDurnation(TAG,"startStoreListFragment",start);
    }

    /**
     * Same as startStoreListFragment, but goes straight to the store-location picker.
     */
    public static void startDeliveryLocationFragment(Activity activity, boolean isMandatory) {
        long start = LoggingWithTime.startTime();
        Intent i = new Intent(activity, RequirementsActivity.class);
        i.putExtra(MANDATORY, isMandatory);
        i.putExtra(DISPLAY_FRAGMENT, LOCATION_FRAGMENT);
        activity.startActivityForResult(i, RequestCodes.REQUIREMENTS_REQUEST_CODE);
        LoggingWithTime.getRunDurnation(TAG,"startDeliveryLocationFragment",start);
    }
}
