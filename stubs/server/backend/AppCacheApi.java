package backend;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: the app cache that the splash screen fetches (stores and config), seeded
 * from data/stores.json and data/config.json. The stores are shared with the other areas through
 * {@link #store(String)}.
 */
public class AppCacheApi implements FoodServer.Area {

    private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    private static ArrayNode stores;
    private static ObjectNode config;

    @Override
    public void load() throws IOException {
        stores = (ArrayNode) FoodServer.readData("stores.json");
        config = (ObjectNode) FoodServer.readData("config.json");
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/appcache", true, request -> {
            long cacheVersion;
            try {
                cacheVersion = Long.parseLong(request.query("cacheversion"));
            } catch (NumberFormatException e) {
                throw FoodServer.fail("Invalid cache version");
            }
            boolean upToDate = cacheVersion == config.get("version").asLong();
            ObjectNode answer = FoodServer.object();
            ArrayNode storesNow = answer.putArray("stores");
            for (JsonNode store : stores) {
                storesNow.add(withStatus(store, System.currentTimeMillis()));
            }
            answer.put("uptodate", upToDate);
            if (!upToDate) {
                answer.put("config", config);
            }
            return answer;
        });
    }

    /** The store with that id (the live object), or null. */
    public static ObjectNode store(String storeId) {
        for (JsonNode store : stores) {
            if (store.path("storeId").asText().equals(storeId)) {
                return (ObjectNode) store;
            }
        }
        return null;
    }

    public static ObjectNode config() {
        return config;
    }

    /**
     * A copy of the store with storeStatusCode 1 and storeStatus OPENED while one of its
     * storeTimings windows ("HH:mm" on a day name; a till not after from closes next day) holds
     * the time, else 0 and CLOSED.
     */
    public static ObjectNode withStatus(JsonNode store, long time) {
        ObjectNode copy = (ObjectNode) FoodServer.copy(store);
        boolean open = isOpen(store, time);
        copy.put("storeStatusCode", open ? 1 : 0);
        copy.put("storeStatus", open ? "OPENED" : "CLOSED");
        return copy;
    }

    public static boolean isOpen(JsonNode store, long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        for (JsonNode timing : store.path("storeTimings")) {
            int from = minutes(timing.path("workingFrom").asText());
            int till = minutes(timing.path("workingTill").asText());
            String day = timing.path("day").asText().toUpperCase(Locale.US);
            if (day.equals(DAYS[today]) && minute >= from && (till <= from || minute < till)) {
                return true;
            }
            // the rest of yesterday's window that runs past midnight
            if (day.equals(DAYS[(today + 6) % 7]) && till <= from && minute < till) {
                return true;
            }
        }
        return false;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
