package com.briravan.foodcart;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class AboutActivity extends AppCompatActivity {

    public void setSelectedPhoneNumber(String phoneNumber) {
        throw new UnsupportedOperationException();
    }

    public void makeCall(String mobileNo) {
        throw new UnsupportedOperationException();
    }
}
