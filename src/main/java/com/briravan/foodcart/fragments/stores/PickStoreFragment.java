/*
 * Shows the stores from local storage as a list sorted by ascending priority, where tapping a
 * store selects it and opens the store location screen. The host must be a RequirementsActivity:
 * the stores are loaded in onCreate, the list and toolbar are built in onActivityCreated, and the
 * host is then asked to check location permission. Each row shows its distance from the activity's
 * current user location, so onLocationChanged rebinds every row to refresh the distances.
 * createPickStore is the static entry point that puts this fragment in the requirements frame and
 * on the back stack.
 */
package com.briravan.foodcart.fragments.stores;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.LocationUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickStoreFragment extends Fragment {

    public static final String TAG = "PICK_STORE_FRAGMENT";
    RequirementsActivity activity;
    /**
     * Loaded in onCreate and handed to the adapter, which sorts this same list in place, so after
     * onActivityCreated its order is the priority order.
     */
    private List<Store> stores_list;
    private View pick_store_view;
    /**
     * Stays null until onActivityCreated runs, which is why onLocationChanged checks it first.
     */
    private StoreListAdapter storeListAdapter;
    private ConfigUtil config = ConfigSingleton.getConfigSingleton().getConfigUtil();

    ConfigUtil configUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pick_store_view = inflater.inflate(R.layout.new_pick_store, container, false);
        return pick_store_view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        // The cast throws if the host is not a RequirementsActivity; everything below relies on
        // that activity's store, location and back handling.
        activity = (RequirementsActivity) getActivity();
        stores_list = StoreStorage.getAllStores(activity);
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);

        initToolbar(configUtil.getPickStoreTitle());

        RecyclerView recyclerView = (RecyclerView) pick_store_view.findViewById(R.id.rv_stores_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        storeListAdapter = new StoreListAdapter(activity, stores_list);
        recyclerView.setAdapter(storeListAdapter);

        // Runs after the adapter is attached, so any location result the activity delivers finds
        // an adapter for onLocationChanged to refresh.
        activity.checkLocationPermissionAndProceed(true);
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    private void initToolbar(String title){
        long startTime = LoggingWithTime.startTime();
        TextView tv_title = (TextView)pick_store_view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        pick_store_view.findViewById(R.id.ll_img).setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity,(ImageView)pick_store_view.findViewById(R.id.iv_back));
        pick_store_view.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) pick_store_view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // When the activity marks this step as mandatory, the back control is hidden so the user
        // cannot leave without choosing a store.
        if(activity.isMandatory()){
            ll_back.setVisibility(View.GONE);
        }

        LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);

    }

    private class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

        RequirementsActivity activity;
        List<Store> stores_list_item;
        /**
         * Created empty and not read by any code shown here.
         */
        Map<String, Long> storeDistances;

        public StoreListAdapter(RequirementsActivity activity,
                                List<Store> stores_list) {
            this.activity = activity;
            stores_list_item = stores_list;
            storeDistances = new HashMap<>();
            // Sorting here, before the adapter is attached, means the first layout already shows
            // rows in priority order.
            sortStoreListByPriority();
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.new_pick_store_recycler_items, parent, false);
            return new StoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, int position) {
            long startTime = LoggingWithTime.startTime();
            // The holder's adapter position is used rather than the position argument.
            final Store store = stores_list_item.get(holder.getAdapterPosition());

            Location store_location = new Location();
            store_location.setLatitude(store.getLatitude());
            store_location.setLongitude(store.getLongitude());

            // Distance is recomputed on every bind against the activity's latest user location and
            // passed the row's distance view along with both locations.
            LocationUtil.calculateDistance(store_location , activity.getUserLocation(),holder.distance);

            holder.name.setText(store.getName());
            holder.store_address.setText(store.getStoreAddress());

            holder.store_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen store is stored on the activity before the location screen opens,
                    // so that screen can read it from there.
                    activity.setSelectedStore(store);
                    PickStoreLocation.createPickStoreLocation(activity,true);
                }
            });

            // A null or whitespace-only path hides the image instead of leaving the picture a
            // recycled row showed for an earlier store.
            if(store.getImagePath()!= null && !store.getImagePath().trim().isEmpty()){
                holder.store_image.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(config.getImagePath() + store.getImagePath())
                        .centerCrop().into(holder.store_image);
            }else {
                holder.store_image.setVisibility(View.GONE);
            }

            // Without a map path the row gets the layout's own map icon back.
            if(store.getStoreMapImagePath()!= null && !store.getStoreMapImagePath().trim().isEmpty()){
                Glide.with(activity)
                        .load(config.getImagePath() + store.getStoreMapImagePath())
                        .centerCrop().into(holder.store_map_image);
            }else {
                // Cancels any Glide load still pending on this recycled view, so a slow image
                // requested for an earlier store cannot replace the fallback icon set next.
                Glide.clear(holder.store_map_image);
                holder.store_map_image.setImageResource(android.R.drawable.ic_dialog_map);
            }

            LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
        }

        @Override
        public int getItemCount() {
            return stores_list_item.size();
        }

        /**
         * Ascending by priority: a store with priority 1 comes before one with priority 3 because
         * 1 - 3 is negative. A null list is left as it is.
         */
        private void sortStoreListByPriority() {
            if (stores_list_item != null) {
                Collections.sort(stores_list_item, new Comparator<Store>() {
                    @Override
                    public int compare(Store lhs, Store rhs) {
                        return lhs.getPriority() - rhs.getPriority();
                    }
                });
                Log.d(TAG, "Store are sorted based on priority in increasing order");
            }
        }

        public class StoreViewHolder extends RecyclerView.ViewHolder {

            TextView name,store_address,distance;
            ImageView store_image,store_map_image;
            CardView store_card;

            public StoreViewHolder(View row) {
                super(row);
                name = (TextView) row.findViewById(R.id.tv_store_name);
                store_address = (TextView) row.findViewById(R.id.tv_store_address);
                distance = (TextView) row.findViewById(R.id.tv_store_distance);
                store_image = (ImageView) row.findViewById(R.id.iv_store_image);
                store_map_image = (ImageView) row.findViewById(R.id.iv_store_map_image);
                store_card = (CardView) row.findViewById(R.id.cv_store_card);
            }
        }
    }

    /**
     * Called when the user location changes; rebinding every row recomputes each distance from the
     * new location. Before onActivityCreated there is no adapter, so nothing happens.
     */
    public void onLocationChanged() {
        if (storeListAdapter != null) {
            storeListAdapter.notifyDataSetChanged();
        }
    }

    public static void createPickStore(Activity activity, boolean animate) {
        long startTime = LoggingWithTime.startTime();
        FragmentManager manager = activity.getFragmentManager();
        // Looking the fragment up by tag reuses an existing instance rather than stacking a second
        // copy.
        Fragment fragment = manager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new PickStoreFragment();
        }
        // An instance that is already visible is left as it is, so repeated calls do not add more
        // back stack entries.
        if (!fragment.isVisible()) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (animate) {
                // The four animators are used, in order, for entering, for the replaced fragment
                // exiting, and for the pop-back enter and exit.
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);
            }
            transaction.replace(R.id.fl_requirements_frame, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commit();
            // Runs the commit right away, so the fragment is attached before this method returns
            // rather than on a later pass of the main loop.
            manager.executePendingTransactions();
        }
        LoggingWithTime.getRunDurnation(TAG,"createPickStore",startTime);
    }
}
