/*
 * Sorts dine-in tables in ascending order of the integer parsed from each table name; a name that
 * is not a decimal integer makes Integer.parseInt throw NumberFormatException.
 */
package com.briravan.foodcart.util;

import com.briravan.foodcart.dto.TableDineIn;

import java.util.Comparator;

public class TableDineInComparator implements Comparator<TableDineIn> {

    @Override
    public int compare(TableDineIn t1, TableDineIn t2) {
        return Integer.parseInt(t1.getTableName()) > Integer.parseInt(t2.getTableName()) ? 1
                : (Integer.parseInt(t1.getTableName()) < Integer.parseInt(t2.getTableName())
                ? -1 : 0);
    }
}
