/*
 * Robolectric tests of the launch flow against the replacement server. Each test launches
 * SplashActivity or the catalogue screens and follows the screens they start, polling the shadows
 * while the main looper runs, since the app reaches its next screen only after background work.
 * Network loss is simulated by clearing the shadow ConnectivityManager's active network and later
 * putting the saved one back. Config changes are made by editing the stored config and reloading
 * the singleton.
 */
package com.briravan.foodcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.ConfigStorage;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.storage.UserStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.FoodServer;

/** Start: J1 launch and route by role (J4 its sign-in), J2 the no-internet screen, J3 the forced update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        FoodServer.ensureStarted();
        // ensureStarted comes before reset, and both run before every test. The stored user is
        // then cleared, so each launch begins with no one signed in.
        FoodServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserStorage.clearUserDetails(app);
    }

    @Test
    public void launchLoadsStoresAndRoutesByRole() throws Exception {
        // With no stored user the launch goes to MainActivity, and by then the version number and
        // the first store are in place.
        assertEquals(MainActivity.class.getName(), next(launch()).getComponent().getClassName());
        assertEquals("1.0", SplashActivity.version_no);
        assertEquals("Central Kitchen", StoreStorage.getAllStores(app).get(0).getName());

        User steward = new User();
        steward.setUserRole(UserRoles.STEWARD.name());
        UserStorage.putUser(app, steward);
        Intent home = next(launch());
        assertEquals(StewardActivity.class.getName(), home.getComponent().getClassName());
        // The steward screen must survive its own setup, not just be started.
        assertFalse(Robolectric.buildActivity(StewardActivity.class, home).setup().get().isFinishing());
    }

    @Test
    public void offlineShowsNoInternetUntilTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is saved first so it can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        Intent offline = next(splash);
        NoInternetConnection screen = Robolectric.buildActivity(NoInternetConnection.class, offline).setup().get();
        assertEquals("No Internet Connection !!!", ((TextView) screen.findViewById(R.id.tv_no_internet)).getText().toString());
        screen.findViewById(R.id.btn_try_again).performClick();
        // The device is still offline, so trying again keeps the screen open.
        assertFalse(screen.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.btn_try_again).performClick();
        assertTrue(screen.isFinishing());
        // The finished screen's result is handed back by hand, as the system would on return, and
        // only then does the splash move on.
        shadowOf(splash).receiveResult(offline, shadowOf(screen).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** After the no-internet screens that the catalogue opened, it shows its products and banner. */
    @Test
    public void catalogueLoadsWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Screens screens = Screens.launch();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screens.choose("Central Kitchen", "Pick Up", null, false);
        int[] offline = {0};
        // The counter rises only when a start is found, because && short-circuits. Each found
        // start is also taken off the queue, so the wait ends at the second no-internet start.
        waitFor(() -> shadowOf(screens.main).getNextStartedActivityForResult() != null && ++offline[0] == 2);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (int i = 0; i < 2; i++) {
            // Each of the two screens reports back with NO_INTERNET_CODE now that the network is
            // restored.
            shadowOf(screens.main).receiveResult(new Intent(app, NoInternetConnection.class), NoInternetConnection.NO_INTERNET_CODE, null);
        }
        Screens.idle();
        screens.home();
        // The pager's adapter reaching two pages is the sign that loading finished.
        waitFor(() -> ((ViewPager) screens.main.findViewById(R.id.pager_introduction)).getAdapter().getCount() == 2);
    }

    /** A password-less login type starts a new user at the mobile number; its skip goes on as a guest. */
    @Test
    public void passwordLessLoginStartsAtTheMobileNumber() throws Exception {
        // A first launch is needed so that a config is stored for the test to edit.
        next(launch());
        JSONObject config = ConfigStorage.getConfig(app);
        config.getJSONObject("loginconfig").put("login_type", "WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN");
        // Reloading the singleton makes the next launch read the edited login type.
        ConfigSingleton.getConfigSingleton().initConfigUtil(app, config);
        Intent start = next(launch());
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateStopsTheLaunch() throws Exception {
        next(launch());
        FoodServer.setForcedUpdate(true, "Version 2 is required");
        SplashActivity splash = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is required", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // OK starts a view of the app page but neither closes the dialog nor finishes the splash,
        // so the launch cannot go on.
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString().endsWith("/pages/app"));
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The next screen the activity starts, once its background work has started one. */
    private static Intent next(Activity activity) throws Exception {
        // peek leaves the start queued, so the following get returns the same intent and consumes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty seconds is the limit; past it the assertion fails with "timed out" instead of
        // looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each check is followed by a looper pass and a short sleep, so posted results and
            // other threads can move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
