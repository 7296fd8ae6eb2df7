package backend;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: the vendor's offers and promo banners per store, and its events, seeded
 * from data/offers.json. Offers and promos name their stores by id; answers list each store as
 * {storeId, name}, as the app's Offer and Promo read them. Paging: size 0 or less is all, pages
 * count from 1.
 */
public class OfferApi implements FoodServer.Area {

    private static JsonNode offers;
    private static JsonNode promos;
    private static JsonNode events;

    @Override
    public void load() throws IOException {
        JsonNode data = FoodServer.readData("offers.json");
        offers = data.get("offers");
        promos = data.get("promos");
        events = data.get("events");
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/offers/", true, request -> page(forStore(offers, request.rest), request));
        FoodServer.route("GET", "/api/promos/", true, request -> page(forStore(promos, request.rest), request));
        FoodServer.route("GET", "/api/events", true, request -> page(events, request));
    }

    /** The offer with that code (any case) as data/offers.json holds it, or null: for the orders area. */
    public static JsonNode offer(String code) {
        for (JsonNode offer : offers) {
            if (offer.path("offerCode").asText().equalsIgnoreCase(code)) {
                return offer;
            }
        }
        return null;
    }

    /** The items that list the store (every item for an empty id), with their stores spelled out. */
    private static ArrayNode forStore(JsonNode items, String storeId) {
        if (!storeId.isEmpty() && AppCacheApi.store(storeId) == null) {
            throw FoodServer.fail("Unknown store " + storeId);
        }
        ArrayNode answer = FoodServer.array();
        for (JsonNode item : items) {
            ArrayNode stores = FoodServer.array();
            boolean listed = storeId.isEmpty();
            for (JsonNode id : item.path("stores")) {
                ObjectNode store = AppCacheApi.store(id.asText());
                if (store != null) {
                    ObjectNode entry = stores.addObject();
                    entry.put("storeId", id.asText());
                    entry.put("name", store.path("name").asText());
                    listed |= id.asText().equals(storeId);
                }
            }
            if (listed) {
                ObjectNode copy = (ObjectNode) FoodServer.MAPPER.valueToTree(item);
                copy.put("stores", stores);
                answer.add(copy);
            }
        }
        return answer;
    }

    private static ArrayNode page(JsonNode items, FoodServer.Request request) {
        int page = number(request.query("page"), 1);
        int size = number(request.query("size"), 0);
        int from = size <= 0 ? 0 : (Math.max(page, 1) - 1) * size;
        int till = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        ArrayNode answer = FoodServer.array();
        for (int i = from; i < till; i++) {
            answer.add(items.get(i));
        }
        return answer;
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw FoodServer.fail("Invalid paging " + value);
        }
    }
}
