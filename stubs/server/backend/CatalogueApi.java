package backend;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: the products of a store (GET /api/product/STOREID), seeded from
 * data/catalogue.json. A product is sold where its "prices" name the store ([regular, offer]);
 * the add-on products its add-ons use come along. Each product carries its category with the
 * category's sub-categories, its taxes joined by the config's tax_delimeter, and, for an
 * "available" [first day from today, days] window, productTimings in epoch ms; a product whose
 * window has ended is left out.
 */
public class CatalogueApi implements FoodServer.Area {

    private static final long DAY = 24 * 3600 * 1000L;
    private static final Map<String, JsonNode> categories = new HashMap<>();
    private static final Map<String, JsonNode> products = new HashMap<>();
    private static JsonNode catalogue;

    @Override
    public void load() throws IOException {
        catalogue = FoodServer.readData("catalogue.json");
        categories.clear();
        products.clear();
        index(catalogue.get("categories"));
        for (JsonNode product : catalogue.get("products")) {
            products.put(product.path("productView").path("productId").asText(), product);
        }
    }

    private static void index(JsonNode list) {
        for (JsonNode category : list) {
            categories.put(category.path("categoryId").asText(), category);
            index(category.path("subCategories"));
        }
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/product/", true, request -> {
            if (AppCacheApi.store(request.rest) == null) {
                throw FoodServer.fail("No store " + request.rest);
            }
            long now = System.currentTimeMillis();
            ArrayNode answer = FoodServer.array();
            Set<String> addOnIds = new LinkedHashSet<>();
            for (JsonNode product : catalogue.get("products")) {
                JsonNode prices = product.path("prices").path(request.rest);
                if (prices.isArray() && isAvailable(product, now)) {
                    ObjectNode sold = storeProduct(product, now);
                    sold.put("productPrice1", prices.get(0).asDouble());
                    sold.put("productPrice2", prices.get(1).asDouble());
                    answer.add(sold);
                    for (JsonNode addOn : product.path("productAddons")) {
                        addOnIds.add(addOn.path("addonProductId").asText());
                    }
                }
            }
            for (String addOnId : addOnIds) {
                answer.add(storeProduct(products.get(addOnId), now));
            }
            return answer;
        });
    }

    /**
     * The product as the app gets it, with the store's prices when the store sells it (no
     * productPrice1 otherwise); null for an unknown id. For the orders area.
     */
    public static ObjectNode product(String productId, String storeId) {
        JsonNode product = products.get(productId);
        if (product == null) {
            return null;
        }
        ObjectNode sold = storeProduct(product, System.currentTimeMillis());
        JsonNode prices = product.path("prices").path(storeId);
        if (prices.isArray()) {
            sold.put("productPrice1", prices.get(0).asDouble());
            sold.put("productPrice2", prices.get(1).asDouble());
        }
        return sold;
    }

    private static ObjectNode storeProduct(JsonNode product, long now) {
        ObjectNode sold = FoodServer.object();
        ObjectNode view = (ObjectNode) FoodServer.MAPPER.valueToTree(product.get("productView"));
        JsonNode category = categories.get(product.path("category").asText());
        view.put("category", category);
        view.put("productType", category.path("categoryType").asText());
        sold.put("productView", view);
        sold.put("productAddons", product.has("productAddons") ? product.get("productAddons") : FoodServer.array());
        sold.put("customizable", product.path("productAddons").size() > 0);
        if (product.has("services")) {
            sold.put("services", product.get("services"));
        }
        sold.put("priority", product.path("priority").asInt());
        StringBuilder taxes = new StringBuilder();
        for (JsonNode rate : product.path("taxes")) {
            taxes.append(taxes.length() == 0 ? "" : AppCacheApi.config().path("chargeconfig").path("tax_delimeter").asText()).append(rate.asText());
        }
        sold.put("taxes", taxes.toString());
        ArrayNode timings = sold.putArray("productTimings");
        if (product.has("available")) {
            long start = startOfDay(now) + product.get("available").get(0).asLong() * DAY;
            ObjectNode window = timings.addObject();
            window.put("startDay", start);
            window.put("endDay", start + product.get("available").get(1).asLong() * DAY - 1);
        }
        return sold;
    }

    /** False once the product's availability window has ended. */
    private static boolean isAvailable(JsonNode product, long now) {
        JsonNode window = product.path("available");
        return !window.isArray() || startOfDay(now) + (window.get(0).asLong() + window.get(1).asLong()) * DAY > now;
    }

    private static long startOfDay(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
