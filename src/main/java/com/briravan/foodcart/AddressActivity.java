package com.briravan.foodcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.HomeDeliveryAddressesFragment;
import com.briravan.foodcart.fragments.catelog.OrderSummary;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Hosts the delivery-address screens in login_signup_frame: the saved addresses, a new address
 * and its map position. Each screen has its own toolbar. The caller gets the result code that a
 * screen set (RESULT_OK once an address is chosen or saved) with the address id in
 * OrderSummary.ADDRESS_ID.
 */
public class AddressActivity extends BackNavigation {

    private static final String TAG = "ADDRESS_ACTIVITY";
    /**
     * Stays RESULT_CANCELED unless a screen sets it, so a plain back press chooses nothing.
     */
    private int resultCode = RESULT_CANCELED;
    private String selectedAddressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = LoggingWithTime.startTime();
        // Reuses the login/signup layout for its frame. The toolbar is hidden because each address
        // screen brings its own.
        setContentView(R.layout.activity_login_signup);
        toolbar.setVisibility(View.GONE);
        // The platform fragment manager, the same one onBackPressed counts entries on.
        HomeDeliveryAddressesFragment.createHDAddressesFragment(getFragmentManager());
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    public User getStoredUser() {
        return UserStorage.getUser(this);
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSelectedAddressId(String addressId) {
        this.selectedAddressId = addressId;
    }

    /**
     * The id goes back even with RESULT_CANCELED; it stays null unless a screen set it. The exit
     * animation slides the screen downward.
     */
    public void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra(OrderSummary.ADDRESS_ID, selectedAddressId);
        setResult(resultCode, intent);
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
    }

    @Override
    public void onBackPressed() {
        // The first entry is the address list; backing out of it closes the screen.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }
}
