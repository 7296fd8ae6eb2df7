/*
 * Parses the server's JSON replies into DTOs and collections through one ObjectMapper that ignores
 * fields the DTOs do not declare. Single objects are read straight into their class. Lists and
 * sets are read with a collection type built from the element class, so entries come back as DTOs
 * rather than generic maps. Two methods choose the shape at run time: the payment parameters pick
 * a subclass by payment mode, and the steward's table orders are walked as a tree and paired up
 * entry by entry.
 */
package com.briravan.foodcart.util.jsonutils;

import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.UserConfig;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.InstamojoRequestParams;
import com.briravan.foodcart.dto.payment.PayUPaymentRequestFormat;
import com.briravan.foodcart.dto.payment.PayUbizPaymentRequestFormat;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;
import com.briravan.foodcart.dto.payment.PaypalRequestParams;
import com.briravan.foodcart.dto.payment.PaytmRequestParams;
import com.briravan.foodcart.dto.payment.SquareUpPaymentRequestFormat;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the server's JSON strings into the app's objects. Every method throws Jackson's
 * IOException (JsonParseException, JsonMappingException) when the text does not fit.
 */
public class JsonStringToJava {

    /**
     * With unknown properties allowed, a reply that gains a field the DTO lacks still parses, and
     * the extra field is dropped instead of raising JsonMappingException.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * {"slotStartEpochMs": freeSeats, ...}, kept in the order of the response.
     */
    public LinkedHashMap<String, Integer> convert_DineInSlots(String json) throws IOException {
        // The anonymous TypeReference keeps the generic type at run time, so Jackson builds a
        // LinkedHashMap with Integer values instead of its default map of plain numbers.
        return mapper.readValue(json, new TypeReference<LinkedHashMap<String, Integer>>() {});
    }

    public List<Category> convert_cat_json(String json) throws IOException {
        // Generic erasure would leave Jackson knowing only List, and it would fill the list with
        // maps, so constructCollectionType names both ArrayList and the element class Category.
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Category.class));
    }

    public Reservation convert_dineIn_json(String json) throws IOException {
        return mapper.readValue(json, Reservation.class);
    }

    /**
     * Always an ArrayList, which the caller casts to.
     */
    public List<Reservation> convert_dineIn_list_json(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Reservation.class));
    }

    public ArrayList<Event> convert_events(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Event.class));
    }

    public Firebase convert_firebase_json(String json) throws IOException {
        return mapper.readValue(json, Firebase.class);
    }

    public ArrayList<Offer> convert_offers(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Offer.class));
    }

    /**
     * The gateway's request parameters as the subclass that the payment mode's screen casts to.
     */
    public GatewayRequestParams convert_gateway_params(String json, PaymentModes mode) throws IOException {
        // A null mode makes the switch throw NullPointerException before any parsing. INSTAMOJO
        // and INSTAMOJO_LINK share one format, and any other mode gets the base
        // GatewayRequestParams, which a cast to a gateway subclass would reject.
        switch (mode) {
            case PAYPAL:
                return mapper.readValue(json, PaypalRequestParams.class);
            case INSTAMOJO:
            case INSTAMOJO_LINK:
                return mapper.readValue(json, InstamojoRequestParams.class);
            case PAYUMONEY:
                return mapper.readValue(json, PayUPaymentRequestFormat.class);
            case PAYUBIZ:
                return mapper.readValue(json, PayUbizPaymentRequestFormat.class);
            case PAYTM:
                return mapper.readValue(json, PaytmRequestParams.class);
            case SQUAREUP:
                return mapper.readValue(json, SquareUpPaymentRequestFormat.class);
            default:
                return mapper.readValue(json, GatewayRequestParams.class);
        }
    }

    public PaymentStatusResponse convert_payment_status(String json) throws IOException {
        return mapper.readValue(json, PaymentStatusResponse.class);
    }

    /** Null (a refused request, which StewardConnections passes on unchecked) gives null. */
    public Order convert_order_json(String json) throws IOException {
        return json == null ? null : mapper.readValue(json, Order.class);
    }

    public List<Order> convert_order_list_json(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Order.class));
    }

    /**
     * A set in the order of the response.
     */
    public Set<StoreProduct> convert_products_json(String json) throws IOException {
        // LinkedHashSet keeps the reply's order. Products that are equal by StoreProduct's equals
        // collapse into the first one read.
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(LinkedHashSet.class, StoreProduct.class));
    }

    public ArrayList<Promo> convert_promos(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Promo.class));
    }

    public OrderDineIn convert_steward_progress_order_json(String json) throws IOException {
        return mapper.readValue(json, OrderDineIn.class);
    }

    /**
     * [{"table": TableDineIn, "order": OrderDineIn}, ...]; an entry with no order gets an empty
     * one, and a null text gives an empty map.
     */
    public HashMap<TableDineIn, OrderDineIn> convert_steward_progress_orders_json(String json) throws IOException {
        // The map is declared as HashMap but built as LinkedHashMap, so iterating the result
        // follows the order of the reply's array. A later entry whose table equals an earlier one
        // replaces that entry's order.
        HashMap<TableDineIn, OrderDineIn> tableOrders = new LinkedHashMap<>();
        if (json != null) {
            // readTree gives the whole reply as a tree, and iterating a JSON array node yields its
            // elements one at a time.
            for (JsonNode entry : mapper.readTree(json)) {
                // A missing "order" field gives Java null, while an explicit JSON null gives a
                // NullNode, and both cases count as no order.
                JsonNode order = entry.get("order");
                // Each part is bound from its own subtree with the same mapper, so unknown fields
                // are ignored there too.
                tableOrders.put(mapper.readValue(entry.get("table"), TableDineIn.class),
                        order == null || order.isNull() ? new OrderDineIn() : mapper.readValue(order, OrderDineIn.class));
            }
        }
        return tableOrders;
    }

    public Store convert_store(String json) throws IOException {
        return mapper.readValue(json, Store.class);
    }

    public List<Store> convert_stores(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Store.class));
    }

    public User convert_user_json(String json) throws IOException {
        return mapper.readValue(json, User.class);
    }

    public List<AddressLog> convert_addresslog_list(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, AddressLog.class));
    }

    public List<UserConfig> convert_userconfig_list(String json) throws IOException {
        return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, UserConfig.class));
    }
}
