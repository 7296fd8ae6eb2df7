package com.briravan.foodcart.util;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class SmackClientUtil {
}
