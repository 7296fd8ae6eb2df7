package backend;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: dine-in table reservations (no envelope on any route; the app reads the
 * raw body), seeded from data/reservations.json. A store's slots come from its reservationTimings
 * (a day name with "HH:mm" from and till; a till not after from closes next day): every
 * successiveReservationSlotsInterval minutes from the window's start while a sitting of
 * averageReservationDuration minutes still ends by its close, future slots only. A slot's free
 * seats are the store's reservationCapacity less the seats of the non-cancelled reservations
 * whose sitting overlaps the slot's. Dates and times are in this machine's time zone.
 */
public class DineInApi implements FoodServer.Area {

    private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    private static final String CANCELLED = "CANCELLED";
    private static ArrayNode reservations;
    private static int nextId;

    @Override
    public void load() throws IOException {
        JsonNode data = FoodServer.readData("reservations.json");
        reservations = (ArrayNode) data.get("reservations");
        nextId = data.get("nextId").asInt();
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/reservation/slots/", false, r -> {
            JsonNode store = store(r.rest);
            ObjectNode slots = FoodServer.object();
            for (long slot : slotStarts(store, day(r.query("date")))) {
                slots.put(String.valueOf(slot), freeSeats(store, slot, null));
            }
            return slots;
        });
        FoodServer.route("POST", "/api/reservation", false, r -> {
            JsonNode body = r.json();
            String userId = body.path("userProfile").path("userAccountId").asText();
            if (UserApi.byId(userId) == null) {
                throw FoodServer.fail(404, "Unknown user " + userId);
            }
            JsonNode store = store(body.path("store").path("storeId").asText());
            int seats = body.path("noOfSeats").asInt();
            long time = body.path("time").asLong();
            checkRoom(store, time, seats, null);
            ObjectNode reservation = FoodServer.object();
            reservation.put("reservationId", String.valueOf(nextId++));
            reservation.put("tokenId", tokensOfDay(store, time) + 1);
            reservation.put("time", time);
            reservation.put("noOfSeats", seats);
            reservation.put("status", "CONFIRMED");
            ObjectNode storeOfIt = reservation.putObject("store");
            storeOfIt.put("storeId", store.get("storeId").asText());
            storeOfIt.put("name", store.path("name").asText());
            reservation.putObject("userProfile").put("userAccountId", userId);
            reservations.add(reservation);
            return reservation;
        });
        // {id}/reschedule with the new time (and seats) in the body; {id}/cancel
        FoodServer.route("POST", "/api/reservation/", false, r -> {
            String[] parts = r.rest.split("/");
            ObjectNode reservation = parts.length == 2 ? byId(parts[0]) : null;
            if (reservation == null) {
                throw FoodServer.fail(404, "No reservation " + r.rest);
            }
            String status = reservation.get("status").asText();
            if (!status.equals("CONFIRMED") && !status.equals("PENDING_VENDOR_CONFIRMATION")) {
                throw FoodServer.fail(409, "The reservation is " + status);
            }
            if (parts[1].equals("cancel")) {
                reservation.put("status", CANCELLED);
            } else if (parts[1].equals("reschedule")) {
                JsonNode body = r.json();
                int seats = body.path("noOfSeats").asInt(0) > 0 ? body.get("noOfSeats").asInt() : reservation.get("noOfSeats").asInt();
                long time = body.path("time").asLong();
                checkRoom(store(reservation.path("store").path("storeId").asText()), time, seats, parts[0]);
                reservation.put("time", time);
                reservation.put("noOfSeats", seats);
            } else {
                throw FoodServer.fail(404, "No action " + parts[1]);
            }
            return reservation;
        });
        FoodServer.route("GET", "/api/reservation/user/", false, r -> {
            List<JsonNode> mine = new ArrayList<>();
            for (JsonNode reservation : reservations) {
                if (reservation.path("userProfile").path("userAccountId").asText().equals(r.rest)) {
                    mine.add(reservation);
                }
            }
            // latest sitting first
            mine.sort((a, b) -> Long.compare(b.get("time").asLong(), a.get("time").asLong()));
            return mine;
        });
    }

    /** The slot starts (epoch ms) of the store on that day, in order, from now on. */
    static List<Long> slotStarts(JsonNode store, Calendar day) {
        List<Long> slots = new ArrayList<>();
        int interval = store.path("successiveReservationSlotsInterval").asInt();
        int sitting = store.path("averageReservationDuration").asInt();
        if (interval <= 0 || store.path("reservationCapacity").asInt() <= 0) {
            return slots;
        }
        for (JsonNode timing : store.path("reservationTimings")) {
            if (!timing.path("day").asText().toUpperCase(Locale.US).equals(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1])) {
                continue;
            }
            int from = minutes(timing.path("workingFrom").asText());
            int till = minutes(timing.path("workingTill").asText());
            if (till <= from) {
                till += 24 * 60;
            }
            for (int minute = from; minute + sitting <= till; minute += interval) {
                Calendar slot = (Calendar) day.clone();
                slot.add(Calendar.MINUTE, minute);
                if (slot.getTimeInMillis() > System.currentTimeMillis()) {
                    slots.add(slot.getTimeInMillis());
                }
            }
        }
        return slots;
    }

    /** The store's capacity less the seats held over the sitting that starts at slot (except by one reservation). */
    static int freeSeats(JsonNode store, long slot, String exceptId) {
        long sitting = store.path("averageReservationDuration").asLong() * 60000;
        int free = store.path("reservationCapacity").asInt();
        for (JsonNode reservation : reservations) {
            long time = reservation.get("time").asLong();
            if (reservation.path("store").path("storeId").asText().equals(store.get("storeId").asText())
                    && !reservation.get("status").asText().equals(CANCELLED)
                    && !reservation.get("reservationId").asText().equals(exceptId)
                    && time < slot + sitting && slot < time + sitting) {
                free -= reservation.get("noOfSeats").asInt();
            }
        }
        return Math.max(free, 0);
    }

    /** Refuses a time that is no slot of the store (the day's, or the day before's past midnight) or a party that does not fit. */
    private static void checkRoom(JsonNode store, long time, int seats, String exceptId) {
        Calendar day = midnight(time);
        Calendar dayBefore = (Calendar) day.clone();
        dayBefore.add(Calendar.DATE, -1);
        if (!slotStarts(store, day).contains(time) && !slotStarts(store, dayBefore).contains(time)) {
            throw FoodServer.fail("No reservation slot at that time");
        }
        if (seats <= 0) {
            throw FoodServer.fail("Select the number of people");
        }
        int free = freeSeats(store, time, exceptId);
        if (seats > free) {
            throw FoodServer.fail(409, "Only " + free + " seats are free at that time");
        }
    }

    private static int tokensOfDay(JsonNode store, long time) {
        long from = midnight(time).getTimeInMillis();
        int tokens = 0;
        for (JsonNode reservation : reservations) {
            long other = reservation.get("time").asLong();
            if (reservation.path("store").path("storeId").asText().equals(store.get("storeId").asText())
                    && midnight(other).getTimeInMillis() == from) {
                tokens++;
            }
        }
        return tokens;
    }

    private static JsonNode store(String storeId) {
        JsonNode store = AppCacheApi.store(storeId);
        if (store == null) {
            throw FoodServer.fail(404, "No store " + storeId);
        }
        return store;
    }

    private static ObjectNode byId(String reservationId) {
        for (JsonNode reservation : reservations) {
            if (reservation.get("reservationId").asText().equals(reservationId)) {
                return (ObjectNode) reservation;
            }
        }
        return null;
    }

    private static Calendar day(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return midnight(format.parse(String.valueOf(date)).getTime());
        } catch (ParseException e) {
            throw FoodServer.fail("Invalid date " + date);
        }
    }

    private static Calendar midnight(long time) {
        Calendar day = Calendar.getInstance();
        day.setTime(new Date(time));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
