package com.briravan.foodcart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.briravan.foodcart.app.ConfigSingleton;

import java.util.List;
import java.util.Locale;

/**
 * Country picker and mobile number rules of the login screens. The countries are the config's
 * supported ones, named and coded from the country_names.json and country_codes.json assets.
 */
public class MobileNumberUtil {

    private Activity activity;
    private CountryChangeListener countryChangeListener;
    private String countryCode;
    private String countryName;
    private String countryMobilePrefix;

    public interface CountryChangeListener {
        void onCountryChange(String countryName, String countryPrefix);
    }

    public MobileNumberUtil(Activity activity, CountryChangeListener countryChangeListener) {
        this.activity = activity;
        this.countryChangeListener = countryChangeListener;
    }

    /**
     * The first time, the device's country is taken when it is supported (or the only supported
     * one); otherwise, and on every later call, the user picks from a list.
     */
    public void selectCountry(boolean firstTime) {
        final ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        final List<String> countries = configUtil.getSupportedCountries();
        // With no supported country there is no dialog, and the country stays null.
        if (countries.isEmpty()) {
            return;
        }
        if (firstTime) {
            String deviceCountry = getDeviceCountry();
            // A single supported country is taken even when the device's country differs.
            if (countries.size() == 1 || countries.contains(deviceCountry)) {
                setCountry(configUtil, countries.size() == 1 ? countries.get(0) : deviceCountry);
                return;
            }
        }
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each label reads as name (+code); its index matches countries, which the click below
            // relies on.
            labels[i] = configUtil.getCountryName(countries.get(i)) + " (+" + configUtil.getCountryCode(countries.get(i)) + ")";
        }
        new AlertDialog.Builder(activity).setTitle("Select your country")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountry(configUtil, countries.get(which));
                    }
                }).show();
    }

    private void setCountry(ConfigUtil configUtil, String isoCode) {
        String code = configUtil.getCountryCode(isoCode);
        // A country without a dialling code is ignored: the listener is not called and the
        // previous choice stays.
        if (code != null) {
            countryCode = isoCode;
            countryName = configUtil.getCountryName(isoCode);
            countryMobilePrefix = "+" + code;
            countryChangeListener.onCountryChange(countryName, countryMobilePrefix);
        }
    }

    private String getDeviceCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country can be empty, for example with no SIM; the default locale's country is
        // used then, and it can be empty too.
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // The code is upper-cased in Locale.US before comparing with the supported codes, so the
        // result does not depend on the default locale's case rules.
        return country.toUpperCase(Locale.US);
    }

    /**
     * The two-letter ISO code of the chosen country; null until one is known.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The dialling prefix, e.g. "+91".
     */
    public String getCountryMobilePrefix() {
        return countryMobilePrefix;
    }

    /**
     * The digits of the number without the country prefix: "+91 98765-43210" gives "9876543210",
     * a field holding only the prefix gives "".
     */
    public String formatMobileNumber(String raw) {
        String number = raw == null ? "" : raw.trim();
        // The prefix is removed only at the very start. "91 98765 43210" without the "+" keeps the
        // 91 and gives "919876543210".
        if (countryMobilePrefix != null && number.startsWith(countryMobilePrefix)) {
            number = number.substring(countryMobilePrefix.length());
        }
        return number.replaceAll("[^0-9]", "");
    }

    /**
     * The field must start with the chosen prefix, and the number must have at least 7 digits and
     * not start with 0, with at most 15 digits together with the country code (E.164).
     */
    public boolean isValidMobileNumber(String rawText, String formatted) {
        // The field must start with the prefix after trimming, so a number typed without it fails.
        if (countryMobilePrefix == null || rawText == null || !rawText.trim().startsWith(countryMobilePrefix)) {
            return false;
        }
        // The prefix length minus the "+" gives the country code's digits: "+91" leaves 15 - 2 =
        // 13 digits, "+1" leaves 14.
        int maxDigits = 15 - (countryMobilePrefix.length() - 1);
        // The number needs 7 or more digits and a first digit from 1 to 9.
        return formatted.matches("[1-9][0-9]{6,}") && formatted.length() <= maxDigits;
    }
}
