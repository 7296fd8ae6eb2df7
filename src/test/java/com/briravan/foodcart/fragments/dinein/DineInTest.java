/*
 * Drives the dine-in screens of MainActivity and OrdersActivity under Robolectric against the
 * local FoodServer, and also checks the server's reservation endpoints directly over HTTP. setUp
 * resets the server and stores customer U100 before each test. The book, freeSeats and http
 * helpers talk to the server, while openSlots, pickTomorrow, openList and row walk the UI. Every
 * time value the tests build comes from at, so bookings and slot lookups fall on one date and
 * match the slot map's epoch-millisecond keys. UI steps poll through waitFor and loading, which
 * treats a showing dialog as a load still in progress.
 */
package com.briravan.foodcart.fragments.dinein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briravan.foodcart.fragments.stores.Screens.idle;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.ReservationsAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.storage.UserStorage;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.FoodServer;

/** Table reservations: J21 book, J22 list and cancel, J23 reschedule; the server's slot and seat rules. */
@RunWith(RobolectricTestRunner.class)
public class DineInTest {

    @Before
    public void setUp() {
        // ensureStarted must come before reset and every later request; reset gives each test the
        // same server state, so counts such as 40 free seats at store 101 do not depend on test
        // order.
        FoodServer.ensureStarted();
        FoodServer.reset();
        CatalogueSingleton.initCatalogue(RuntimeEnvironment.getApplication());
        // Drops any user left by another test before storing U100, the account the book helper
        // posts for.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setUserAccountId("U100");
        user.setUserRole("CUSTOMER");
        user.setFullName("Asha Rao");
        UserStorage.putUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void signOut() {
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookATable() throws Exception {
        // 38 seats held at 12:00 leave 2 of the 40 free, so picking 4 persons below makes the
        // 12:00 slot refuse.
        book("101", at(12, 0), 38);
        MainActivity main = openSlots().main;
        View today = ((ViewGroup) main.findViewById(R.id.recycle_new_dine_in_dates)).getChildAt(0);
        assertEquals("one date highlighted", R.drawable.rounded_rectangle_border,
                shadowOf(today.findViewById(R.id.rl_new_dine_in_date_layout).getBackground()).getCreatedFromResId());
        View book = main.findViewById(R.id.btn_bottom);
        assertEquals("no slot picked, no booking", View.GONE, book.getVisibility());
        Spinner dropdown = main.findViewById(R.id.sp_no_of_seats);
        // Picks the last seat count, then checks that the label's width minus its padding fits a
        // measured two-digit number.
        dropdown.setSelection(dropdown.getCount() - 1);
        idle();
        TextView chosen = dropdown.getSelectedView().findViewById(android.R.id.text1);
        assertTrue("the chosen number shows", chosen.getWidth() - chosen.getTotalPaddingLeft() - chosen.getTotalPaddingRight()
                >= chosen.getPaint().measureText("20"));
        // tap is the Screens helper; here it presses the view labelled 4 inside the persons
        // layout.
        tap(main.findViewById(R.id.ll_persons_layout), "4");
        tap(main.findViewById(R.id.rv_book_app), "12:00PM");
        // 4 persons against 2 free seats: the slot is refused with this toast and Book stays
        // hidden.
        assertEquals("Only 2 seats are free in this slot", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, book.getVisibility());
        tap(main.findViewById(R.id.rv_book_app), "2:00PM");
        book.performClick();
        // Booking runs asynchronously, so the test polls until an activity start is queued before
        // checking that it opens the reservation tab.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("RESERVE_SCREEN", shadowOf(main).getNextStartedActivity().getStringExtra(OrdersActivity.TAB_TYPE));
        // 4 seats at 14:00 count against the 14:00 and 14:30 slots (40 - 4 = 36) but not 15:00,
        // which shows the sitting spans those two slots only.
        assertEquals(36, freeSeats("101", at(14, 0)));
        assertEquals(36, freeSeats("101", at(14, 30)));
        assertEquals(40, freeSeats("101", at(15, 0)));
    }

    /** Another date drops the picked slot: Book hides while its slots load, so it never books a null slot. */
    @Test
    public void bookHidesWhileAnotherDateLoads() throws Exception {
        MainActivity main = openSlots().main;
        tap(main.findViewById(R.id.rv_book_app), "2:00PM");
        View book = main.findViewById(R.id.btn_bottom);
        assertEquals(View.VISIBLE, book.getVisibility());
        List<Runnable> loads = new ArrayList<>();
        // Collects AsyncTask work in the list instead of running it, so the new date's slot load
        // stays pending while Book's visibility is checked.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ((ViewGroup) main.findViewById(R.id.recycle_new_dine_in_dates)).getChildAt(2).performClick();
        idle();
        // Exactly one queued task shows that the date click started one load.
        assertEquals("the new date's slots are asked for", 1, loads.size());
        assertEquals(View.GONE, book.getVisibility());
    }

    @Test
    public void listAndCancel() throws Exception {
        MainActivity main = Screens.launch().main;
        // openList waits for two rows: this booking plus a Completed reservation that the row
        // lookup below also expects for U100.
        book("101", at(14, 0), 4);
        OrdersActivity orders = openList(main);
        View row = row(orders, "Confirmed");
        // Completed rows hide the cancel and reschedule buttons.
        assertEquals(View.GONE, row(orders, "Completed").findViewById(R.id.ll_dinein_buttons).getVisibility());
        row.findViewById(R.id.txt_dine_list_item_cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the cancel dialog; the cancellation then runs in the background, hence the wait
        // for the toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Cancelled successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row.findViewById(R.id.ll_dinein_buttons).getVisibility());
        // Cancelling returns the 14:00 slot to its full 40 seats.
        assertEquals(40, freeSeats("101", at(14, 0)));
    }

    /**
     * A customer with no reservations books one: the refreshed list drops the empty text; a row
     * bound for a reservation without a store and then for one with a store offers the call.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reservationListKeepsNoStaleState() throws Exception {
        // U300 has no reservations, so the list must first show its empty text.
        User user = UserStorage.getUser(RuntimeEnvironment.getApplication());
        user.setUserAccountId("U300");
        UserStorage.putUser(RuntimeEnvironment.getApplication(), user);
        MainActivity main = Screens.launch().main;
        OrdersActivity.startReservationList(main);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View none = orders.findViewById(R.id.tv_dine_in_list_no_reservations);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // Books on the server directly, so the screen learns of it only through refresh(true); the
        // empty text must then hide once the row arrives.
        http("POST", "/api/reservation", "{\"userProfile\":{\"userAccountId\":\"U300\"},\"store\":{\"storeId\":\"101\"},"
                + "\"noOfSeats\":2,\"time\":" + at(14, 0) + ",\"status\":\"CONFIRMED\"}");
        ((DineInListScreen) orders.getFragmentManager().findFragmentById(R.id.frame)).refresh(true);
        RecyclerView list = orders.findViewById(R.id.recycle_dine_in_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, none.getVisibility());

        Reservation noStore = new Reservation();
        noStore.setStatus("CONFIRMED");
        Reservation withStore = new Reservation();
        withStore.setStatus("CONFIRMED");
        withStore.setStore(StoreStorage.getAllStores(orders).get(0));
        // The same view holder is bound twice, first for a reservation without a store and then
        // for one with a store, so the call icon must not keep a state left by the first bind.
        RecyclerView.Adapter rows = new ReservationsAdapter(orders, Arrays.asList(noStore, withStore), user, null, null);
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 0);
        rows.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_dine_in_list_item_call).getVisibility());
    }

    @Test
    public void reschedule() throws Exception {
        book("101", at(14, 0), 4);
        MainActivity main = openSlots().main;
        OrdersActivity orders = openList(main);
        // The selected store is set to a different one before Reschedule, and the confirmation
        // below must still name the reservation's store.
        CatalogueSingleton.getCatalogueSingleton().setSelectedStore(StoreStorage.getAllStores(main).get(2)); // Airport Express
        row(orders, "Confirmed").findViewById(R.id.txt_dine_list_item_reshed).performClick();
        Intent back = shadowOf(orders).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Reschedule starts MainActivity; Robolectric does not route that intent on its own, so
        // the test delivers it to the existing MainActivity.
        new Instrumentation().callActivityOnNewIntent(main, back); // CLEAR_TOP: the MainActivity below comes back
        pickTomorrow(main);
        // Rescheduling hides the persons picker; the confirmation keeps the booked 4.
        assertEquals(View.GONE, main.findViewById(R.id.ll_dinein_persons).getVisibility());
        tap(main.findViewById(R.id.rv_book_app), "4:00PM");
        main.findViewById(R.id.btn_bottom).performClick();
        idle();
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_dine_in_conformation_reservation_people_count)).getText());
        assertEquals("Central Kitchen", Screens.text(main, R.id.tv_dine_in_conformation_store_name));
        // The confirmation shows local time as dd/MM/yyyy @ HH:mm, e.g. tomorrow at 16:00.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy @ HH:mm").format(at(16, 0)),
                Screens.text(main, R.id.tv_dine_in_conformation_reservation_people_date_time_value));
        main.findViewById(R.id.btn_tv_dine_in_conformation).performClick();
        waitFor(() -> "rescheduled Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        // Moving 4 seats from 14:00 to 16:00 puts 14:00 back to 40 and leaves 16:00 at 36.
        assertEquals(40, freeSeats("101", at(14, 0)));
        assertEquals(36, freeSeats("101", at(16, 0)));
    }

    @Test
    public void slotsFollowTheReservationTimingsAndCapacity() throws Exception {
        // The answer is a JSON object whose keys are slot start times as epoch-ms strings, in time
        // order, and whose values are free seats.
        JsonNode slots = FoodServer.MAPPER.readTree(http("GET", "/api/reservation/slots/103?date=" + tomorrow(), null));
        assertEquals(8, slots.size()); // 19:00 to 22:30 every 30 minutes; a 45-minute sitting ends by 23:30
        assertEquals(String.valueOf(at(19, 0)), slots.getFieldNames().next());
        assertEquals(20, slots.get(String.valueOf(at(22, 30))).asInt());
        // A store with no slots for the date answers an empty object; a date that is not
        // yyyy-MM-dd gets a non-200 status, which http turns into null.
        assertEquals("{}", http("GET", "/api/reservation/slots/102?date=" + tomorrow(), null));
        assertEquals(null, http("GET", "/api/reservation/slots/103?date=tomorrow", null));
    }

    @Test
    public void seatsAreHeldOverTheSittingAndFreedOnCancel() throws Exception {
        // A 45-minute sitting at 19:00 overlaps the 19:30 slot (20 - 3 = 17) but not 20:00, which
        // stays at 20.
        String id = book("103", at(19, 0), 3).get("reservationId").asText();
        assertEquals(17, freeSeats("103", at(19, 30)));
        assertEquals(20, freeSeats("103", at(20, 0)));
        // 18 exceeds the 17 free seats; 19:10 is not on the half-hour grid; the server refuses
        // both.
        assertEquals("more than the free seats", null, book("103", at(19, 30), 18));
        assertEquals("not a slot", null, book("103", at(19, 10), 1));
        // After the move to 19:30, the sitting 19:30–20:15 overlaps the 19:00 and 20:00 slots, so
        // both read 17, and the move itself passed although 19:30 had only 17 free besides the
        // booking's own 3.
        assertTrue(http("POST", "/api/reservation/" + id + "/reschedule", "{\"time\":" + at(19, 30) + "}") != null);
        assertEquals("its own seats do not count", 17, freeSeats("103", at(19, 0)));
        assertEquals(17, freeSeats("103", at(20, 0)));
        // vendor=false cancels as the customer; a second cancel of the same id is refused.
        assertTrue(http("POST", "/api/reservation/" + id + "/cancel?vendor=false", "") != null);
        assertEquals(20, freeSeats("103", at(19, 30)));
        assertEquals("cancelled already", null, http("POST", "/api/reservation/" + id + "/cancel?vendor=false", ""));
    }

    /** From the launch: RESERVATION at Central Kitchen → DineInSlots, tomorrow's slots. */
    private static Screens openSlots() throws Exception {
        Screens screens = Screens.launch();
        screens.choose("Central Kitchen", "Table Reservation", null, false);
        pickTomorrow(screens.main);
        return screens;
    }

    private static void pickTomorrow(MainActivity main) throws Exception {
        // Waits until the slots fragment fills the frame and no progress dialog shows, so the date
        // strip exists and the first load has ended before the click.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame) instanceof DineInSlots && !loading());
        ((ViewGroup) main.findViewById(R.id.recycle_new_dine_in_dates)).getChildAt(1).performClick();
        waitFor(() -> !loading());
    }

    /** The reservation list as the app opens it after a booking. */
    private static OrdersActivity openList(MainActivity main) throws Exception {
        OrdersActivity.startReservationList(main);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Two rows are expected: a test's booking plus the Completed reservation already held by
        // U100.
        waitFor(() -> ((RecyclerView) orders.findViewById(R.id.recycle_dine_in_list)).getAdapter().getItemCount() == 2);
        return orders;
    }

    private static boolean loading() {
        // Runs pending main-looper work first so a dialog shown or dismissed by it counts; only
        // the latest dialog is checked.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The row of the reservation list whose status reads so. */
    private static View row(OrdersActivity orders, String status) {
        ViewGroup list = orders.findViewById(R.id.recycle_dine_in_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares the status text exactly and searches only the children currently laid out.
            if (status.equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_dine_list_item_status)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + status + " reservation");
    }

    /** Tomorrow at that time of day, in epoch ms. */
    private static long at(int hour, int minute) {
        // Uses the default time zone; adds a day, then sets the clock, e.g. at(14, 30) is tomorrow
        // 14:30:00.000 local.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // Zeroing seconds and milliseconds makes the value match a slot key exactly.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static String tomorrow() {
        // Only the date part of at(0, 0) is formatted, as the slots endpoint expects.
        return new SimpleDateFormat("yyyy-MM-dd").format(at(0, 0));
    }

    private static JsonNode book(String storeId, long time, int seats) throws Exception {
        // Always posts for U100 with status CONFIRMED; a refusal comes back as null instead of
        // parsed JSON.
        String answer = http("POST", "/api/reservation", "{\"userProfile\":{\"userAccountId\":\"U100\"},\"store\":{\"storeId\":\"" + storeId
                + "\"},\"noOfSeats\":" + seats + ",\"time\":" + time + ",\"status\":\"CONFIRMED\"}");
        return answer == null ? null : FoodServer.MAPPER.readTree(answer);
    }

    private static int freeSeats(String storeId, long time) throws Exception {
        // The date is taken from the time itself; the time must be an exact slot, since get
        // returns null for a missing key and asInt then throws.
        String slots = http("GET", "/api/reservation/slots/" + storeId + "?date=" + new SimpleDateFormat("yyyy-MM-dd").format(time), null);
        return FoodServer.MAPPER.readTree(slots).get(String.valueOf(time)).asInt();
    }

    /** The answer's body, or null when the server refuses. */
    private static String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(FoodServer.BASE + path).openConnection();
        connection.setRequestMethod(method);
        // Only requests with a body open the output stream; GET passes null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 returns null without reading the error body.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }
}
