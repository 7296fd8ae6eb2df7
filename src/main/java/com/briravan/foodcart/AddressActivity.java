package com.briravan.foodcart;

import android.support.v7.app.AppCompatActivity;

import com.briravan.foodcart.dto.User;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class AddressActivity extends AppCompatActivity {

    public User getUser_2() {
        throw new UnsupportedOperationException();
    }

    public void setResultCode(int resultCode) {
        throw new UnsupportedOperationException();
    }

    public void setSelectedAddressId(String addressId) {
        throw new UnsupportedOperationException();
    }

    public void finishActivity() {
        throw new UnsupportedOperationException();
    }
}
