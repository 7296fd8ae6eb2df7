/*
 * Shows a map centred on a coordinate passed in through the fragment's arguments, and saves that
 * coordinate with an address when the user taps continue. The static factory fills the arguments
 * and shows the fragment, reusing one already registered under TAG. onCreate stores the host
 * AddressActivity and onCreateView reads the arguments; both must run before the map callback, the
 * toolbar or the continue button use them. On continue, the coordinate is copied into the
 * AddressLog, serialized to JSON and sent by AddUserShippingAddress. A non-null result becomes the
 * address id: it is added to the user singleton's list and the activity finishes with RESULT_OK.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.asynctasks.AddUserShippingAddress;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class GetLatLongFromAddressFragment extends Fragment {
    /**
     * Used both as the fragment tag and as the back stack entry name in the factory; the other
     * constants are argument bundle keys.
     */
    public static final String TAG = "ADDRESS_MAP_FRAGMENT";
    public static final String USER_ID = "USER_ID";
    public static final String ADDRESS = "ADDRESS";
    public static final String ADDRESS_LOG = "ADDRESS_LOG";
    public static final String LATLONG = "LATLONG";

    /**
     * Static, so it is shared by every instance and overwritten by whichever instance ran onCreate
     * last.
     */
    private static AddressActivity activity;
    String user_id;
    String address;
    AddressLog addressLog;
    /**
     * Used both for the map marker and for the latitude and longitude saved on continue.
     */
    double[] latLong;
    private View mapFragmentView;
    MapView mapView;
    GoogleMap map;
    ConfigUtil configUtil;

    public GetLatLongFromAddressFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an AddressActivity, or this cast throws ClassCastException.
        activity = (AddressActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        mapFragmentView = inflater.inflate(R.layout.pick_latlng_from_address_layout, container, false);

        mapView = (MapView) mapFragmentView.findViewById(R.id.mv_store_map);
        // MapView needs onCreate with the saved state before getMapAsync; the later lifecycle
        // calls are forwarded in onPause, onResume, onDestroy and onLowMemory.
        mapView.onCreate(savedInstanceState);

        // Assumes arguments exist; the factory always sets or reuses a Bundle.
        user_id = getArguments().getString(USER_ID);
        address = getArguments().getString(ADDRESS);
        addressLog = getArguments().getParcelable(ADDRESS_LOG);
        latLong = getArguments().getDoubleArray(LATLONG);

        // The callback runs later, once the map is ready, so it reads the fields as they are at
        // that time.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);

                // Initializes the Maps library so the CameraUpdateFactory call below can be used.
                MapsInitializer.initialize(activity);
                if (latLong != null) {
                    // latLong holds {longitude, latitude}
                    LatLng pos = new LatLng(latLong[1], latLong[0]);
                    map.addMarker(new MarkerOptions().position(pos).title("")).showInfoWindow();
                    // Zoom level 12 is applied at the same point as the marker.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(pos, 12);
                    map.moveCamera(center);
                }
                // With no click listener, taps on the map do not move the marker; the saved
                // coordinate is always the one passed in.
                map.setOnMapClickListener(null);
            }
        });

        LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);
        return mapFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once here and captured by the click listener, so a later change to the stored user
        // is not seen by it.
        User user = activity.getStoredUser();
        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        initToolbar(configUtil.getSaveDeliveryAddressTitle());
        mapFragmentView.findViewById(R.id.address_map_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 becomes the latitude and index 0 the longitude, stored as strings, e.g.
                // 12.97 becomes "12.97".
                addressLog.setLatitude(String.valueOf(latLong[1]));
                addressLog.setLongitude(String.valueOf(latLong[0]));
                String addressLogAsString = null;
                // If conversion throws, the exception is only logged and addressLogAsString stays
                // null when the task is created.
                try {
                    addressLogAsString = new JavaToJsonString().convert_addresslog(addressLog);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse user shipping address data into json!");
                }
                Log.i(TAG, "HD: Adding the address "+addressLog.getAddressLine1());
                // onPostExecute is overridden so the result is handled on the UI thread after the
                // backend call finishes.
                AddUserShippingAddress addUserShippingAddressTask = new AddUserShippingAddress(activity, user.getUserAccountId(), addressLogAsString) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        Log.i(TAG, "HD: Stored the address at backend with " + result);
                        // A non-null result is taken as the new address id; on null only a toast
                        // is shown and the screen stays open so the user can tap continue again.
                        if (result != null) {
                            addressLog.setAddressId(result);
                            List<AddressLog> addressList = UserSingleton.getUserSingleton(activity).getAddressList();
                            // When no list is stored yet, a new one is created and then written
                            // back to the singleton.
                            if (addressList == null) {
                                addressList = new ArrayList<>();
                            }
                            addressList.add(addressLog);
                            UserSingleton.getUserSingleton(activity).setAddressList(addressList);
                            // The result code and selected id are set before finishActivity so the
                            // activity can hand them back when it closes.
                            activity.setResultCode(Activity.RESULT_OK);
                            activity.setSelectedAddressId(result);
                            activity.finishActivity();
                        } else {
                            Toast.makeText(activity, "Error while saving your address! Please try again!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                addUserShippingAddressTask.execute();
            }
        });
    }

    /**
     * Needs mapFragmentView, so it runs only after onCreateView; configUtil is assigned before it
     * is called, which the info dialog relies on.
     */
    private void initToolbar(String title) {
        long startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) mapFragmentView.findViewById(R.id.ll_back);
        RelativeLayout ll_image = (RelativeLayout) mapFragmentView.findViewById(R.id.ll_img);
        ImageView iv_image = (ImageView) mapFragmentView.findViewById(R.id.iv_img);
        ImageView iv_back = (ImageView) mapFragmentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) mapFragmentView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        mapFragmentView.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        iv_image.setImageResource(R.drawable.info_img);
        ((TextView) mapFragmentView.findViewById(R.id.tv_img)).setText(R.string.btn_info);

        // Tints both toolbar icons white.
        ImageUtil.changeImageColorToWhite(activity, iv_image);
        ImageUtil.changeImageColorToWhite(activity, iv_back);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        ll_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog(activity);
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Replaces the content of login_signup_frame with this fragment and adds it to the back stack,
     * so back returns to the previous screen.
     */
    public static void createAddNewHDAddressMapFragment(FragmentManager manager, String user_id, String address, AddressLog addressLog, double[] latLong, boolean animate){
        long  startTime = LoggingWithTime.startTime();
        if (manager != null ) {
            // Looking up by TAG means at most one instance is kept by the manager; a found one is
            // reused instead of created.
            Fragment fragment = manager.findFragmentByTag(TAG);
            if ( fragment == null ) {
                fragment = new GetLatLongFromAddressFragment();
                fragment.setArguments(new Bundle());
            }
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // the new address data goes into the arguments it holds.
            Bundle args = fragment.getArguments();
            args.putString(USER_ID, user_id);
            args.putString(ADDRESS, address);
            args.putParcelable(ADDRESS_LOG, addressLog);
            args.putDoubleArray(LATLONG, latLong);
            FragmentTransaction transaction = manager.beginTransaction();
            if ( animate ) {
                // The four animators are for enter, exit, pop enter and pop exit, in that order.
                transaction.setCustomAnimations(R.animator.fragment_left_enter,
                        R.animator.fragment_fade_out,
                        R.animator.fragment_fade_in,
                        R.animator.fragment_right_exit);
            }
            transaction.replace(R.id.login_signup_frame, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commit();
            // Runs the commit at once, so the fragment is attached when this method returns.
            manager.executePendingTransactions();
        }
        LoggingWithTime.getRunDurnation(TAG,"AddNewHomeDeliveryAddressesFragment",startTime);
    }

    /**
     * The message text comes from configUtil; the positive button has an empty handler, so tapping
     * it only closes the dialog.
     */
    private void showMyDialog(Activity context){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage(configUtil.getDeliveryInfoMessage())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
