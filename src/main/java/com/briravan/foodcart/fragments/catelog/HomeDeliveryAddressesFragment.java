/*
 * Shows the signed-in user's saved delivery addresses for the currently selected location and
 * returns the chosen address to the hosting AddressActivity. onActivityCreated reads the address
 * list cached in UserSingleton and fetches it in the background through UserConnections only when
 * that cache is null. createAddressDialog then filters the list by location and wires up the list,
 * the add-address card and the continue button. The adapter's item-changed callback stores the
 * chosen id in selectedAddressId, which the continue button checks before setting RESULT_OK and
 * finishing the activity. createHDAddressesFragment is the entry point that places the fragment in
 * login_signup_frame and adds it to the back stack.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.AddressListAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class HomeDeliveryAddressesFragment extends Fragment {

    /**
     * The same tag finds an existing instance in the FragmentManager and names the back-stack
     * entry.
     */
    public static final String TAG = "ADDRESS_LIST_FRAGMENT";
    /**
     * Cast from getActivity() in onCreate, so this fragment only works inside an AddressActivity;
     * any other host throws ClassCastException there.
     */
    private AddressActivity activity;
    private View fragmentView;
    private CatalogueSingleton catalogueSingleton = CatalogueSingleton.getCatalogueSingleton();

    private ProgressBar progressBar;

    /**
     * Null until the user taps an address; written only by the adapter callback and read only by
     * the continue button.
     */
    private String selectedAddressId;

    ConfigUtil configUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        activity = (AddressActivity) getActivity();
        LoggingWithTime.getRunDurnation(TAG,"onCreate",start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long start = LoggingWithTime.startTime();
        // Kept in a field because onActivityCreated, initToolbar and createAddressDialog all look
        // up child views in it.
        fragmentView = inflater.inflate(R.layout.dialog_with_addresses, null);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long start = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);

        // Read before initToolbar, which takes its title from this config.
        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        initToolbar(configUtil.getChooseDeliveryAddressTitle());

        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);

        final User user = activity.getStoredUser();

        // With no stored user there is no account id to load addresses for, so the screen is left
        // straight away.
        if (user == null) {
            activity.onBackPressed();
        }else {
            List<AddressLog> addressLogList = UserSingleton.getUserSingleton(activity).getAddressList();

            // Null means never fetched; an empty cached list counts as fetched and skips the
            // network call.
            if (addressLogList == null) {
                new AsyncTask<Void, Void, List<AddressLog>>() {

                    @Override
                    protected void onPreExecute() {
                        long start = LoggingWithTime.startTime();
                        super.onPreExecute();
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        LoggingWithTime.getRunDurnation(TAG,"onPreExecute",start);
                    }

                    @Override
                    protected List<AddressLog> doInBackground(Void... voids) {
                        long start = LoggingWithTime.startTime();
                        // Runs off the main thread; user is final so the anonymous task can
                        // capture it for the account id.
                        List<AddressLog> list = UserConnections.getAddressLogList(activity, user.getUserAccountId());
                        LoggingWithTime.getRunDurnation(TAG,"doInBackground",start);
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<AddressLog> addressList){
                        super.onPostExecute(addressList);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        // A failed fetch is cached as an empty list, so later visits show an empty
                        // list instead of fetching again.
                        if (addressList == null) {
                            addressList = new ArrayList<>();
                        }
                        UserSingleton.getUserSingleton(activity).setAddressList(addressList);

                        // Runs on the main thread after the fetch, so building the list and wiring
                        // buttons here is allowed.
                        createAddressDialog(addressList, user, catalogueSingleton.getSelectedLocationId());
                    }

                }.execute();
            }else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Cached path: the list is shown at once, with no spinner.
                createAddressDialog(addressLogList, user,catalogueSingleton.getSelectedLocationId());
            }
        }
    }

    /**
     * Keeps only addresses whose location id equals locationId; for example, addresses at
     * locations 3, 5 and 3 with locationId 3 give two rows. A null list leaves the list hidden and
     * the buttons without listeners.
     */
    private void createAddressDialog(List<AddressLog> addressList, User user, long locationId) {
        long start = LoggingWithTime.startTime();

        if(addressList != null) {
            // Only addresses of the selected location are listed
            List<AddressLog> filteredAddressList = new ArrayList<>();
            for (AddressLog addressLog : addressList) {
                if(addressLog.getLocationId() == locationId){
                    filteredAddressList.add(addressLog);
                }
            }

            RecyclerView rv_address_list = (RecyclerView) fragmentView.findViewById(R.id.rv_address_list);

            rv_address_list.setVisibility(View.VISIBLE);
            rv_address_list.setLayoutManager(new LinearLayoutManager(activity));
            AddressListAdapter addressListAdapter = new AddressListAdapter(filteredAddressList, null);
            // Each selection overwrites the stored id, so the continue button always uses the most
            // recent tap.
            addressListAdapter.setItemChangedListener(new AddressListAdapter.ItemChangedListener() {
                @Override
                public void onItemChanged(String selectedAddressId) {
                    HomeDeliveryAddressesFragment.this.selectedAddressId = selectedAddressId;
                }
            });
            rv_address_list.setAdapter(addressListAdapter);

            fragmentView.findViewById(R.id.cv_add_new_address).setOnClickListener(view -> {
                // Opens the add-address screen on this fragment's own FragmentManager.
                AddNewHomeDeliveryAddressFragment.createAddNewHDAddressFragment(getFragmentManager(), true);
            });

            fragmentView.findViewById(R.id.continue_btn).setOnClickListener(view -> {
                // An empty id counts as no selection, the same as null.
                if(selectedAddressId != null && !selectedAddressId.isEmpty()) {
                    // Result code and address id are set on the activity before finishActivity so
                    // they are in place when it closes.
                    activity.setResultCode(Activity.RESULT_OK);
                    activity.setSelectedAddressId(selectedAddressId);
                    activity.finishActivity();
                }else {
                    Toast.makeText(activity, "Please select delivery address", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private void initToolbar(String title) {
        long start = LoggingWithTime.startTime();

        LinearLayout ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
        RelativeLayout ll_img = (RelativeLayout) fragmentView.findViewById(R.id.ll_img);
        ImageView iv_back = (ImageView) fragmentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) fragmentView.findViewById(R.id.tv_title);
        TextView tv_title_desc = (TextView) fragmentView.findViewById(R.id.tv_title_desc);

        // Tints the back arrow white to suit the toolbar.
        ImageUtil.changeImageColorToWhite(activity,iv_back);
        tv_title.setText(title);
        // This screen has a title only, so the subtitle view is removed from the layout.
        tv_title_desc.setVisibility(View.GONE);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        LoggingWithTime.getRunDurnation(TAG,"initToolbar",start);
    }

    /**
     * Reuses an instance already registered under TAG and does nothing while it is visible, so
     * repeated calls don't stack duplicates. A null manager makes the call a no-op.
     */
    public static void createHDAddressesFragment(FragmentManager fragmentManager) {

        long start = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new HomeDeliveryAddressesFragment();
            }
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
                // Runs the commit synchronously, so the fragment is attached by the time this
                // method returns.
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"HomeDeliveryAddressesFragment",start);
    }
}
