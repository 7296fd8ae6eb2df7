/*
 * Lists the layout styles available for showing the catalogue.
 */
package com.briravan.foodcart.constants;

public enum CatalogLayout {
	DEFAULT_LAYOUT, TEXT_BASED_CATEGORY_LAYOUT, IMAGE_BASED_CATEGORY_LAYOUT, TABBED_CATEGORY_LAYOUT, COLLAPSIBLE_CATEGORY_LAYOUT
}
