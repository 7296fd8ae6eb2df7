/*
 * Chooses between an image-based and a text-based layout.
 */
package com.briravan.foodcart.constants;

public enum LayoutType {
    IMAGES_LAYOUT,
    TEXT_LAYOUT
}
