/*
 * Marks a catalogue entry as a base item or an add-on.
 */
package com.briravan.foodcart.constants;

public enum CatalogueType {
    BASE,
    ADDON
}
