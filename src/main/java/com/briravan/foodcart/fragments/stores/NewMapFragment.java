/*
 * Shows a single store as a marker on a map inside the requirements screen. getMapFragment builds
 * or reuses an instance tagged by the store id, passes the store and user location as arguments,
 * and swaps it into the requirements frame. onCreateView reads those arguments and asks the
 * MapView for its map, and the ready callback places the marker and moves the camera. The
 * lifecycle overrides forward pause, resume, destroy and low memory to the MapView, which needs
 * them from its host. initToolbar titles the screen with the store name.
 */
package com.briravan.foodcart.fragments.stores;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class NewMapFragment extends Fragment {

    private static final String TAG = "NEW_MAP_FRAGMENT";
    private static final String SELECTED_STORE = "SELECTED_STORE";
    private static final String USER_LOCATION = "USER_LOCATION";
    private RequirementsActivity activity;

    /**
     * Read from the arguments in onCreateView; initToolbar calls getName on it without a check, so
     * it must be non-null by onActivityCreated.
     */
    private Store store;

    private Location user_location;

    View mapFragmentView;
    MapView mapView;
    /**
     * Assigned only in the async ready callback, so it stays null until the map is ready.
     */
    GoogleMap map;

    private static final String MAP_FRAGMENT_TAG = "MAP_FRAGMENT";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RequirementsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        mapFragmentView = inflater.inflate(R.layout.new_map_fragment,container,false);
        // Requires arguments set before the fragment is shown, as getMapFragment does.
        store = getArguments().getParcelable(SELECTED_STORE);
        user_location = getArguments().getParcelable(USER_LOCATION);
        mapView = (MapView)mapFragmentView.findViewById(R.id.mv_store_map);
        // The MapView must receive onCreate with the saved state before getMapAsync and the
        // forwarded lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;

                map.getUiSettings().setMyLocationButtonEnabled(false);
                MapsInitializer.initialize(activity);
                // Coordinates are stored as strings; a marker is drawn only when both are present,
                // and a non-numeric value makes parseDouble throw NumberFormatException inside the
                // callback.
                if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
                    LatLng latLng = new LatLng(Double.parseDouble(store.getLatitude()),
                            Double.parseDouble(store.getLongitude()));
                    map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(store.getName())).showInfoWindow();
                    // Centres the camera on the store at zoom level 12 without animation.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                    map.moveCamera(update);
                }

                // Clears any click listener on the map.
                map.setOnMapClickListener(null);


            }
        });

        LoggingWithTime.getRunDurnation(TAG,"onCreateView", startTime);

        return mapFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    private void initToolbar() {
        long startTime = LoggingWithTime.startTime();
        TextView tv_title = (TextView) mapFragmentView.findViewById(R.id.tv_title);
        tv_title.setText(store.getName());
        mapFragmentView.findViewById(R.id.ll_img).setVisibility(View.GONE);
        ImageView iv_back = (ImageView) mapFragmentView.findViewById(R.id.iv_back);
        ImageUtil.changeImageColorToWhite(activity,iv_back);
        mapFragmentView.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) mapFragmentView.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"initToolbar", startTime);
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


    public static void getMapFragment(Activity activity, Store store, Location user_location) {
        long startTime = LoggingWithTime.startTime();
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            // The tag joins MAP_FRAGMENT_TAG and the store id, so store "42" gives
            // "MAP_FRAGMENT42". A second request for the same store finds the existing instance.
            // The store must be non-null here.
            NewMapFragment fragment = (NewMapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG + store.getStoreId());
            if (fragment == null) {
                fragment = new NewMapFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable(SELECTED_STORE, store);
                bundle.putParcelable(USER_LOCATION, user_location);
                fragment.setArguments(bundle);
            }
            // A reused fragment that is already visible is left as it is; otherwise it replaces
            // the frame's content and goes on the back stack under the same tag.
            if(!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                transaction.replace(R.id.fl_requirements_frame, fragment, MAP_FRAGMENT_TAG + store.getStoreId());
                transaction.addToBackStack(MAP_FRAGMENT_TAG + store.getStoreId());
                transaction.commit();
                // Runs the transaction at once, so the fragment is attached when the call returns.
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"getMapFragment", startTime);
    }
}
