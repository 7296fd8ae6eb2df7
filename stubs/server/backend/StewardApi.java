package backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: the stores' tables (data/tables.json, per store id) and the staff's view
 * of their dine-in orders, which live in OrderApi. A steward sees every enabled table of the
 * store, a self dine-in kiosk the first enabled table assigned to it; each with its open order
 * (a STEWARD or SELFDINEIN order at that table, not yet paid or cancelled), or an empty order
 * when the table is free. The order's dine-in status follows its items: NEW while none is
 * served, PROCESSING while some are served and some still wait, INPROGRESS once none waits,
 * PAYMENTPENDING once its invoice is out. An item moves to the next status of the role's
 * orderproductstates, or to CANCELITEM unless it is served, when the user's order-product
 * permissions let him set that status; a cancelled item is not billed (OrderApi.price).
 */
public class StewardApi implements FoodServer.Area {

    private static JsonNode tables;

    @Override
    public void load() throws IOException {
        tables = FoodServer.readData("tables.json");
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/steward/orders/", true, r -> {
            ObjectNode user = staff(r.query("userid"));
            if (AppCacheApi.store(r.rest) == null) {
                throw FoodServer.fail("Unknown store");
            }
            boolean kiosk = user.get("userRole").asText().equals("SELFDINEIN");
            ArrayNode answer = FoodServer.array();
            for (JsonNode table : tables.path(r.rest)) {
                if (table.path("tableEnabled").asBoolean() && (!kiosk || table.path("stewardId").asText().equals(r.query("userid")))) {
                    ObjectNode order = openOrder(r.rest, table.get("tableId").asText());
                    ObjectNode entry = answer.addObject();
                    entry.put("table", FoodServer.copy(table));
                    ((ObjectNode) entry.get("table")).put("tableAvailable", order == null);
                    entry.put("order", order == null ? FoodServer.object() : view(order));
                    if (kiosk) {
                        break;
                    }
                }
            }
            return answer;
        });
        FoodServer.route("POST", "/api/steward/order/", true, r -> {
            String userId = r.rest.replaceAll("/$", "");
            if (!staff(userId).get("userRole").asText().equals("STEWARD")) {
                throw FoodServer.fail("Not a steward");
            }
            Map<String, String> query = new HashMap<>();
            for (String name : new String[]{"storeid", "table", "orderid"}) {
                if (r.query(name) != null) {
                    query.put(name, r.query(name));
                }
            }
            query.put("ordertype", "STEWARD");
            return OrderApi.checkout.handle(new FoodServer.Request("POST", r.path, userId, r.body, query));
        });
        FoodServer.route("POST", "/api/steward/productstatus/", true, r -> {
            ObjectNode user = staff(r.query("userid"));
            ObjectNode order = OrderApi.order(r.rest);
            if (order == null || !order.path("orderType").asText().matches("STEWARD|SELFDINEIN")
                    || !order.path("store").path("storeId").asText().equals(r.query("storeid"))
                    || !order.path("tableId").asText().equals(r.query("tableid"))) {
                throw FoodServer.fail("Unknown order " + r.rest + " at this table");
            } else if (!order.get("orderStatus").asText().equals("PENDING")) {
                throw FoodServer.fail("The order is billed already");
            }
            ArrayNode lines = (ArrayNode) order.get("products");
            int index = -1;
            for (int i = 0; i < lines.size(); i++) {
                index = lines.get(i).path("o_p_id").asText().equals(r.query("opid")) ? i : index;
            }
            if (index < 0) {
                throw FoodServer.fail("Unknown item " + r.query("opid"));
            }
            String status = String.valueOf(r.query("status"));
            String current = lines.get(index).path("productStatus").asText();
            if (!status.equals(next(user.get("userRole").asText(), current))
                    && !(status.equals("CANCELITEM") && !current.matches("SERVED|CANCELITEM"))) {
                throw FoodServer.fail("An item can't go from " + current + " to " + status);
            } else if (!allowed(user, status)) {
                throw FoodServer.fail("You may not set an item " + status);
            }
            ObjectNode input = OrderApi.input(r.rest);
            ((ObjectNode) input.get("products").get(index)).put("status", status);
            OrderApi.price(order, input);
            return view(order);
        });
    }

    /** A known staff user (steward or self dine-in kiosk). */
    private static ObjectNode staff(String userId) {
        ObjectNode user = UserApi.byId(userId);
        if (user == null) {
            throw FoodServer.fail("Please sign in again");
        } else if (!user.get("userRole").asText().matches("STEWARD|SELFDINEIN")) {
            throw FoodServer.fail("Not a steward");
        }
        return user;
    }

    /** The latest unpaid, uncancelled dine-in order at the table, or null. */
    private static ObjectNode openOrder(String storeId, String tableId) {
        ObjectNode open = null;
        for (ObjectNode order : OrderApi.orders()) {
            if (order.path("orderType").asText().matches("STEWARD|SELFDINEIN") && tableId.equals(order.path("tableId").asText())
                    && storeId.equals(order.path("store").path("storeId").asText())
                    && order.get("orderStatus").asText().matches("PENDING|PAYMENTPENDING")) {
                open = order;
            }
        }
        return open;
    }

    /** The order as the dashboard reads it: with its dine-in status. */
    static ObjectNode view(ObjectNode order) {
        ObjectNode view = FoodServer.copy(order);
        int served = 0, waiting = 0;
        for (JsonNode line : order.path("products")) {
            String status = line.path("productStatus").asText();
            served += status.equals("SERVED") ? 1 : 0;
            waiting += status.matches("SERVED|CANCELITEM") ? 0 : 1;
        }
        view.put("orderStatus", order.get("orderStatus").asText().equals("PAYMENTPENDING") ? "PAYMENTPENDING"
                : served == 0 && waiting > 0 ? "NEW" : waiting > 0 ? "PROCESSING" : "INPROGRESS");
        return view;
    }

    /** The status after this one in the role's orderproductstates, or null. */
    private static String next(String role, String status) {
        JsonNode states = AppCacheApi.config().path("orderproductstates").path(role);
        for (int i = 0; i + 1 < states.size(); i++) {
            if (states.get(i).path("status").asText().equals(status)) {
                return states.get(i + 1).path("status").asText();
            }
        }
        return null;
    }

    private static boolean allowed(JsonNode user, String status) {
        for (JsonNode config : user.path("orderProductUserConfig")) {
            if (config.path("status").asText().equals(status) && config.path("modify").asBoolean()) {
                return true;
            }
        }
        return false;
    }
}
