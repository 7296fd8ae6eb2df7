/*
 * Robolectric tests that drive the app's background services against the in-process FoodServer: a
 * push message turned into a notification, a Firebase token stored locally and sent to the server,
 * location fixes broadcast by LocationService, and a steward's order push refreshing the
 * dashboard. Before each test the server is started if needed, reset, and the user kept by
 * UserStorage is cleared. Services are built with Robolectric.buildService and run with
 * startCommand, and the main looper is then idled so posted work and broadcasts finish before the
 * assertions. The fix, locationBroadcasts, table and post helpers keep the location and HTTP
 * plumbing out of the test bodies.
 */
package com.briravan.foodcart.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.FireBaseStorage;
import com.briravan.foodcart.storage.UserStorage;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.FoodServer;
import backend.UserApi;

/** J29 push messages and the device token; the location broadcast that starts TrackService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * The Robolectric application used by every test and helper; its shadow records granted
     * permissions, sent broadcasts and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // Clearing the stored user keeps a user saved by one test, such as the token test or the
        // steward login, from carrying into the next.
        UserStorage.clearUserDetails(app);
    }

    @Test
    public void pushMessagePostsNotificationWithPictureOpeningTheNamedScreen() {
        Intent message = new Intent().putExtra("title", "Order ready").putExtra("body", "Collect it at counter 2")
                .putExtra("icon", FoodServer.BASE + "/images/ready.png")
                .putExtra("click_action", OrdersActivity.class.getName());
        // startCommand hands the message intent to the service; its extras give the title, body,
        // an icon URL on FoodServer and a click_action naming the activity to open.
        Robolectric.buildService(MyFireBaseMessagingService.class, message).create().startCommand(0, 1);

        // getNotification(1) reads the notification posted under id 1, so the test depends on the
        // service posting with that id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Order ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collect it at counter 2", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
        // The content intent must open the class named in click_action.
        assertEquals(OrdersActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsSentToTheServerAndKept() throws Exception {
        User user = new User();
        user.setUserAccountId("U100");
        user.setFullName("Asha Rao");
        // An older token is stored first, so the assertions show it was replaced by the current
        // one.
        user.setFireBaseInstanceId("token-of-an-older-install");
        UserStorage.putUser(app, user);

        Robolectric.buildService(MyFireBaseInstanceIDService.class).create().startCommand(0, 1);
        // Queuing a no-op task on AsyncTask.SERIAL_EXECUTOR and polling until it is done waits out
        // any task queued before it, because that executor runs its tasks one at a time in order.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        while (!drained.isDone()) {
            Thread.sleep(50);
        }
        // Idling the main looper then runs whatever that background work posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, FireBaseStorage.getFireBase(app).getFireBaseInstanceId());
        assertEquals(UserStorage.getUUID(app), FireBaseStorage.getFireBase(app).getUUID());
        // Reading the user from the server checks that the token was sent over HTTP, not only
        // stored on the device.
        assertEquals(token, UserApi.byId("U100").get("fireBaseInstanceId").getTextValue());
    }

    @Test
    public void locationFixIsBroadcastAndStartsTrackService() {
        // Both location permissions are granted before the service starts, so its location
        // requests are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered with the shadow
        // LocationManager; idling the looper lets the resulting broadcast go out.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) relies on the location broadcast being the first broadcast recorded in this test.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(LocationService.LOCATION_BROADCAST_ACTION, broadcast.getAction());
        assertEquals(12.97, broadcast.getDoubleExtra(LocationService.LATITUDE, 0), 0);
        assertEquals(TrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locationServiceDropsACoarserFixAndStopsListeningWhenDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Two start commands make sure a second start does not register a second listener: with
        // two, the single GPS fix below would be broadcast twice and the count of 1 would fail.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        long now = System.currentTimeMillis();
        fix(LocationManager.GPS_PROVIDER, 10, now);
        // This network fix claims 900 m accuracy against the GPS fix's 10 m and comes a second
        // later; the service must drop it, so the count stays at 1.
        fix(LocationManager.NETWORK_PROVIDER, 900, now + 1000);
        assertEquals("the coarser fix is not broadcast", 1, locationBroadcasts());
        service.destroy();
        // After destroy, even a more accurate 5 m fix must not be broadcast, which shows the
        // listener was removed.
        fix(LocationManager.GPS_PROVIDER, 5, now + 2000);
        assertEquals("no listener is left", 1, locationBroadcasts());
    }

    /**
     * Builds a fix at the same coordinates with the given accuracy and time, feeds it to the
     * shadow LocationManager, and idles the main looper so any broadcast it causes is recorded
     * before returning.
     */
    private void fix(String provider, float accuracy, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long locationBroadcasts() {
        // Counts only broadcasts with LocationService's action, so other broadcasts the app sends
        // do not change the totals.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> LocationService.LOCATION_BROADCAST_ACTION.equals(intent.getAction())).count();
    }

    @Test
    public void orderMessageRefreshesTheStewardsTable() throws Exception {
        // An order for table T1 with two processing items is created on the server first; its id
        // is read from message.orderId in the JSON reply.
        String orderId = FoodServer.MAPPER.readTree(post("/api/steward/order/U200/?storeid=101&table=T1",
                "{\"products\":[{\"productId\":\"P104\",\"qty\":1,\"status\":\"PROCESSING\"},"
                        + "{\"productId\":\"P101\",\"qty\":1,\"status\":\"PROCESSING\"}]}")).path("message").path("orderId").asText();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Storing the logged-in steward before SplashActivity starts lets the splash screen move
        // on to StewardActivity.
        UserStorage.putUser(host, UserConnections.login(host, "9000000002", "+91", "steward1"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitFor polls until the splash screen has started its next activity, because that
        // happens only after its own background work.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        StewardActivity steward = Robolectric.buildActivity(StewardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // StewardActivity's first started activity is the requirements request; it is kept so the
        // result can be matched to it below.
        Intent request = shadowOf(steward).getNextStartedActivity();
        RequirementsActivity requirements = Robolectric.buildActivity(RequirementsActivity.class, request).setup().get();
        tap(requirements.findViewById(R.id.rv_stores_list), "Central Kitchen");
        tap(requirements.findViewById(R.id.rv_order_types), "Steward");
        requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        // receiveResult feeds the requirements screen's result code and intent back to
        // StewardActivity for that same request.
        shadowOf(steward).receiveResult(request, shadowOf(requirements).getResultCode(), shadowOf(requirements).getResultIntent());
        // The pending amount appears only once the dashboard has loaded table 1, so the test waits
        // for it before recording it.
        waitFor(() -> table(steward, R.id.tv_steward_pending_amount) != null);
        String amount = table(steward, R.id.tv_steward_pending_amount);

        // Another steward cancels an item; the server's push tells this device.
        post("/api/steward/productstatus/" + orderId + "?opid=" + orderId + "-2&storeid=101&userid=U200&tableid=T1&status=CANCELITEM", "");
        // The push carries only a title, the order id and the CANCELITEM status, so the change
        // checked next must come from the dashboard reading the table again.
        Robolectric.buildService(MyFireBaseMessagingService.class, new Intent().putExtra("title", "Table 1")
                .putExtra(StewardActivity.ORDER_ID, orderId).putExtra(StewardActivity.ORDER_STATUS, "CANCELITEM")).create().startCommand(0, 1);
        // Waiting for the amount to differ from the one recorded before the cancel shows the table
        // was refreshed.
        waitFor(() -> !amount.equals(table(steward, R.id.tv_steward_pending_amount)));
        assertEquals("the server's dine-in status", "NEW", table(steward, R.id.tv_steward_pending_order_status));
    }

    /** The text of the view of table 1's row on the dashboard. */
    private static String table(Activity steward, int id) {
        // find looks under the pending-tables list for a view matching "1"; the loop then climbs
        // its parents until one holds a view with the wanted id.
        View row = find(steward.findViewById(R.id.recycel_steward_pending_tables), "1");
        while (row != null && row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        // Null when table 1's row is not shown yet or has no such view, which lets waitFor keep
        // polling.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(FoodServer.BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the input stream sends the request and returns the reply as UTF-8 text;
        // HttpURLConnection throws an IOException here for an error status, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}
