/*
 * Sets up the shared ConfigSingleton with India as the only supported country, then checks that
 * MobileNumberUtil selects it, reports its name and prefix to the CountryChangeListener, strips
 * the prefix and separators from numbers, and accepts only numbers that fit the chosen country.
 */
package com.briravan.foodcart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briravan.foodcart.app.ConfigSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileNumberUtilTest {

    @Test
    public void theOnlySupportedCountryIsChosenAndNumbersAreCheckedAgainstItsPrefix() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigSingleton.getConfigSingleton().initConfigUtil(activity,
                new JSONObject("{\"loginconfig\":{\"supported_countries\":\"IN\"}}"));
        // The listener writes the name and prefix into this array, because an anonymous class can
        // only capture final locals.
        final String[] chosen = new String[2];
        MobileNumberUtil util = new MobileNumberUtil(activity, new MobileNumberUtil.CountryChangeListener() {
            @Override
            public void onCountryChange(String countryName, String countryPrefix) {
                chosen[0] = countryName;
                chosen[1] = countryPrefix;
            }
        });
        // With one supported country, selectCountry(true) picks it and calls the listener before
        // returning, so the array is already filled here.
        util.selectCountry(true);
        assertEquals("India", chosen[0]);
        assertEquals("+91", chosen[1]);
        assertEquals("IN", util.getCountryCode());

        // The +91 prefix, the space and the dash are all dropped; a bare prefix leaves an empty
        // string.
        assertEquals("9876543210", util.formatMobileNumber("+91 98765-43210"));
        assertEquals("", util.formatMobileNumber("+91"));
        assertTrue(util.isValidMobileNumber("+91 9876543210", "9876543210"));
        // Rejected in turn: a five-digit number, a +1 prefix that is not the chosen country's, and
        // a number starting with 0.
        assertFalse(util.isValidMobileNumber("+91 12345", "12345"));
        assertFalse(util.isValidMobileNumber("+1 9876543210", "9876543210"));
        assertFalse(util.isValidMobileNumber("+91 0987654321", "0987654321"));
    }
}
