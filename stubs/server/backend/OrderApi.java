package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: the users' orders, in memory (empty on start). Checkout prices the posted
 * cart from the catalogue's own products (effective price, plus each chosen add-on whose property
 * is chosen too), applies the offers' rules (OfferApi data: percent up to a maximum, or an amount,
 * above a minimum order, at the listed stores), taxes each line at its product's rates on its
 * share of the discounted subtotal, adds the charge of chargeconfig.charge_type and rounds the
 * total to whole units. An order is PENDING until it is placed with a payment mode, then PLACED;
 * a PENDING or PLACED order can be cancelled. History lists every placed order, current orders
 * the ones not yet completed or cancelled, newest first, pages counting from 0. The invoice gives
 * a placed order its token, numbered per store; a table's order (STEWARD, SELFDINEIN) gets it
 * before it is paid, and its cancelled items (CANCELITEM) are not billed; its open order reads with
 * its dine-in status, as in the steward's list.
 */
public class OrderApi implements FoodServer.Area {

    private static final String[] CURRENT = {"PLACED", "PROCESSING", "INPROGRESS", "SHIPPED"};
    private static final Map<String, ObjectNode> orders = new LinkedHashMap<>();
    /** Per order what the app sent: user, store, locality, address, cart lines, offer codes. */
    private static final Map<String, ObjectNode> inputs = new HashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static int nextId;
    /** The checkout route's handler: the steward area's order route computes the same. */
    static FoodServer.Handler checkout;

    @Override
    public void load() {
        orders.clear();
        inputs.clear();
        tokens.clear();
        nextId = 5000;
    }

    @Override
    public void routes() {
        FoodServer.route("POST", "/api/order/checkout/", true, checkout = r -> {
            known(r.rest);
            ObjectNode store = AppCacheApi.store(r.query("storeid"));
            if (store == null) {
                throw FoodServer.fail("Unknown store");
            }
            String orderId = r.query("orderid");
            ObjectNode order = orderId == null ? null : ownOrder(orderId, r.rest);
            JsonNode body = r.json();
            if (order != null && !"PENDING".equals(order.path("orderStatus").asText())) {
                throw FoodServer.fail("The order is placed already");
            } else if (body.isNull() && order == null) {
                throw FoodServer.fail("The cart is empty");
            }
            // A copy is priced, so that a refused change leaves the order as it was.
            ObjectNode input;
            if (order == null) {
                orderId = "O" + (nextId + 1);
                input = FoodServer.object();
                input.put("userId", r.rest);
                order = FoodServer.object();
                order.put("orderId", orderId);
                order.put("orderDate", System.currentTimeMillis());
                order.put("orderStatus", "PENDING");
                order.put("statusFlag", "CHECKOUT");
            } else {
                input = FoodServer.copy(inputs.get(orderId));
                order = FoodServer.copy(order);
            }
            if (!body.isNull()) {
                input.put("products", body.path("products"));
                input.put("offers", body.path("offers"));
            }
            input.put("storeId", r.query("storeid"));
            input.put("locationId", number(r.query("locationid")));
            order.put("orderType", orderType(r.query("ordertype")));
            order.put("processingTime", number(r.query("processtime")));
            order.put("deliveryTime", number(r.query("deliverytime")));
            if (r.query("table") != null) {
                order.put("tableId", r.query("table"));
            }
            String offerResponse = price(order, input);
            nextId += orderId.equals("O" + (nextId + 1)) ? 1 : 0;
            orders.put(orderId, order);
            inputs.put(orderId, input);
            boolean open = AppCacheApi.isOpen(store, System.currentTimeMillis());
            ObjectNode answer = FoodServer.object();
            answer.put("orderId", orderId);
            answer.put("subtotal", order.get("subTotal").asDouble());
            answer.put("offerresponse", offerResponse);
            answer.put("offerStatus", order.path("offers").size() == input.path("offers").size());
            answer.put("storeStatusCode", open ? 1 : 0);
            answer.put("storeStatus", open ? "OPENED" : "CLOSED");
            return answer;
        });
        FoodServer.route("GET", "/api/order/", true, r -> {
            ObjectNode order = view(order(r.rest));
            boolean open = order.get("orderType").asText().matches("STEWARD|SELFDINEIN") && order.get("orderStatus").asText().equals("PENDING");
            return open ? StewardApi.view(order) : order;
        });
        FoodServer.route("POST", "/api/order/flag/", true, r -> {
            ObjectNode order = ownOrder(r.rest, r.query("userid"));
            String flag = r.query("flag");
            if (flag == null || !flag.matches("CHECKOUT|STORE_.*|PAYMENT_.*")) {
                throw FoodServer.fail("Unknown flag " + flag);
            }
            long deliveryTime = number(r.query("deliverytime"));
            if (flag.equals("STORE_AUTO_ACCEPTED") && !AppCacheApi.isOpen(AppCacheApi.store(inputs.get(r.rest).get("storeId").asText()), deliveryTime)) {
                order.put("statusFlag", "STORE_CLOSED");
                throw FoodServer.fail("The store is closed at that time");
            }
            order.put("statusFlag", flag);
            order.put("statusLine", r.query("statusline"));
            order.put("orderType", orderType(r.query("ordertype")));
            order.put("processingTime", number(r.query("processtime")));
            order.put("deliveryTime", deliveryTime);
            price(order, inputs.get(r.rest));
            return true;
        });
        FoodServer.route("POST", "/api/order/place/", true, r -> {
            ObjectNode order = ownOrder(r.rest, r.query("userid"));
            String mode = r.query("mode");
            String type = order.get("orderType").asText();
            if (!order.get("orderStatus").asText().matches("PENDING|PAYMENTPENDING")) {
                throw FoodServer.fail("The order is placed already");
            } else if (mode == null || !mode.matches("COP|PAYPAL|INSTAMOJO|PAYUMONEY|PAYUBIZ|PAYTM|INSTAMOJO_LINK|SQUAREUP|CARDSWIPE")) {
                throw FoodServer.fail("Unknown payment mode " + mode);
            } else if ((type.equals("HOMEDELIVERY") || type.equals("BULKDELIVERY"))
                    && (r.query("addressid") == null || r.query("addressid").equals("null"))) {
                throw FoodServer.fail("Please choose a delivery address");
            }
            inputs.get(r.rest).put("addressId", r.query("addressid"));
            inputs.get(r.rest).put("gatewayResponse", r.body);
            order.put("payment", mode);
            order.put("statusFlag", mode.equals("COP") ? "PAYMENT_PENDING" : "PAYMENT_DONE");
            order.put("orderStatus", "PLACED");
            order.put("placedDate", System.currentTimeMillis());
            return true;
        });
        FoodServer.route("POST", "/api/order/invoice/", true, r -> {
            ObjectNode order = ownOrder(r.rest, r.query("userid"));
            String type = order.get("orderType").asText();
            boolean dineIn = type.equals("STEWARD") || type.equals("SELFDINEIN");
            if ("PENDING".equals(order.get("orderStatus").asText()) && !dineIn) {
                throw FoodServer.fail("The order is not placed yet");
            }
            if (!order.has("token")) {
                String storeId = inputs.get(r.rest).get("storeId").asText();
                tokens.put(storeId, tokens.containsKey(storeId) ? tokens.get(storeId) + 1 : 1);
                order.put("token", String.valueOf(tokens.get(storeId)));
            }
            if (dineIn) {
                order.put("orderStatus", "PAYMENTPENDING");
            }
            return true;
        });
        FoodServer.route("POST", "/api/order/cancel/", true, r -> {
            ObjectNode order = ownOrder(r.rest, r.query("userid"));
            if (!order.get("orderStatus").asText().matches("PENDING|PLACED")) {
                throw FoodServer.fail("The kitchen has taken up this order; it can't be cancelled now");
            }
            order.put("orderStatus", "CANCELLED");
            return true;
        });
        FoodServer.route("GET", "/api/order/history/", true, r -> list(r, false));
        FoodServer.route("GET", "/api/order/current/", true, r -> list(r, true));
    }

    /** The order with that id (the live object), or null: for the other areas. */
    public static ObjectNode order(String orderId) {
        return orders.get(orderId);
    }

    /** Every order and what the app sent for one (the live objects): for the steward area. */
    public static java.util.Collection<ObjectNode> orders() {
        return orders.values();
    }

    public static ObjectNode input(String orderId) {
        return inputs.get(orderId);
    }

    private static ObjectNode known(String userId) {
        ObjectNode user = UserApi.byId(userId);
        if (user == null) {
            throw FoodServer.fail("Please sign in again");
        }
        return user;
    }

    private static ObjectNode ownOrder(String orderId, String userId) {
        ObjectNode order = orders.get(orderId);
        if (order == null || !inputs.get(orderId).get("userId").asText().equals(userId)) {
            throw FoodServer.fail("Unknown order " + orderId);
        }
        return order;
    }

    /** The order as the app reads it: with the user's feedback on it. */
    private static ObjectNode view(ObjectNode order) {
        if (order == null) {
            throw FoodServer.fail("Unknown order");
        }
        ObjectNode view = FoodServer.copy(order);
        JsonNode feedback = UserApi.feedback(order.get("orderId").asText());
        if (feedback != null) {
            view.put("comment", feedback);
        }
        return view;
    }

    /** One page of the user's placed orders, newest first; only the current ones when asked. */
    private static ArrayNode list(FoodServer.Request r, boolean current) {
        known(r.rest);
        int page = (int) number(r.query("page"));
        int size = (int) number(r.query("size"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode order : orders.values()) {
            String status = order.get("orderStatus").asText();
            if (inputs.get(order.get("orderId").asText()).get("userId").asText().equals(r.rest) && !status.equals("PENDING")
                    && (!current || Arrays.asList(CURRENT).contains(status))) {
                found.add(0, order);
            }
        }
        found.sort((a, b) -> Long.compare(b.path("placedDate").asLong(), a.path("placedDate").asLong()));
        ArrayNode answer = FoodServer.array();
        int from = size <= 0 ? 0 : Math.max(page, 0) * size;
        for (int i = from; i < found.size() && (size <= 0 || i < from + size); i++) {
            answer.add(view(found.get(i)));
        }
        return answer;
    }

    /**
     * Prices the order from its input; returns the offers' answer ("" for none). Unknown,
     * foreign or unmet offer codes are refused alone, with the reason; the others still apply.
     */
    static String price(ObjectNode order, ObjectNode input) {
        String storeId = input.get("storeId").asText();
        JsonNode store = AppCacheApi.store(storeId);
        JsonNode chargeConfig = AppCacheApi.config().path("chargeconfig");
        String delimiter = chargeConfig.path("tax_delimeter").asText();
        ArrayNode lines = FoodServer.array();
        double gross = 0;
        for (JsonNode item : input.path("products")) {
            ObjectNode product = CatalogueApi.product(item.path("productId").asText(), storeId);
            int qty = item.path("qty").asInt();
            if (product == null || !product.has("productPrice1") || qty < 1) {
                throw FoodServer.fail("Item " + item.path("productId").asText() + " can't be ordered at " + store.path("name").asText());
            }
            double p1 = product.get("productPrice1").asDouble(), p2 = product.get("productPrice2").asDouble();
            double unit = p1 != 0 && p2 != 0 ? p2 : p1;
            List<String> chosen = new ArrayList<>();
            for (JsonNode id : item.path("addons")) {
                chosen.add(id.asText());
            }
            List<String> names = new ArrayList<>();
            for (String id : chosen) {
                boolean offered = false;
                for (JsonNode addOn : product.get("productAddons")) {
                    if (addOn.path("addonProductId").asText().equals(id)) {
                        offered = true;
                        String property = addOn.path("propProductId").isTextual() ? addOn.path("propProductId").asText() : null;
                        unit += property == null || chosen.contains(property) ? addOn.path("price").asDouble() : 0;
                    }
                }
                if (!offered) {
                    throw FoodServer.fail("Add-on " + id + " is not offered with " + product.path("productView").path("productName").asText());
                }
                names.add(CatalogueApi.product(id, storeId).path("productView").path("productName").asText());
            }
            ObjectNode line = lines.addObject();
            line.put("o_p_id", order.get("orderId").asText() + "-" + lines.size());
            line.put("quantity", qty);
            line.put("price", unit);
            line.put("customizeMessage", item.path("customizeMessage").isTextual() ? item.get("customizeMessage").asText() : null);
            line.put("addonNames", String.join(", ", names));
            line.put("addonIds", String.join(",", chosen));
            line.put("productStatus", item.path("status").isTextual() ? item.get("status").asText() : null);
            line.put("storeProduct", product);
            gross += "CANCELITEM".equals(line.get("productStatus").getTextValue()) ? 0 : qty * unit;
        }

        double discount = 0;
        String offerResponse = "";
        ArrayNode applied = FoodServer.array();
        for (JsonNode code : input.path("offers")) {
            JsonNode offer = OfferApi.offer(code.asText());
            boolean atStore = false;
            for (JsonNode id : offer == null ? FoodServer.array() : offer.path("stores")) {
                atStore |= id.asText().equals(storeId);
            }
            if (offer == null || !atStore) {
                offerResponse = "Promo code " + code.asText() + " is not valid here";
            } else if (gross < offer.path("minimumOrderAmount").asDouble()) {
                offerResponse = offer.get("offerCode").asText() + " needs an order of at least " + offer.path("minimumOrderAmount").asDouble();
            } else {
                double off = offer.has("discountPercent") ? gross * offer.get("discountPercent").asDouble() / 100 : offer.path("discountAmount").asDouble();
                discount += offer.has("maximumDiscount") ? Math.min(off, offer.get("maximumDiscount").asDouble()) : off;
                applied.add(offer.get("offerCode").asText());
            }
        }
        discount = round(Math.min(discount, gross));
        if (applied.size() > 0 && offerResponse.isEmpty()) {
            offerResponse = "Offer applied, you save " + discount;
        }
        double subTotal = round(gross - discount);

        double taxes = 0;
        for (JsonNode line : lines) {
            double share = gross == 0 || "CANCELITEM".equals(line.get("productStatus").getTextValue()) ? 0 : line.get("quantity").asInt() * line.get("price").asDouble() * subTotal / gross;
            List<String> amounts = new ArrayList<>();
            String rates = line.path("storeProduct").path("taxes").asText();
            for (int i = 0; !rates.isEmpty() && i < rates.split(delimiter).length; i++) {
                double rate = Double.parseDouble(rates.split(delimiter)[i]);
                String taxType = chargeConfig.path("tax_type" + (i + 1)).asText();
                double amount = round(taxType.isEmpty() || taxType.equals("percent") ? share * rate / 100 : rate * line.get("quantity").asInt());
                taxes += amount;
                amounts.add(String.valueOf(amount));
            }
            ((ObjectNode) line).put("taxes", String.join(delimiter, amounts));
        }

        double charge = charge(store, order.get("orderType").asText(), input.path("locationId").asLong(), subTotal,
                order.path("deliveryTime").asLong());
        double total = subTotal + taxes + charge;
        order.put("products", lines);
        order.put("offers", applied);
        order.put("subTotal", subTotal);
        order.put("otherTaxes", round(taxes));
        order.put("serviceCharges", charge);
        order.put("rounding", round(Math.round(total) - total));
        order.put("totalAmount", (double) Math.round(total));
        ObjectNode orderStore = order.putObject("store");
        for (String field : new String[]{"storeId", "name", "phoneNo", "altPhoneNo1", "altPhoneNo2"}) {
            orderStore.put(field, store.path(field).asText());
        }
        order.putObject("userprofile").put("userAccountId", input.get("userId").asText());
        return offerResponse;
    }

    /**
     * The charge of chargeconfig.charge_type: TYPE1 charge_param on every type but reservations
     * while service_charge is YES; TYPE2 charge_param on home delivery; TYPE3 the locality's
     * deliveryCharge on home and bulk delivery, its deliveryCharge2 once the subtotal reaches its
     * orderAmount, refusing a subtotal under its minimumOrderAmount; TYPE4 the charge of the
     * storeType4Timings window holding the delivery's time of day, on home delivery.
     */
    static double charge(JsonNode store, String orderType, long locationId, double subTotal, long deliveryTime) {
        JsonNode config = AppCacheApi.config().path("chargeconfig");
        String type = config.path("charge_type").asText();
        boolean delivery = orderType.equals("HOMEDELIVERY");
        if (type.equals("TYPE3") && (delivery || orderType.equals("BULKDELIVERY"))) {
            for (JsonNode location : store.path("serviceLocations")) {
                if (location.path("id").asLong() == locationId) {
                    if (subTotal < location.path("minimumOrderAmount").asDouble()) {
                        throw FoodServer.fail("The minimum order for " + location.path("name").asText() + " is "
                                + location.path("minimumOrderAmount").asDouble());
                    }
                    double orderAmount = location.path("orderAmount").asDouble();
                    return orderAmount > 0 && subTotal >= orderAmount ? location.path("deliveryCharge2").asDouble()
                            : location.path("deliveryCharge").asDouble();
                }
            }
            throw FoodServer.fail("Please choose a delivery locality of the store");
        } else if (type.equals("TYPE4") && delivery) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(deliveryTime);
            long ofDay = ((time.get(Calendar.HOUR_OF_DAY) * 60L + time.get(Calendar.MINUTE)) * 60 + time.get(Calendar.SECOND)) * 1000;
            for (JsonNode window : store.path("storeType4Timings")) {
                if (ofDay >= window.path("startTime").asLong() && ofDay < window.path("endTime").asLong()) {
                    return window.path("charge").asDouble();
                }
            }
            throw FoodServer.fail("No delivery at that time");
        } else if ((type.equals("TYPE2") && delivery)
                || (!type.matches("TYPE[234]") && !orderType.equals("RESERVATION") && "YES".equals(config.path("service_charge").asText()))) {
            return config.path("charge_param").asDouble();
        }
        return 0;
    }

    private static String orderType(String name) {
        if (name == null || !name.matches("DRIVETHRU|PICKUP|HOMEDELIVERY|RESERVATION|STEWARD|BULKDELIVERY|DINEIN|SELFDINEIN|POS")) {
            throw FoodServer.fail("Unknown order type " + name);
        }
        return name;
    }

    private static long number(String value) {
        try {
            return value == null || value.equals("null") ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw FoodServer.fail("Invalid number " + value);
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
