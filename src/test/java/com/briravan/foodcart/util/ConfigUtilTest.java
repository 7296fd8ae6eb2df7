/*
 * Checks ConfigUtil built from small JSON configs: supported_countries set to ALL gives the full
 * country list with codes and names read from the country assets, and bill labels left out of
 * chargeconfig fall back to defaults.
 */
package com.briravan.foodcart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @Test
    public void allSupportedCountriesComeFromTheCountryAssets() throws Exception {
        ConfigUtil configUtil = new ConfigUtil(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"loginconfig\":{\"supported_countries\":\"ALL\"},\"appconfig\":{\"appname\":\"Cart\"}}"));
        // More than 100 entries only shows the whole list was loaded, without fixing an exact
        // count.
        assertTrue(configUtil.getSupportedCountries().size() > 100);
        assertTrue(configUtil.getSupportedCountries().contains("IN"));
        assertEquals("91", configUtil.getCountryCode("IN"));
        assertEquals("India", configUtil.getCountryName("IN"));
        assertEquals("Cart", configUtil.getAppName());
    }

    @Test
    public void billLabelsMissingFromTheConfigTakeTheirOwnNames() throws Exception {
        // An empty chargeconfig object leaves every label to its default text.
        ConfigUtil configUtil = new ConfigUtil(RuntimeEnvironment.getApplication(), new JSONObject("{\"chargeconfig\":{}}"));
        assertEquals("Sub Total", configUtil.getSubtotalLabel());
        assertEquals("Total Amount", configUtil.getTotalAmountLabel());
        assertEquals("Discount", configUtil.getDiscountLabel());
        assertEquals("Reservation Charge", configUtil.getDineinReservationChargeLabel());
    }
}
