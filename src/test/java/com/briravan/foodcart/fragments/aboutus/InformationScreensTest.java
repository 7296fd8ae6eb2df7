/*
 * Opens each information screen from MainActivity's navigation drawer and checks what it shows
 * against the reset test server's data. launch runs the splash screen until it starts the next
 * activity, selects the first stored store and builds MainActivity from the splash's intent. open
 * clicks a drawer item by its label, checks which screen the resulting intent targets and builds
 * that screen. waitFor idles the main looper until asynchronous loads land. The last test calls
 * OfferPromoEventConnections directly to check the server's paging and store filter.
 */
package com.briravan.foodcart.fragments.aboutus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briravan.foodcart.AboutActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.PolicyActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.TermsAndConditions;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.connections.OfferPromoEventConnections;
import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.storage.UserStorage;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.FoodServer;

/** The drawer's information items, from the launch with the first store (Central Kitchen) picked. */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    private MainActivity main;

    @Before
    public void launch() throws Exception {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // Each test starts with no stored user, whatever an earlier test saved.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen only after its own loading, so the test waits for that
        // intent to appear.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Set before MainActivity is built, so its screens read Central Kitchen as the selected
        // store.
        CatalogueSingleton.getCatalogueSingleton().setSelectedStore(StoreStorage.getAllStores(splash).get(0));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Taken off the queue so that later getNextStartedActivity calls return the intents the
        // tests themselves fire.
        shadowOf(main).getNextStartedActivity(); // the store list that a first start opens
    }

    @Test
    public void knowUsShowsTheStoreAndCallsANumber() throws Exception {
        AboutActivity about = open("Know us more", AboutActivity.class);
        assertEquals("Know Us", text(about, R.id.tv_title));
        assertEquals("1.0", text(about, R.id.version_no));
        WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.ll_web_view)).getChildAt(0);
        assertTrue(shown(page).contains("<p><b>FoodCart</b> cooks every order fresh in our three kitchens.</p>"));
        assertEquals("+91 80 4000 1011", text(about, R.id.tv_knows_us_phone_no_2));
        assertEquals(View.GONE, about.findViewById(R.id.ll_knowsus_phone_number_three).getVisibility());

        // CALL_PHONE is granted first; with it, the tap starts an ACTION_CALL intent whose tel:
        // URI keeps the number's spaces.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.ll_knowsus_phone_number_two).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 80 4000 1011", call.getDataString());
    }

    @Test
    public void eventsShowTheFirstPageOfFive() throws Exception {
        AboutActivity about = open("Events", AboutActivity.class);
        RecyclerView list = about.findViewById(R.id.events_recycle);
        waitFor(() -> list.getChildCount() > 0);
        // Rows arrive after an asynchronous load; the first page holds five rows although the
        // server has seven events.
        assertEquals(5, list.getChildCount());
        assertEquals("Live music - Friday 8 pm", ((TextView) list.getChildAt(0).findViewById(R.id.tv_event_time)).getText().toString());
    }

    @Test
    public void offersListOnlyThoseOfTheSelectedStore() throws Exception {
        AboutActivity about = open("Offers", AboutActivity.class);
        RecyclerView list = about.findViewById(R.id.offer_recycle);
        waitFor(() -> list.getChildCount() > 0);
        // Of the four offers the server holds, two belong to Central Kitchen, and they are listed
        // in the server's order.
        assertEquals(2, list.getChildCount());
        assertEquals("WELCOME10", ((TextView) list.getChildAt(0).findViewById(R.id.tv_offer_code)).getText().toString());
        assertEquals("LUNCH50", ((TextView) list.getChildAt(1).findViewById(R.id.tv_offer_code)).getText().toString());
    }

    /** Offers and events that failed to load while offline are not kept as none: the next visit loads them. */
    @Test
    public void offersAndEventsLoadAfterAFailedFetch() throws Exception {
        // Null marks both lists as not loaded, so the screens fetch instead of showing a cached
        // list.
        CatalogueSingleton.getCatalogueSingleton().setOffers(null);
        CatalogueSingleton.getCatalogueSingleton().setEvents(null);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network stands for being offline; the original network info is kept so it
        // can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AboutActivity offers = open("Offers", AboutActivity.class);
        AboutActivity events = open("Events", AboutActivity.class);
        // Both progress bars turning INVISIBLE shows that each failed fetch has finished.
        waitFor(() -> offers.findViewById(R.id.offer_progress_bar).getVisibility() == View.INVISIBLE
                && events.findViewById(R.id.pb_loading_indicator).getVisibility() == View.INVISIBLE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Fresh screens opened after the network is restored must fetch again and show all two
        // offers and five events; waitFor fails the test if they stay empty.
        RecyclerView offerList = open("Offers", AboutActivity.class).findViewById(R.id.offer_recycle);
        RecyclerView eventList = open("Events", AboutActivity.class).findViewById(R.id.events_recycle);
        waitFor(() -> offerList.getChildCount() == 2 && eventList.getChildCount() == 5);
    }

    @Test
    public void policyAndTermsOpenTheirPages() throws Exception {
        PolicyActivity policy = open("Legal", PolicyActivity.class);
        // The page is the WebView that the screen adds as the first child of ll_web_view.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(R.id.ll_web_view)).getChildAt(0);
        assertTrue(shown(page).contains("Prices include packing"));
        TextView link = policy.findViewById(R.id.policy_link1);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        assertEquals(FoodServer.BASE + "/pages/privacy", shadowOf(policy).getNextStartedActivity().getDataString());

        // The terms screen is started through its static starter; its intent is taken from
        // MainActivity and the screen is built by hand.
        TermsAndConditions.startTermsActivity(main);
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Terms & Conditions", text(terms, R.id.tv_title));
        assertEquals("FoodCart Policy", text(terms, R.id.terms_link3));
        assertTrue(shown((WebView) ((ViewGroup) terms.findViewById(R.id.ll_web_view)).getChildAt(0)).contains("Prices include packing"));
    }

    @Test
    public void shareSendsTheConfigMessageAndLink() {
        clickDrawer("Share");
        // Share starts a chooser; the send intent sits inside it as EXTRA_INTENT, with the message
        // and the link joined by a newline.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Order fresh food from FoodCart:\n" + FoodServer.BASE + "/pages/app",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Events page from 1 and a size of 0 means all; offers and promos keep to the store, none is all. */
    @Test
    public void serverPagesAndKeepsToTheStore() {
        // Seven events at five per page leave two on page 2.
        List<Event> secondPage = OfferPromoEventConnections.getAllEvents(main, 2, 5);
        assertEquals(2, secondPage.size());
        assertEquals("Wine and cheese - Thursday 6 pm", secondPage.get(0).getEventId());
        // Size 0 with page 1 returns all seven events.
        assertEquals(7, OfferPromoEventConnections.getAllEvents(main, 1, 0).size());

        Store lakeside = StoreStorage.getAllStores(main).get(1);
        // Zero page and size return every promo for Lakeside; the second one is tied to Lakeside
        // Cafe.
        List<Promo> promos = OfferPromoEventConnections.getAllPromos(main, lakeside, 0, 0);
        assertEquals(2, promos.size());
        assertEquals("Lakeside Cafe", promos.get(1).getStores().get(0).getName());
        // A null store applies no store filter, so all four offers come back.
        assertEquals(4, OfferPromoEventConnections.getAllOffers(main, null, 0, 0).size());
        // A store id the server does not know makes the offers call return null rather than an
        // empty list.
        lakeside.setStoreId("999");
        assertNull(OfferPromoEventConnections.getAllOffers(main, lakeside, 0, 0));
    }

    private void clickDrawer(String label) {
        // Items are matched by equals on the adapter's item, so the label must equal the drawer's
        // string exactly; a missing label fails the test.
        ListView drawer = main.findViewById(R.id.lv_navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) {
                shadowOf(drawer).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    private <T extends Activity> T open(String label, Class<T> screen) {
        clickDrawer(label);
        // Taking the intent removes it from the queue; the component check catches a drawer item
        // that opens a different screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The page a WebView shows: loadData's data is a URL, cut at '#' and decoded at '%'. */
    private static String shown(WebView page) {
        ShadowWebView.LoadData asUrl = shadowOf(page).getLastLoadData();
        // Robolectric records loadData and loadDataWithBaseURL separately, and a screen may use
        // either; the base-URL form keeps the HTML as it was given.
        return asUrl != null ? Uri.decode(asUrl.data.split("#")[0]) : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to ten seconds, running queued main-thread work and sleeping 50 ms between
     * checks, then asserts the condition so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
