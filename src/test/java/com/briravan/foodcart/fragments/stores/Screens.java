package com.briravan.foodcart.fragments.stores;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.fragments.catelog.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Drives the app as its host does: the launcher (splash) opens MainActivity, which asks
 * RequirementsActivity for a store and order type; the result goes back to MainActivity.
 */
public class Screens {

    public MainActivity main;
    public RequirementsActivity requirements;
    /**
     * The intent is kept so the result is handed back against the same request.
     */
    private Intent request;

    /** Splash → MainActivity → the store screens it asks for (none when a default is kept). */
    public static Screens launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Screens screens = new Screens();
        screens.main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        screens.next();
        return screens;
    }

    /** Opens the store screens that MainActivity asked for; hands back their result once they finish. */
    public void next() {
        // Idling first lets MainActivity issue its request for the store screens.
        idle();
        request = shadowOf(main).getNextStartedActivity();
        // Null when MainActivity started nothing.
        requirements = request == null ? null : Robolectric.buildActivity(RequirementsActivity.class, request).setup().get();
        // Store screens that end at once, because a store is kept, are handed back right away.
        if (requirements != null && requirements.isFinishing()) {
            done();
        }
    }

    /** Taps the store, the order type (and the locality), ticks make-default when asked, and taps Done. */
    public void choose(String store, String type, String locality, boolean makeDefault) throws Exception {
        if (store != null) {
            tap(requirements.findViewById(R.id.rv_stores_list), store);
        }
        tap(requirements.findViewById(R.id.rv_order_types), type);
        if (locality != null) {
            // The locality is picked from a dialog list that the order type opens.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), locality);
        }
        if (makeDefault) {
            requirements.findViewById(R.id.cb_make_default).performClick();
        }
        requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        done();
    }

    /** Hands the finished store screens' result to MainActivity. */
    public void done() {
        // Validation toasts keep the screens open, and then no result is passed on.
        if (requirements.isFinishing()) {
            shadowOf(main).receiveResult(request, shadowOf(requirements).getResultCode(), shadowOf(requirements).getResultIntent());
        }
        idle();
    }

    /** Back on the store screens. */
    public void back() {
        requirements.onBackPressed();
        idle();
    }

    /** Waits for the catalogue home with its categories. */
    public MainFragment home() throws Exception {
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment
                && ((ViewGroup) main.findViewById(R.id.rv_catalogue_list)).getChildCount() > 0);
        return (MainFragment) main.getFragmentManager().findFragmentById(R.id.frame);
    }

    /** Clicks the nearest clickable view around the text shown under root. */
    public static void tap(View root, String text) {
        idle();
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        // Walks up to the nearest view with a click listener, so the text must sit inside
        // something clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The shown text view under root whose text is that, or null. */
    public static TextView find(View root, String text) {
        // Only shown views with the exact full text match, so gone or hidden copies are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The search is depth-first, and the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait gets a 20 second budget before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The main looper is drained between checks, and the pause gives replies handled off
            // the main thread time to arrive.
            Thread.sleep(50);
        }
    }
}
