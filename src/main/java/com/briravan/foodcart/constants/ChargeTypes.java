/*
 * Four charge kinds, told apart only by their constant names.
 */
package com.briravan.foodcart.constants;

public enum ChargeTypes {
    TYPE1, TYPE2, TYPE3, TYPE4;

}
