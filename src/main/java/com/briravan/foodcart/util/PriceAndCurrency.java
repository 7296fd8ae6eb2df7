/*
 * Formats product prices for display, using the precision and currency symbol read from the shared
 * configuration on every call. setProductPrice compares a product's two prices and decides what
 * two TextViews show: a single price, a free label, a minimum price for customizable items, or an
 * offer price next to a struck-through regular price. The formatting helpers put the configured
 * currency symbol and a space before the number. They round with String.format to the configured
 * number of decimals.
 */
package com.briravan.foodcart.util;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.StoreProduct;

import java.util.Locale;

public class PriceAndCurrency {

    private static final String TAG = "PRICE_CURR";

    /**
     * Rounds by formatting with the default locale, so the decimal separator follows the device.
     * With precision 2, 3.456 gives "3.46".
     */
    public static String roundPricePrecisions(double price) {
        int i_price_precision = ConfigSingleton.getConfigSingleton().getConfigUtil().getPricePrecision();
        return String.format("%." + i_price_precision + "f", price);
    }

    /**
     * Returns the rounded value as a number rather than text. With precision 2, 3.456 becomes
     * 3.46.
     */
    public static Double roundPrice(double price) {
        int i_price_precision =
                ConfigSingleton.getConfigSingleton().getConfigUtil().getPricePrecision();
        // Locale-independent format so the result can be parsed back
        return Double.parseDouble(String.format(Locale.US, "%." + i_price_precision + "f", price));
    }

    /**
     * Treats price2 as the offer price and price1 as the regular price, and tries the branches in
     * order. Any combination no branch accepts, such as an offer above the regular price or an
     * offer with a zero regular price, only logs the product id and leaves both views as they
     * were.
     */
    public static void setProductPrice(Activity activity, StoreProduct product,
                                       TextView actual_price, TextView offer_price) {
        Double dbl_product_offer_price = product.getProductPrice2();
        Double dbl_product_price = product.getProductPrice1();
        // When both prices are zero, a non-customizable item shows the free label. A customizable
        // one shows a minimum-price label if a minimum is set, and otherwise both views are
        // hidden.
        if ((Double.compare(dbl_product_offer_price, 0.0) == 0) &&
                (Double.compare(dbl_product_price, 0.0) == 0)) {
            if (!product.isCustomizable()) {
                offer_price.setText(activity.getString(R.string.free));
                actual_price.setVisibility(View.GONE);
            } else {
                if (Double.compare(product.getMinProductPrice(), 0.0) != 0) {
                    actual_price.setVisibility(View.GONE);
                    String price = PriceAndCurrency.getPriceWithFormat(
                            product.getMinProductPrice());
                    offer_price.setText(String.format(
                            activity.getString(R.string.min_price_format), price));
                } else {
                    actual_price.setVisibility(View.GONE);
                    offer_price.setVisibility(View.GONE);
                }
            }
        } else if ( (Double.compare(dbl_product_offer_price, dbl_product_price) == 0)
                || (Double.compare(dbl_product_price, 0.0) > 0
                    && Double.compare(dbl_product_offer_price, 0.0) == 0)) {
            // Reached when both prices are equal, or when the regular price is positive and there
            // is no offer. For example, 50 and 0 at precision 2 shows "<symbol> 50.00", and the
            // strike-through view is hidden.
            setPriceWithPrecision(offer_price, dbl_product_price);
            actual_price.setVisibility(View.GONE);
        } else if (Double.compare(dbl_product_offer_price, 0.0) != 0
                && Double.compare(dbl_product_price, 0.0) != 0
                && Double.compare(dbl_product_price, dbl_product_offer_price) > 0) {
            // A real discount, such as regular 80 with offer 60: the offer goes in offer_price and
            // the regular price in actual_price.
            setPriceWithPrecision(offer_price, dbl_product_offer_price);
            setPriceWithPrecision(actual_price, dbl_product_price);
            // This assignment replaces any paint flags the view had with strike-through plus
            // anti-aliasing.
            actual_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            Log.e(TAG, "Given product prices are invalid : "
                    + product.getProductView().getProductId());
        }
    }

    /**
     * Returns price2 when both prices are non-zero and price1 when only price1 is non-zero. Every
     * other case returns 0.0, including when only price2 is set. For example, (80, 60) gives 60,
     * (50, 0) gives 50 and (0, 60) gives 0.0.
     */
    public static double getProductPrice(StoreProduct product) {
        double price = 0.0;
        if (Double.compare(product.getProductPrice1(), 0.0) != 0
                && Double.compare(product.getProductPrice2(), 0.0) != 0) {
            price = product.getProductPrice2();
        } else if (Double.compare(product.getProductPrice2(), 0.0) == 0
                && Double.compare(product.getProductPrice1(), 0.0) != 0){
            price = product.getProductPrice1();
        }
        return price;
    }

    public static void setPriceWithPrecision(TextView textView, double price) {
        String str_currency_symbol =
                ConfigSingleton.getConfigSingleton().getConfigUtil().getCurrencySymbol();
        // A null view is skipped without error, after the symbol has already been read.
        if (textView != null) {
            String str_price = str_currency_symbol + " " + roundPricePrecisions(price);
            textView.setText(str_price);
        }
    }

    /**
     * A positive price gets the symbol and rounding. A negative price gets a leading "- " and its
     * absolute value, so -5 at precision 2 gives "- <symbol> 5.00". Exactly zero returns
     * String.valueOf, "0.0", with no symbol.
     */
    public static String getPriceWithFormat(double price) {
        String str_currency_symbol =
                ConfigSingleton.getConfigSingleton().getConfigUtil().getCurrencySymbol();
        if (Double.compare(price, 0.0) > 0) {
            return str_currency_symbol + " " + roundPricePrecisions(price);
        } else {
            if (Double.compare(price, 0.0) < 0) {
                return "- " + str_currency_symbol + " " +
                        roundPricePrecisions(Math.abs(price));
            } else {
                return String.valueOf(price);
            }
        }
    }

    /**
     * Casting to int truncates toward zero, so 9.99 shows as 9 and -2.5 as -2.
     */
    public static String getPriceWithoutPrecision(double price) {
        String str_currency_symbol =
                ConfigSingleton.getConfigSingleton().getConfigUtil().getCurrencySymbol();
        return str_currency_symbol + " " + String.format("%d", (int) price);
    }
}
