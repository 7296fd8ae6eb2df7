/*
 * Lists the kinds of entries the app's navigation menu can offer.
 */
package com.briravan.foodcart.navigation;

public enum NavigationItemType {
    KNOW_US_MORE,
    EVENTS,
    FEEDBACK,
    OFFERS,
    PROMOTIONS,
    STORES,
    POLICY,
    SHARE_APP;
}
