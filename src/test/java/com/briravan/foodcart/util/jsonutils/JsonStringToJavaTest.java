/*
 * Plain JUnit tests, with no Android runtime, of how JsonStringToJava reads a store list, a user
 * and the steward's list of tables with their orders. The user is also written back out with
 * JavaToJsonString and read again, so the round trip is covered. The steward test checks both a
 * busy table with an order and an idle table with an empty order, plus null input.
 */
package com.briravan.foodcart.util.jsonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.dto.User;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonStringToJavaTest {

    @Test
    public void readsTheAppCacheStoresAndASignedUpUser() throws Exception {
        // unknownField checks that a key the Store class lacks does not break parsing, and the
        // second store checks that missing fields are allowed.
        List<Store> stores = new JsonStringToJava().convert_stores("[{\"storeId\":\"S1\",\"name\":\"Main St\","
                + "\"latitude\":\"12.97\",\"storeTimings\":[{\"id\":1,\"workingFrom\":\"10:00\",\"workingTill\":\"22:00\",\"day\":\"MONDAY\"}],"
                + "\"unknownField\":true},{\"storeId\":\"S2\",\"name\":\"Lake Rd\"}]");
        assertEquals(2, stores.size());
        // latitude stays a String, exactly as given in the JSON.
        assertEquals("12.97", stores.get(0).getLatitude());
        assertEquals("22:00", stores.get(0).getStoreTimings().get(0).getWorkingTill());

        // The user goes from JSON to User, back to JSON and is parsed again, so the assertions
        // check that id, role and country code survive the round trip.
        User user = new JsonStringToJava().convert_user_json(new JavaToJsonString().convert_userpojo(
                new JsonStringToJava().convert_user_json("{\"userAccountId\":\"U7\",\"userRole\":\"CUSTOMER\",\"mobileNo\":\"9876543210\",\"countryCode\":\"+91\"}")));
        assertEquals("U7", user.getUserAccountId());
        assertEquals("CUSTOMER", user.getUserRole());
        assertEquals("+91", user.getCountryCode());
    }

    @Test
    public void mapsEveryStewardTableToItsOrderAndAnIdleTableToAnEmptyOrder() throws Exception {
        // Each element pairs a table with its order; T2's empty order object still gives an
        // OrderDineIn, only one whose id is null.
        HashMap<TableDineIn, OrderDineIn> tables = new JsonStringToJava().convert_steward_progress_orders_json(
                "[{\"table\":{\"tableId\":\"T1\",\"tableName\":\"Table 1\",\"tableAvailable\":false},"
                        + "\"order\":{\"orderId\":\"O9\",\"orderStatus\":\"PROCESSING\",\"subTotal\":250.5,\"products\":[]}},"
                        + "{\"table\":{\"tableId\":\"T2\",\"tableName\":\"Table 2\",\"tableAvailable\":true},\"order\":{}}]");
        assertEquals(2, tables.size());
        // A HashMap keeps no order, so each entry is checked by its table id instead of by
        // position.
        for (Map.Entry<TableDineIn, OrderDineIn> entry : tables.entrySet()) {
            if (entry.getKey().getTableId().equals("T1")) {
                assertEquals("O9", entry.getValue().getOrderId());
                assertEquals(250.5, entry.getValue().getSubTotal(), 0.001);
            } else {
                assertNull(entry.getValue().getOrderId());
            }
        }
        // A null string gives an empty map instead of an exception.
        assertTrue(new JsonStringToJava().convert_steward_progress_orders_json(null).isEmpty());
    }
}
