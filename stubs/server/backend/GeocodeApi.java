package backend;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the outside geocoder (the app's setting geocoder_url points here), answering in its
 * JSON shape {status, results[{geometry{location{lat, lng}}}]}. It knows the streets that
 * data/geocode.json lists: an address is placed at a street when one of its comma-separated parts
 * names the street and another is the street's zip code or locality (any case). An address it
 * can't place gets status ZERO_RESULTS. No envelope.
 */
public class GeocodeApi implements FoodServer.Area {

    private static JsonNode places;

    @Override
    public void load() throws IOException {
        places = FoodServer.readData("geocode.json");
    }

    @Override
    public void routes() {
        FoodServer.route("POST", "/geocode/json", false, r -> geocode(r.query("address")));
    }

    private static ObjectNode geocode(String address) {
        ObjectNode answer = FoodServer.object();
        answer.put("status", "ZERO_RESULTS");
        answer.putArray("results");
        for (JsonNode place : places) {
            boolean street = false;
            boolean area = false;
            // A missing address gets ZERO_RESULTS in this stub, unlike Google's geocoder, which
            // answers INVALID_REQUEST.
            for (String part : (address == null ? "" : address).toLowerCase().split(",")) {
                street |= part.contains(place.get("street").asText().toLowerCase());
                area |= part.trim().equals(place.get("zipcode").asText()) || part.trim().equals(place.get("locality").asText().toLowerCase());
            }
            if (street && area) {
                ObjectNode location = answer.putArray("results").addObject().putObject("geometry").putObject("location");
                location.put("lat", place.get("lat"));
                location.put("lng", place.get("lng"));
                answer.put("status", "OK");
                break;
            }
        }
        return answer;
    }
}
