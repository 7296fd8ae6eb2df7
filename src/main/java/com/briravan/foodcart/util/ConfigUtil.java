/*
 * Reads typed app settings from a JSON config passed in at construction. The config is grouped
 * into sections such as "chargeconfig", "paymentconfig", "ordertypeconfig", "loginconfig",
 * "appconfig", "title_labels" and "text_labels". Every getter except checkProductStatus goes
 * through getValue, which returns the string at a section/key pair or "" when anything is missing.
 * Each getter then applies its own default, flag test or number parse. The constructor loads two
 * country tables from app assets, and these feed the country lookups and the supported-country
 * list. That list is the only result cached between calls. checkProductStatus reads a JSON array
 * directly and maps it to OrderstatusButtons objects with Jackson.
 */
package com.briravan.foodcart.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.briravan.foodcart.connections.ConnectionURLs;
import com.briravan.foodcart.constants.CatalogLayout;
import com.briravan.foodcart.constants.ChargeTypes;
import com.briravan.foodcart.dto.OrderstatusButtons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {

    /**
     * Shared log tag for every error and debug line written here, so all configuration failures
     * can be filtered together in logcat.
     */
    private static final String TAG = "CONFIG_PROPS";
    /**
     * Asset file names opened by the constructor. Each file must hold a single JSON object whose
     * keys are the short ISO codes that getCountryCode and getCountryName take.
     */
    private static final String countryCodesFile = "country_codes.json";
    private static final String countryNamesFile = "country_names.json";

    /**
     * Country lookup tables loaded once in the constructor. The keys of countryNames also form the
     * full list that getSupportedCountries returns for "ALL". If either file fails to parse, both
     * are set to empty objects.
     */
    private JSONObject countryCodes;
    private JSONObject countryNames;
    /**
     * The whole settings object. Its top-level keys are sections, each an object of settings. It
     * stays null when the constructor hits an IOException, and getValue and checkProductStatus
     * both test for that.
     */
    private JSONObject jsonConfig;

    /**
     * Lazily built cache. It is null until the first getSupportedCountries call, which fills it,
     * and every later call returns the same list.
     */
    private List<String> supportedCountries;

    /**
     * Kept so getImagePath can ask ConnectionURLs which protocol is in use, and so callers can get
     * it back through getContext.
     */
    private Context context;

    public ConfigUtil(Context ctx, JSONObject jsonConfig) {
        context = ctx;
        AssetManager am = ctx.getAssets();
        // Both readers are opened before either is read, and both are closed when the try ends. An
        // IOException on either file skips the rest of the constructor, including the assignment
        // of jsonConfig, which then stays null and makes every getValue call return "".
        try (BufferedReader br_country_codes = new BufferedReader(new InputStreamReader(am.open(countryCodesFile)));
             BufferedReader br_country_names = new BufferedReader(new InputStreamReader(am.open(countryNamesFile)))) {

            // One line variable is reused by both read loops. The first loop leaves it null, and
            // the second assigns it again before each test, so the reuse is harmless.
            String line;
            StringBuilder sb_country_codes = new StringBuilder();
            // readLine drops line terminators, and the lines are appended with no separator. The
            // rejoined text still parses as long as the file keeps line breaks between JSON
            // tokens, where whitespace is optional.
            while ((line = br_country_codes.readLine()) != null) {
                sb_country_codes.append(line);
            }

            StringBuilder sb_country_names = new StringBuilder();
            while ((line = br_country_names.readLine()) != null) {
                sb_country_names.append(line);
            }
            // Both parses share one try, so a failure in either resets both tables. For example, a
            // valid codes file plus a malformed names file leaves both lookups empty, and
            // getCountryCode then returns null for every code.
            try {
                countryCodes = new JSONObject(sb_country_codes.toString());
                countryNames = new JSONObject(sb_country_names.toString());
            } catch(JSONException jsone) {
                countryNames = new JSONObject();
                countryCodes = new JSONObject();
            }

            // The config is stored only after both asset files have been read. Callers therefore
            // see either a fully set-up instance or one whose settings are all empty.
            this.jsonConfig = jsonConfig;
        } catch (IOException e) {
            Log.e(TAG, "Error while getting configuration of the customer application", e);
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Two-level lookup: jsonConfig[parent_config_key][config_key]. Every failure path ends in a
     * JSONException that is caught and logged here, so callers always get a string: the stored
     * value or "". A parent that is not an object also fails, inside getJSONObject. With
     * {"chargeconfig":{"tax1":5}}, getValue("chargeconfig","tax1") gives "5" and
     * getValue("chargeconfig","tax2") gives "".
     */
    private String getValue(String parent_config_key, String config_key) {
        String value = "";
        try {
            // has() alone would accept an explicit JSON null, so isNull is checked too. Both a
            // missing section and a null section fall through to the "" result.
            if(jsonConfig == null || !jsonConfig.has(parent_config_key) || jsonConfig.isNull(parent_config_key)) {
                throw new JSONException("Invalid config or the parent key given is invalid!!!  Key :" + parent_config_key);
            }
            JSONObject parent_config = jsonConfig.getJSONObject(parent_config_key);
            if(parent_config == null || !parent_config.has(config_key) || (parent_config.isNull(config_key))) {
                throw new JSONException("Invalid config or the config key given is invalid!!!  Key :" + config_key);
            }
            // Android's org.json getString coerces numbers and booleans to their text. A config
            // value of 3 or true therefore arrives as "3" or "true", and the numeric getters below
            // parse that text again.
            value = parent_config.getString(config_key);
        }
        catch (JSONException e) {
            Log.e(TAG, "Error while getting configuration of the customer application", e);
        }
        return value;
    }

    /**
     * Login modes produced by getLoginType. WITH_PASSWORD is the fallback for a missing, empty or
     * unrecognised login_type.
     */
    public enum LoginType {
        WITH_PASSWORD, WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN, WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT,
        WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN, WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT;
    }

    /**
     * An empty lookup result goes straight to DEFAULT_LAYOUT. A non-empty value goes through
     * valueOf, which is case-sensitive, so it must spell a CatalogLayout constant name exactly.
     */
    public CatalogLayout getCatalogLayout() {
        CatalogLayout layoutType = null;
        String catalogLayout = getValue("layoutconfig", "catalog_layout");
        if(catalogLayout != null && !catalogLayout.isEmpty()) {
            layoutType = CatalogLayout.valueOf(catalogLayout);
        }
        if(layoutType == null) {
            layoutType = CatalogLayout.DEFAULT_LAYOUT;
        }
        return layoutType;
    }

    /**
     * True only for "yes" in any letter case. There is no trimming, so " YES" counts as false.
     */
    public boolean isFlorestyEnabled(){
        String floresty_enabled = getValue("layoutconfig", "floresty_enabled");
        return floresty_enabled != null && !floresty_enabled.isEmpty() && floresty_enabled.equalsIgnoreCase("YES");
    }

    public String getGstin() {
        return getValue("chargeconfig", "gstin");
    }

    public String getTaxDelimeter() {
        return getValue("chargeconfig", "tax_delimeter");
    }

    /**
     * Only the exact lower-case string "product" turns this on. "Product" or a missing key both
     * give false.
     */
    public boolean isProductBasedTaxes() {
        boolean enabled = false;
        String tax_model = getValue("chargeconfig", "tax_model");
        if(tax_model != null && tax_model.equals("product"))
            enabled = true;
        return enabled;
    }

    /**
     * The tax number is appended to the key, so getTax(1) reads "tax1" and getTax(2) reads "tax2".
     * A missing key returns 0.0, and a stored "18" returns 18.0.
     */
    public double getTax(int tax_number) {
        double tax = 0;
        String value = getValue("chargeconfig", "tax" + tax_number);
        if(value != null && !value.isEmpty()) {
            tax = Double.parseDouble(value);
        }
        return tax;
    }

    /**
     * Reads "tax_type" plus the number, e.g. "tax_type1", and falls back to "percent" when that
     * key is missing or empty.
     */
    public String getTaxType(int tax_number) {
        String type = getValue("chargeconfig", "tax_type" + tax_number);
        if(type == null || type.isEmpty()) {
            type = "percent";
        }
        return type;
    }

    /**
     * Reads "tax_string" plus the number, e.g. "tax_string2". A missing or empty entry yields the
     * literal "percent", the same default getTaxType uses.
     */
    public String getTaxLabel(int tax_number) {
        String label = getValue("chargeconfig", "tax_string" + tax_number);
        if(label == null || label.isEmpty()) {
            label = "percent";
        }
        return label;
    }

    /**
     * The comparison is case-sensitive, so only "YES" enables service charges and "yes" gives
     * false.
     */
    public boolean isServiceChargesApplicable() {
        boolean applicable = false;
        String is_service_charge = getValue("chargeconfig", "service_charge");
        if(is_service_charge != null && !is_service_charge.isEmpty() && is_service_charge.equals("YES")) {
            applicable = true;
        }
        return applicable;
    }

    /**
     * Label getters in this stretch share one pattern. A missing or empty key yields a fixed
     * English default, and any stored value is returned as is, untrimmed.
     */
    public String getServiceChargeLabel() {
        String service_charge_label = getValue("chargeconfig", "service_charge_string");
        if(service_charge_label == null || service_charge_label.isEmpty()) {
            service_charge_label = "Service Charge";
        }
        return service_charge_label;
    }

    public String getExtraChargeLabel() {
        String other_charge_label = getValue("chargeconfig", "extra_charge_string");
        if(other_charge_label == null || other_charge_label.isEmpty()) {
            other_charge_label = "Service Tax";
        }
        return other_charge_label;
    }

    /**
     * Unlike the other label getters, this one has no default and returns "" when
     * rounded_amount_string is absent.
     */
    public String getRoundingLabel() {
        return getValue("chargeconfig", "rounded_amount_string");
    }

    public String getSubtotalLabel() {
        String subtotal_label = getValue("chargeconfig", "sub_total_string");
        if(subtotal_label == null || subtotal_label.isEmpty()) {
            subtotal_label = "Sub Total";
        }
        return subtotal_label;
    }

    public String getTotalAmountLabel() {
        String total_amount_label = getValue("chargeconfig", "total_amount_string");
        if(total_amount_label == null || total_amount_label.isEmpty()) {
            total_amount_label = "Total Amount";
        }
        return total_amount_label;
    }

    public String getDiscountLabel() {
        String discount_label = getValue("chargeconfig", "discount_string");
        if(discount_label == null || discount_label.isEmpty()) {
            discount_label = "Discount";
        }
        return discount_label;
    }

    public String getDineinReservationChargeLabel() {
        String dinein_reservation_charge_label = getValue("chargeconfig", "dine_in_reservation_charge_string");
        if(dinein_reservation_charge_label == null || dinein_reservation_charge_label.isEmpty()) {
            dinein_reservation_charge_label = "Reservation Charge";
        }
        return dinein_reservation_charge_label;
    }

    /**
     * A missing value is replaced by "0" before parsing, so the result is 0.0. An unparseable
     * value such as "ten" is swallowed by the empty catch, which also leaves 0.0.
     */
    public double getDineinReservationCharge() {
        double dine_reservation_charge = 0;
        String dine_reservation_charge_str = getValue("chargeconfig", "dine_in_reservation_charge");
        if(dine_reservation_charge_str == null || dine_reservation_charge_str.isEmpty()) {
            dine_reservation_charge_str = "0";
        }
        try {
            dine_reservation_charge = Double.parseDouble(dine_reservation_charge_str);
        } catch (NumberFormatException pe) {

        }

        return dine_reservation_charge;
    }

    /**
     * A missing key gives "", and valueOf("") throws IllegalArgumentException. That exception, an
     * unknown name or a case mismatch all land in the catch and select TYPE1.
     */
    public ChargeTypes getChargeType() {
        String charge_type = getValue("chargeconfig", "charge_type");
        ChargeTypes chargeType = null;
        try {
            chargeType = ChargeTypes.valueOf(charge_type);
        } catch (Exception e) {
            chargeType = ChargeTypes.TYPE1;
        }
        return chargeType;
    }

    public String getExcludeTaxString() {
        String exclude_tax_string = getValue("chargeconfig", "exclude_taxes_string");
        if(exclude_tax_string == null || exclude_tax_string.isEmpty()) {
            exclude_tax_string = "excluding taxes";
        }
        return exclude_tax_string;
    }

    /**
     * A missing key yields "", which throws NumberFormatException, so the result is 0. A stored
     * "2.5" or a numeric 2.5 (coerced to text by getString) returns 2.5.
     */
    public double getChargeParam() {
        double charge_param = 0;
        String charge_param_str = getValue("chargeconfig", "charge_param");

        try {
            charge_param = Double.parseDouble(charge_param_str);
        } catch (NumberFormatException pe) {
            charge_param = 0;
        }
        return charge_param;
    }

    /**
     * Turns "" into null so the show* methods below need only one check. The setting is JSON text.
     * A nested object in the config also works, because getString coerces it to its JSON text.
     */
    public String getDeliveryMessageSettings() {
        String messageSettings = getValue("chargeconfig", "delivery_message_settings");
        return messageSettings == null || messageSettings.isEmpty() ? null : messageSettings;
    }

    /**
     * Parses the settings text afresh on each call and reads the "min_order_amount" boolean. A
     * missing key or a value that is not a boolean throws, is caught, and leaves false. Android's
     * getBoolean also accepts the strings "true" and "false".
     */
    public boolean showMinOrderAmount() {
        boolean showMessage = false;
        String permission = getDeliveryMessageSettings();
        try{
            if(permission!=null){
                JSONObject permissionJson = new JSONObject(permission);
                showMessage = permissionJson.getBoolean("min_order_amount");
            } else {
                Log.d(TAG,"There are no permissions configs found");
            }
        } catch (Exception e) {
            Log.e(TAG,"Error while converting json string to JSON object",e);
        }
        return showMessage;
    }

    /**
     * Same parse as showMinOrderAmount, but reads the "delivery_time" entry. Any parse or lookup
     * failure leaves false.
     */
    public boolean showDeliveryTime() {
        boolean showMessage = false;
        String permission = getDeliveryMessageSettings();
        try{
            if(permission!=null){
                JSONObject permissionJson = new JSONObject(permission);
                showMessage = permissionJson.getBoolean("delivery_time");
            } else {
                Log.d(TAG,"There are no permissions configs found");
            }
        } catch (Exception e) {
            Log.e(TAG,"Error while converting json string to JSON object",e);
        }
        return showMessage;
    }

    /**
     * Reads the "delivery_charge1" entry of the settings JSON. It is false when the settings are
     * absent or the entry is missing or not a boolean.
     */
    public boolean showDeliveryCharge() {
        boolean showMessage = false;
        String permission = getDeliveryMessageSettings();
        try{
            if(permission!=null){
                JSONObject permissionJson = new JSONObject(permission);
                showMessage = permissionJson.getBoolean("delivery_charge1");
            } else {
                Log.d(TAG, "There are no permissions configs found");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while converting json string to JSON object", e);
        }
        return showMessage;
    }

    /**
     * Reads the "delivery_charge2_amount" entry of the settings JSON, with the same
     * false-on-failure behaviour as the other show* checks.
     */
    public boolean showDeliveryCharge2AndAmount() {
        boolean showMessage = false;
        String permission = getDeliveryMessageSettings();
        try{
            if(permission!=null){
                JSONObject permissionJson = new JSONObject(permission);
                showMessage = permissionJson.getBoolean("delivery_charge2_amount");
            } else {
                Log.d(TAG,"There are no permissions configs found");
            }
        } catch (Exception e) {
            Log.e(TAG,"Error while converting json string to JSON object",e);
        }
        return showMessage;
    }

    /**
     * Evaluated left to right and stops at the first false. Three of the four checks parse the
     * settings string again on each call, and showDeliveryChargeMessage instead reads a plain
     * chargeconfig flag.
     */
    public boolean isAllDeliveryMessageSettingsEnabled() {
        return showDeliveryCharge() && showDeliveryCharge2AndAmount() && showDeliveryChargeMessage() && showDeliveryTime();
    }

    /**
     * This check comes from its own chargeconfig key, not from the delivery message settings JSON.
     * It is case-sensitive, so only "YES" enables it.
     */
    public boolean showDeliveryChargeMessage() {
        boolean showMessage = false;
        String show_charge_message = getValue("chargeconfig", "show_delivery_charge_message");
        if(show_charge_message != null && !show_charge_message.isEmpty() && show_charge_message.equals("YES")) {
            showMessage = true;
        }
        return showMessage;
    }

    /**
     * Returns a boxed Boolean that is never null. The value is trimmed and compared ignoring case,
     * so " yes " enables offers.
     */
    public Boolean getShowUserOffers() {
        Boolean showUserOffers = false;
        String show_user_offers = getValue("chargeconfig", "show_user_offers");
        if(show_user_offers != null && !show_user_offers.isEmpty() && show_user_offers.trim().equalsIgnoreCase("YES")) {
            showUserOffers = true;
        }
        return showUserOffers;
    }

    /**
     * Each payment flag in this group reads its own paymentconfig key and is true only for the
     * exact string "YES". The card swipe check is the exception: it ignores case.
     */
    public boolean isPaypalApplicalble() {
        boolean is_paypal_enabled = false;
        String is_paypal = getValue("paymentconfig", "paypal");
        if(is_paypal != null && !is_paypal.isEmpty() && is_paypal.equals("YES")) {
            is_paypal_enabled = true;
        }
        return is_paypal_enabled;
    }

    /**
     * Reads the "cod" key. As with the other payment flags, "yes" in lower case gives false.
     */
    public boolean isCOPApplicable() {
        boolean is_cod_enabled = false;
        String is_cop = getValue("paymentconfig", "cod");
        if(is_cop != null && !is_cop.isEmpty() && is_cop.equals("YES")) {
            is_cod_enabled = true;
        }
        return is_cod_enabled;
    }

    public boolean isInstamojoApplicalble() {
        boolean is_instamojo_enabled = false;
        String is_instamojo = getValue("paymentconfig", "instamojo");
        if(is_instamojo != null && !is_instamojo.isEmpty() && is_instamojo.equals("YES")) {
            is_instamojo_enabled = true;
        }
        return is_instamojo_enabled;
    }

    /**
     * A separate paymentconfig key from the one isInstamojoApplicalble reads, so the two options
     * are switched on independently.
     */
    public boolean isInstamojoLinkApplicalble() {
        boolean is_instamojo_enabled = false;
        String is_instamojo = getValue("paymentconfig", "instamojo_link");
        if(is_instamojo != null && !is_instamojo.isEmpty() && is_instamojo.equals("YES")) {
            is_instamojo_enabled = true;
        }
        return is_instamojo_enabled;
    }

    public boolean isPayUApplicalble() {
        boolean is_payu_enabled = false;
        String is_payu = getValue("paymentconfig", "payu");
        if(is_payu != null && !is_payu.isEmpty() && is_payu.equals("YES")) {
            is_payu_enabled = true;
        }
        return is_payu_enabled;
    }

    public boolean isPaytmApplicalble() {
        boolean is_paytm_enabled = false;
        String is_paytm = getValue("paymentconfig", "paytm");
        if(is_paytm != null && !is_paytm.isEmpty() && is_paytm.equals("YES")) {
            is_paytm_enabled = true;
        }
        return is_paytm_enabled;
    }

    public boolean isPayUbizApplicalble() {
        boolean is_payubiz_enabled = false;
        String is_payubiz = getValue("paymentconfig", "payubiz");
        if(is_payubiz != null && !is_payubiz.isEmpty() && is_payubiz.equals("YES")) {
            is_payubiz_enabled = true;
        }
        return is_payubiz_enabled;
    }

    public boolean isSquareUpApplicable() {
        boolean applicable = false;
        String is_squareup = getValue("paymentconfig", "squareup");
        if(is_squareup != null && !is_squareup.isEmpty() && is_squareup.equals("YES")) {
            applicable = true;
        }
        return applicable;
    }

    /**
     * Unlike the other payment flags, this comparison ignores case, so "yes" and "Yes" enable card
     * swipe. Surrounding spaces still give false.
     */
    public boolean isCardSwipeApplicable() {
        boolean applicable = false;
        String is_cardswipe = getValue("paymentconfig", "cardswipe");
        if(is_cardswipe != null && !is_cardswipe.isEmpty() && is_cardswipe.equalsIgnoreCase("YES")) {
            applicable = true;
        }
        return applicable;
    }

    /**
     * Each order-type flag in this group reads one ordertypeconfig key and is true for "yes" in
     * any letter case. None of them trim the value.
     */
    public boolean isDriveThruEnabled() {
        boolean enabled = false;
        String is_drive_thru = getValue("ordertypeconfig", "drive_thru");
        if(is_drive_thru != null && !is_drive_thru.isEmpty() && is_drive_thru.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    public boolean isPickupEnabled() {
        boolean enabled = false;
        String is_pickup = getValue("ordertypeconfig", "pickup");
        if(is_pickup != null && !is_pickup.isEmpty() && is_pickup.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * The key read is "home_delivey", so the config entry must use exactly that spelling for home
     * delivery to turn on.
     */
    public boolean isHomeDeliveryEnabled() {
        boolean enabled = false;
        String is_home_delivery = getValue("ordertypeconfig", "home_delivey");
        if(is_home_delivery != null && !is_home_delivery.isEmpty() && is_home_delivery.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    public boolean isDineInEnabled() {
        boolean enabled = false;
        String is_dine_in = getValue("ordertypeconfig", "dine_in");
        if(is_dine_in != null && !is_dine_in.isEmpty() && is_dine_in.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    public boolean isReservationEnabled() {
        boolean enabled = false;
        String is_reservation = getValue("ordertypeconfig", "reservation");
        if(is_reservation != null && !is_reservation.isEmpty() && is_reservation.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    public boolean isBulkDeliveryEnabled() {
        boolean enabled = false;
        String is_bulk_delivery = getValue("ordertypeconfig", "bulk_delivery");
        if(is_bulk_delivery != null && !is_bulk_delivery.isEmpty() && is_bulk_delivery.equalsIgnoreCase("yes")) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Package-private. It returns 2 unless the stored value parses as an int: "3" gives 3, while
     * "" or "two" leaves 2.
     */
    int getPricePrecision() {
        int precision = 2;
        String price_precision = getValue("currencyconfig", "price_precision");
        try {
            precision = Integer.parseInt(price_precision);
        } catch (NumberFormatException pe) {

        }
        return precision;
    }

    /**
     * The setting lists UTF-16 code units in hexadecimal, separated by commas. Each unit becomes
     * one char, so "41,42" yields two chars with codes 65 and 66, and "41" yields one. An empty
     * value falls back to a fixed single-character default.
     */
    public String getCurrencySymbol() {
        String currencyHexChars = getValue("currencyconfig", "currency_symbol");
        String currencyString = "";
        if(currencyHexChars != null && !currencyHexChars.isEmpty()) {
            if(currencyHexChars.contains(",")) {
                String[] currencyArrStr = currencyHexChars.split(",");
                // Each token is parsed in base 16 without trimming and then cast to char. A symbol
                // outside the basic plane can therefore be given as its two surrogate units.
                for (String aCurrencyArrStr : currencyArrStr) {
                    currencyString = currencyString + Character.toString((char) Integer.parseInt(aCurrencyArrStr, 16));
                }
            }
            else
                currencyString = Character.toString((char)Integer.parseInt(currencyHexChars, 16));
        } else {
            currencyString = "\u20b9";
        }
        return currencyString;
    }
    /**
     * Package-private. It returns the stored shorthand or "INR" when the setting is missing or
     * empty.
     */
    String getCurrencyThreeLetterNotation() {
        String currency_shorthand = getValue("currencyconfig", "currency_shorthand");
        if (currency_shorthand == null || currency_shorthand.isEmpty()) {
            currency_shorthand = "INR";
        }
        return currency_shorthand;
    }

    /**
     * Returns the stored letter or "R" when the key is missing or empty. The value is not trimmed.
     */
    public String getCurrencyLetter() {
        String currencyLetter = getValue("currencyconfig","currency_letter");
        if (currencyLetter == null || currencyLetter.isEmpty()) {
            currencyLetter = "R";
        }
        return currencyLetter;
    }

    /**
     * Two values enable OTP, "YES" and "ACCEPT_ANY_OTP", both after trimming and ignoring case.
     * Anything else, including a missing key, gives false.
     */
    public Boolean isOTPEnabled() {
        Boolean showOTP = false;
        String enableOTP = getValue("loginconfig", "enable_otp");
        if((enableOTP != null && !enableOTP.isEmpty() && enableOTP.trim().equalsIgnoreCase("YES")) ||
                (enableOTP != null && !enableOTP.isEmpty() && enableOTP.trim().equalsIgnoreCase("ACCEPT_ANY_OTP"))) {
            showOTP = true;
        }
        return showOTP;
    }
    /**
     * True for "yes" in any case, with no trimming, so a missing or empty key leaves sign-up
     * disabled.
     */
    public boolean isSignUpEnabled() {
        boolean enableSignUp = false;
        String signup = getValue("loginconfig", "enable_signup");
        if(signup != null && !signup.isEmpty() && signup.equalsIgnoreCase("YES")) {
            enableSignUp = true;
        }
        return enableSignUp;
    }

    /**
     * Computed on the first call and cached in supportedCountries. Every later call returns the
     * same list object, so changes a caller makes to it are seen by all other callers.
     */
    List<String> getSupportedCountries() {
        if(supportedCountries == null) {
            String supported_countries = getValue("loginconfig", "supported_countries");
            // "ALL" is matched case-sensitively. A missing or empty setting also means every
            // country in the names table.
            if(supported_countries == null || supported_countries.isEmpty() || supported_countries.equals("ALL")) {
                // The order follows the key iteration order of countryNames, not any sorting done
                // here.
                Iterator<String> allCodes = countryNames.keys();
                supportedCountries = new ArrayList<>();
                while (allCodes.hasNext()) {
                    supportedCountries.add(allCodes.next());
                }
            } else {
                // Tokens are not trimmed: "IN,US" gives ["IN","US"], but "IN, US" gives ["IN","
                // US"]. Arrays.asList returns a fixed-size list, so add or remove on the result
                // throws UnsupportedOperationException.
                String[] supported_countries_arr = supported_countries.split(",");
                supportedCountries = Arrays.asList(supported_countries_arr);
            }
        }
        return supportedCountries;
    }

    /**
     *
     * @param shortIsoCode : should be two letter ISO code
     */
    String getCountryCode(String shortIsoCode) {
        // Returns null after logging when the code is absent from the codes table. A numeric table
        // entry comes back as its text through getString's coercion.
        String countryCode = null;
        try {
            countryCode = countryCodes.getString(shortIsoCode);
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting country code of country : " + shortIsoCode);
        }
        return countryCode;
    }

    /**
     * Mirrors getCountryCode against the names table: the stored name, or null plus a log line
     * when the code is missing.
     */
    String getCountryName(String shortIsoCode) {
        String countryName = null;
        try {
            countryName = countryNames.getString(shortIsoCode);
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting country name of country with short code : " + shortIsoCode);
        }
        return countryName;
    }



    /**
     * Matching is exact and case-sensitive. "WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN" maps to its
     * constant, but the same text in lower case falls to the default branch and returns
     * WITH_PASSWORD, as does a missing key.
     */
    public LoginType getLoginType() {
        LoginType loginType;
        String login_type = getValue("loginconfig", "login_type");
        if (login_type != null && !login_type.isEmpty()) {
            switch (login_type) {
                case "WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN":
                    loginType = LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN;
                    break;
                case "WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT":
                    loginType = LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT;
                    break;
                case "WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN":
                    loginType = LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN;
                    break;
                case "WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT":
                    loginType = LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT;
                    break;
                default:
                    loginType = LoginType.WITH_PASSWORD;
                    break;
            }
        } else {
            loginType = LoginType.WITH_PASSWORD;
        }
        return loginType;
    }

    /**
     * Builds a new mutable list on each call, so callers may change it freely. Tokens are split on
     * commas without trimming, and a missing setting yields an empty list.
     */
    public List<String> getSupportedLanguages() {
        ArrayList<String> supportedLanguages = new ArrayList<>();
        String strLanguages;
        try {
            strLanguages = getValue("appconfig", "supported_lang");
            if(strLanguages != null && !strLanguages.isEmpty()){
                String[] arrayStrLanguages = strLanguages.split(",");
                supportedLanguages.addAll(Arrays.asList(arrayStrLanguages));
            }
        } catch (Exception e) {
            Log.e(TAG,"Error while parsing list of languages",e);
        }
        return supportedLanguages;
    }
    /**
     * Each appconfig text getter from here on returns the stored text, or "" when the key is
     * missing.
     */
    public String getVianddUrl() {
        String viandd_url = getValue("appconfig", "viandd_url");
        return viandd_url == null ? "" : viandd_url;
    }

    public String getShareMessage() {
        String message = getValue("appconfig", "share_message1");
        return message == null ? "" : message;
    }
    public String getDeliveryInfoMessage() {
        String delivery_message = getValue("appconfig","delivery_info_message");
        return delivery_message == null ? "" : delivery_message;
    }

    public String getAppUrl() {
        String app_url = getValue("appconfig", "app_url");
        return app_url == null ? "" : app_url;
    }

    public String getAppName() {
        String appname = getValue("appconfig", "appname");
        return appname == null ? "" : appname;
    }

    public String getKnowUsContent() {
        String knowus = getValue("appconfig", "knowus");
        return knowus == null ? "" : knowus;
    }

    public String getHomeMessageTobeDisplayed() {
        String message = getValue("appconfig", "home_message1");
        return message == null ? "" : message;
    }

    /**
     * The secure-protocol flag from ConnectionURLs decides which of the two image path keys is
     * read. Only one of the two needs to be configured for the protocol in use.
     */
    public String getImagePath() {
        String image_path;
        if(ConnectionURLs.getInstance(context).isSecureProtocolEnabled()){
            image_path = getValue("appconfig", "secure_image_path");
        }else{
            image_path = getValue("appconfig", "unsecure_image_path");
        }
        return image_path == null ? "" : image_path;
    }

    /**
     * The default is 100 when the setting is missing or not an integer. A stored "20" or numeric
     * 20 gives 20.
     */
    public int getMaxProductQuantity() {
        String max_product_qty = getValue("appconfig", "max_product_qty");
        int val = 100;
        try {
            val = Integer.parseInt(max_product_qty);
        } catch (NumberFormatException e) {}
        return val;
    }

    public String getTermsAndConditionsText() {
        String terms_and_conditions = getValue("appconfig", "terms_conditions_text");
        return terms_and_conditions == null ? "" : terms_and_conditions;
    }

    /**
     * The three policy getters read the numbered keys "vendor_polocy_link1" to
     * "vendor_polocy_link3". Each returns "" when its key is missing.
     */
    public String getVianddPolocyUrl1() {
        String policy_url = getValue("appconfig", "vendor_polocy_link1");
        return policy_url == null ? "" : policy_url;
    }
    public String getVianddPolocyUrl2() {
        String policy_url = getValue("appconfig", "vendor_polocy_link2");
        return policy_url == null ? "" : policy_url;
    }
    public String getVianddPolocyUrl3() {
        String policy_url = getValue("appconfig", "vendor_polocy_link3");
        return policy_url == null ? "" : policy_url;
    }

    /**
     * Returns the stored xmppdomain value, or "" when the xmppconfig section or the key is
     * missing.
     */
    public String getXmppHost() {
        String xmpp_host = getValue("xmppconfig", "xmppdomain");
        return xmpp_host == null ? "" : xmpp_host;
    }

    /**
     * A missing or empty port becomes "5222" before parsing. A non-empty value goes straight to
     * Integer.parseInt, so it must be a plain integer.
     */
    public int getXmppPort() {
        String xmpp_port = getValue("xmppconfig", "xmppport");
        if (xmpp_port == null || xmpp_port.isEmpty()) {
            xmpp_port = "5222";
        }
        return Integer.parseInt(xmpp_port);
    }

    public String getXmppService() {
        String xmpp_service = getValue("xmppconfig","xmppservice");
        return xmpp_service == null ? "" : xmpp_service;
    }

    /**
     * Each title getter from here on reads one key under "title_labels" and returns "" when it is
     * missing. Screens therefore show an empty title rather than a default.
     */
    public String getPaymentTitle() {
        String payment_title = getValue("title_labels", "payment");
        return payment_title == null ? "" : payment_title;
    }

    public String getCustomizeItemTitle() {
        String customize_title = getValue("title_labels", "customize_item");
        return customize_title == null ? "" : customize_title;
    }

    public String getPickStoreTitle() {
        String pick_store_title = getValue("title_labels", "pick_store");
        return pick_store_title == null ? "" : pick_store_title;
    }

    public String getUserProfileTitle() {
        String profile_title = getValue("title_labels", "user_profile");
        return profile_title == null ? "" : profile_title;
    }

    public String getChooseDeliveryAddressTitle() {
        String choose_address_title = getValue("title_labels", "choose_address");
        return choose_address_title == null ? "" : choose_address_title;
    }

    public String getAddDeliveryAddressTitle() {
        String add_address_title = getValue("title_labels", "add_new_address");
        return add_address_title == null ? "" : add_address_title;
    }
    public String getSaveDeliveryAddressTitle() {
        String save_address_title = getValue("title_labels", "save_location");
        return save_address_title == null ? "" : save_address_title;
    }

    public String getReviewOrderTitle() {
        String review_order_title = getValue("title_labels", "review_order");
        return review_order_title == null ? "" : review_order_title;
    }

    public String getOrderSummaryTitle() {
        String order_summary_title = getValue("title_labels", "order_summary");
        return order_summary_title == null ? "" : order_summary_title;
    }

    public String getOrderHistoryTitle() {
        String order_history_title = getValue("title_labels", "order_history");
        return order_history_title == null ? "" : order_history_title;
    }


    public String getPolicyTitle() {
        String policy_title = getValue("title_labels", "policy");
        return policy_title == null ? "" : policy_title;
    }

    public String getAboutTitle() {
        String about_title = getValue("title_labels", "about");
        return about_title == null ? "" : about_title;
    }

    public String getKnowustTitle() {
        String knowus_title = getValue("title_labels", "know_us");
        return knowus_title == null ? "" : knowus_title;
    }

    public String getEventsTitle() {
        String events_title = getValue("title_labels", "events");
        return events_title == null ? "" : events_title;
    }

    public String getOffersTitle() {
        String offers_title = getValue("title_labels", "offers");
        return offers_title == null ? "" : offers_title;
    }

    public String getTermsAndConditionsTitle() {
        String terms_and_conditions_title = getValue("title_labels", "terms_conditions");
        return terms_and_conditions_title == null ? "" : terms_and_conditions_title;
    }

    public String getReservationAndOrderHistoryTitle(){
        String reser_and_order_history_title = getValue("title_labels", "reserv_order_history");
        return reser_and_order_history_title == null ? "" : reser_and_order_history_title;
    }

    public String getReservationsHistoryTabTitle() {
        String reservation_history_tab_title = getValue("title_labels", "reservations_tab");
        return reservation_history_tab_title == null ? "" : reservation_history_tab_title;
    }

    public String getOrderHistoryTabTitle() {
        String order_history_tab_title = getValue("title_labels", "orders_tab");
        return order_history_tab_title == null ? "" : order_history_tab_title;
    }

    /**
     * Each text getter from here on reads one key under "text_labels" and returns "" when it is
     * missing.
     */
    public String getKnowUsMoreText() {
        String know_us_more_text = getValue("text_labels", "know_us_more");
        return know_us_more_text == null ? "" : know_us_more_text;
    }

    public String getSkipText() {
        String skip_text = getValue("text_labels", "skip");
        return skip_text == null ? "" : skip_text;
    }

    public String getLegalText() {
        String legal_text = getValue("text_labels", "legal");
        return legal_text == null ? "" : legal_text;
    }

    public String getShareText() {
        String share_text = getValue("text_labels", "share");
        return share_text == null ? "" : share_text;
    }

    public String getFeedbackText() {
        String feedback_text = getValue("text_labels", "feedback");
        return feedback_text == null ? "" : feedback_text;
    }

    public String getTokenText() {
        String token_text = getValue("text_labels", "token");
        return token_text == null ? "" : token_text;
    }

    public String getTableText() {
        String table_text = getValue("text_labels", "table");
        return table_text == null ? "" : table_text;
    }

    public String getOrderTypeText() {
        String order_type_text = getValue("text_labels", "order_type");
        return order_type_text == null ? "" : order_type_text;
    }

    public String getStoreText() {
        String store_text = getValue("text_labels", "store");
        return store_text == null ? "" : store_text;
    }

    public String getCodText() {
        String cod_text = getValue("text_labels", "cod_label");
        return cod_text == null ? "" : cod_text;
    }

    public String getInstamojoText() {
        String instamojo_text = getValue("text_labels", "instamojo_label");
        return instamojo_text == null ? "" : instamojo_text;
    }

    public String getPaypalText() {
        String paypal_text = getValue("text_labels", "paypal_label");
        return paypal_text == null ? "" : paypal_text;
    }

    public String getPayumoneyText() {
        String payumoney_text = getValue("text_labels", "payumoney_label");
        return payumoney_text == null ? "" : payumoney_text;
    }

    public String getPayubizText() {
        String payubiz_text = getValue("text_labels", "payubiz_label");
        return payubiz_text == null ? "" : payubiz_text;
    }

    public String getPaytmText() {
        String paytm_text = getValue("text_labels", "paytm_label");
        return paytm_text == null ? "" : paytm_text;
    }

    public String getSquareupText() {
        String squareup_text = getValue("text_labels", "squareup_label");
        return squareup_text == null ? "" : squareup_text;
    }

    public String getCardSwipeText() {
        String cardswipe_text = getValue("text_labels", "cardswipe_label");
        return cardswipe_text == null ? "" : cardswipe_text;
    }

    public String getInstmojoLinkText() {
        String instamojo_link_text = getValue("text_labels", "instamojo_link_label");
        return instamojo_link_text == null ? "" : instamojo_link_text;
    }

    /**
     * Generic lookup of any key under the "values" section. It returns "" for an unknown key, the
     * same as the other getters.
     */
    public String getEnumValue(String enum_key) {
        return getValue("values", enum_key);
    }

    /**
     * The default width is 30 when the setting is missing or not an integer, so a stored "42"
     * gives 42 and "" gives 30.
     */
    public int getPaperWidth(){
        String no_of_chars = getValue("printconfig", "paper_width");
        int value=30;
        try {
            value = Integer.parseInt(no_of_chars);
        } catch (NumberFormatException e) {
        }
        return value;
    }
    /**
     * Returns the print_thankyou text, or "" when printconfig or that key is absent.
     */
    public String getThankYouNote(){
        return getValue("printconfig", "print_thankyou");
    }

    /**
     * Reads the array stored at orderproductstates[product] and maps each element to an
     * OrderstatusButtons. It returns null when the section or key is missing, when the value is
     * not an array, or when mapping fails. Each successful call builds a new list.
     */
    public List<OrderstatusButtons> checkProductStatus(String product) {
        List<OrderstatusButtons> state;
        try {
            if(jsonConfig == null || !jsonConfig.has("orderproductstates") || jsonConfig.isNull("orderproductstates")) {
                throw new JSONException("Invalid config or the parent key given is invalid!!!  Key :"+"productstates");
            }
            JSONObject parent_config = jsonConfig.getJSONObject("orderproductstates");
            if(parent_config == null || !parent_config.has(product) || (parent_config.isNull(product))) {
                throw new JSONException("Invalid config or the config key given is invalid!!!  Key :" + product);
            }
            // getJSONArray throws JSONException when the value is not an array, and the outer
            // catch turns that into the null return.
            JSONArray jsonArray = parent_config.getJSONArray(product);
            try {
                // The array is serialized back to text and read by Jackson into an ArrayList of
                // OrderstatusButtons. Each element's fields must therefore match what Jackson can
                // bind on that class.
                state = new ObjectMapper().readValue(jsonArray.toString(), TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, OrderstatusButtons.class));
                return state;
            } catch (IOException e) {
                // A mapping IOException is printed, then control falls through to the final null
                // return, the same result as a missing key.
                e.printStackTrace();
            }
        }
        catch (JSONException e) {
            Log.e(TAG, "Error while getting configuration of the customer application", e);
        }

        return null;
    }

}
