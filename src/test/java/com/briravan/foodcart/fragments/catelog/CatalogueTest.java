/*
 * Robolectric tests that drive the catalogue screens of MainActivity against the local backend
 * server. Before each test the server is reset, the user is cleared, and a store with pickup is
 * chosen through the Screens helper. Each test finds views by their shown text, climbs to the
 * enclosing row with row or within, and reads prices, availability and cart views. Add-on dialogs
 * are opened with openAddOns and confirmed with done, both working on the latest dialog. useLayout
 * only rewrites the config, so the home fragment is told to reload before a new layout is read,
 * and Screens.idle runs after clicks and reloads before views are checked.
 */
package com.briravan.foodcart.fragments.catelog;

import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.text;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.briravan.foodcart.FullImageDisplayActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.CatalogueAdapter;
import com.briravan.foodcart.adapters.CategoryAdapter;
import com.briravan.foodcart.adapters.RadioGroupAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.CatalogLayout;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.ProductAvailabilityTimings;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.ConfigStorage;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import backend.FoodServer;

/**
 * Catalogue at Central Kitchen: J11 browse by category in each layout, J12 search, J13 customise
 * with add-ons and the full picture; the add-on price and choice rules and product availability
 * by time and order type.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Rebuilt by setUp for every test; main is the activity that screens launched and is what all
     * lookups search.
     */
    private Screens screens;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started at most once, then reset, so each test begins from the server's
        // same data regardless of what an earlier test ordered or changed.
        FoodServer.ensureStarted();
        FoodServer.reset();
        // Clearing the stored user before launch keeps a signed-in user from an earlier test out
        // of this one.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        screens = Screens.launch();
        // Store and order type are chosen before the home screen opens, so every row looked up
        // later belongs to this store's pickup catalogue.
        screens.choose("Central Kitchen", "Pick Up", null, false);
        screens.home();
        main = screens.main;
    }

    @Test
    public void browseByCategoryInEveryLayout() throws Exception {
        // The banner reaching two pages is waited for before the list is read.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.pager_introduction)).getAdapter().getCount() == 2);
        View home = main.findViewById(R.id.rv_catalogue_list);
        for (String category : new String[]{"Pizzas", "Biryani", "Hot Drinks", "Cold Drinks", "Desserts"}) {
            assertTrue(category, find(home, category) != null);
        }
        // A parent category whose products all sit in sub-categories gets no heading of its own.
        assertNull("only its sub-categories hold products", find(home, "Beverages"));
        // Every layout except the tabbed one is checked the same way: open the Biryani products
        // and read two prices.
        for (CatalogLayout layout : CatalogLayout.values()) {
            if (layout == CatalogLayout.TABBED_CATEGORY_LAYOUT) {
                continue;
            }
            useLayout(layout);
            ((MainFragment) main.getFragmentManager().findFragmentById(R.id.frame)).reloadProductsDisplay();
            Screens.idle();
            home = main.findViewById(R.id.rv_catalogue_list);
            // In the default layout the products open from the Biryani section's "Show all" link;
            // in the others, tapping the category name opens them.
            tap(layout == CatalogLayout.DEFAULT_LAYOUT ? within(home, "Biryani", R.id.tv_home_show_all) : home, layout == CatalogLayout.DEFAULT_LAYOUT ? "Show all" : "Biryani");
            // The collapsible layout expands the category inside the home list, while the other
            // layouts open a separate product grid.
            View products = layout == CatalogLayout.COLLAPSIBLE_CATEGORY_LAYOUT ? home : main.findViewById(R.id.product_grid_view);
            assertEquals(layout.name(), "₹ 200.00", shown(row(products, "Veg Biryani"), R.id.tv_product_offer_price));
            // Chicken Biryani has portions, so its row shows the lowest price with "From", the
            // half portion at 180 rather than the full one.
            assertEquals("From ₹ 180.00", shown(row(products, "Chicken Biryani"), R.id.tv_product_offer_price));
            // Only layouts that opened a separate screen need back to return home; the collapsible
            // one never left it.
            if (layout != CatalogLayout.COLLAPSIBLE_CATEGORY_LAYOUT) {
                main.onBackPressed();
                Screens.idle();
            }
        }
    }

    /** Reloading the image-based layout keeps its row spacing; it does not grow with each reload. */
    @Test
    public void reloadKeepsTheImageLayoutSpacing() throws Exception {
        useLayout(CatalogLayout.IMAGE_BASED_CATEGORY_LAYOUT);
        MainFragment home = (MainFragment) main.getFragmentManager().findFragmentById(R.id.frame);
        ViewGroup list = main.findViewById(R.id.rv_catalogue_list);
        home.reloadProductsDisplay();
        Screens.idle();
        // Position of the second row after one reload; if spacing were added again on each reload,
        // the second reload would push this row lower.
        int second = list.getChildAt(1).getTop();
        home.reloadProductsDisplay();
        Screens.idle();
        assertEquals(second, list.getChildAt(1).getTop());
    }

    @Test
    public void anotherStoreShowsOnlyItsProducts() throws Exception {
        // Tapping the toolbar title reopens the store choice, which the next two calls step
        // through.
        main.findViewById(R.id.ll_toolbar_title).performClick();
        screens.next();
        screens.choose("Lakeside Cafe", "Pick Up", null, false);
        View home = screens.home().getView().findViewById(R.id.rv_catalogue_list);
        assertEquals("Lakeside Cafe", text(main, R.id.tv_store_location));
        // The nearest view around "Pizzas" that holds a product list is its section; that list has
        // exactly one product in this store.
        assertEquals(1, ((ViewGroup) within(home, "Pizzas", R.id.rv_products_list).findViewById(R.id.rv_products_list)).getChildCount());
        assertNull(find(home, "Farmhouse Pizza"));
        assertNull(find(home, "Biryani"));
    }

    @Test
    public void searchProducts() throws Exception {
        // One product's type is cleared so the search also runs over a product that has none.
        CatalogueSingleton.getCatalogueSingleton().getProduct("T1").setProductType(null);
        main.findViewById(R.id.ll_search_icon).performClick();
        Screens.idle();
        EditText search = main.findViewById(R.id.ed_search);
        // The query is upper case, yet both mixed-case biryani names match, so matching ignores
        // case.
        search.setText("BIRYANI");
        View results = main.findViewById(R.id.search_recycle);
        Screens.idle();
        assertEquals(2, ((ViewGroup) results).getChildCount());
        assertTrue(find(results, "Chicken Biryani") != null && find(results, "Veg Biryani") != null);
        assertEquals(View.GONE, main.findViewById(R.id.no_search_item).getVisibility());
        // With no match, the list empties and the "no items" view becomes visible.
        search.setText("sushi");
        Screens.idle();
        assertEquals(0, ((ViewGroup) results).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_search_item).getVisibility());
    }

    @Test
    public void customiseWithAddOns() throws Exception {
        // Plus on a product with add-ons opens its customise screen instead of adding it to the
        // cart straight away.
        row(main.findViewById(R.id.rv_catalogue_list), "Margherita Pizza").findViewById(R.id.iv_product_plus).performClick();
        Screens.idle();
        assertEquals("₹ 250.00", text(main, R.id.tv_product_item_price));
        main.findViewById(R.id.btn_add_to_cart).performClick();
        // Size is a required choice, so adding is refused with this toast and the cart stays
        // empty.
        assertEquals("Select 1 of Size", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getCart().getCartQty());

        choose("Size", "Large");
        // Large raises the price from 250 to 370; the two toppings then add 70 together, giving
        // 440.
        assertEquals("₹ 370.00", text(main, R.id.tv_product_item_price));
        choose("Extra Toppings", "Extra Cheese", "Olives");
        assertEquals("₹ 440.00", text(main, R.id.tv_product_item_price));
        main.findViewById(R.id.btn_add_to_cart).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bottom_cart).getVisibility());
        assertEquals("1", text(main, R.id.tv_cart_count));
        assertEquals("₹ 440.00", text(main, R.id.tv_sub_total));
    }

    @Test
    public void productPictureFullScreen() throws Exception {
        // The thumbnail is loaded asynchronously, so the test waits for its drawable before
        // clicking.
        ImageView thumbnail = row(main.findViewById(R.id.rv_catalogue_list), "Margherita Pizza").findViewById(R.id.iv_product_image);
        waitFor(() -> thumbnail.getDrawable() != null);
        // HttpURLConnection.getFollowRedirects is a process-wide static setting, so the image
        // check must leave it on for every later connection.
        assertTrue("the thumbnail's check leaves redirects on for other connections", HttpURLConnection.getFollowRedirects());
        thumbnail.performClick();
        // Robolectric records the started activity without running it, so the test builds
        // FullImageDisplayActivity from the captured intent itself.
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageDisplayActivity.class.getName(), full.getComponent().getClassName());
        FullImageDisplayActivity picture = Robolectric.buildActivity(FullImageDisplayActivity.class, full).setup().get();
        waitFor(() -> ((ImageView) picture.findViewById(R.id.iv_full_image)).getDrawable() != null);
        picture.findViewById(R.id.ll_back).performClick();
        assertTrue(picture.isFinishing());
    }

    @Test
    public void addOnPriceAndChoiceRules() throws Exception {
        row(main.findViewById(R.id.rv_catalogue_list), "Chicken Biryani").findViewById(R.id.iv_product_plus).performClick();
        Screens.idle();
        // Chicken Biryani opens on its half portion at 180, and Half shows among the add-on
        // categories.
        assertEquals("the default portion", "₹ 180.00", text(main, R.id.tv_product_item_price));
        assertTrue(find(main.findViewById(R.id.rv_addon_cat_list), "Half") != null);
        assertNull("Salan goes only with a full portion", find(openAddOns("Sides"), "Salan"));
        // Raita is tapped in the Sides dialog that openAddOns just left open; with half portion it
        // raises 180 to 200.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_addon_list), "Raita");
        done();
        assertEquals("₹ 200.00", text(main, R.id.tv_product_item_price));

        // Changing the portion clears add-ons chosen so far, with a toast, leaving the full
        // portion's 300.
        choose("Portion", "Full");
        assertEquals(main.getString(R.string.dialog_selection_clear_message), ShadowToast.getTextOfLatestToast());
        assertEquals("raita is cleared", "₹ 300.00", text(main, R.id.tv_product_item_price));
        tap(openAddOns("Sides"), "Raita");
        // A second side is refused with the maximum toast, since Sides allows at most one choice.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_addon_list), "Salan");
        assertEquals("at most one side", main.getString(R.string.selected_max_addons), ShadowToast.getTextOfLatestToast());
        done();
        assertEquals("₹ 335.00", text(main, R.id.tv_product_item_price));

        // The first add is refused and the cart stays empty; once the customise message is filled
        // in, the same button adds the item.
        main.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals(0, main.getCart().getCartQty());
        ((EditText) main.findViewById(R.id.et_customize_message)).setText("medium");
        main.findViewById(R.id.btn_add_to_cart).performClick();
        Screens.idle();
        assertEquals("₹ 335.00", text(main, R.id.tv_sub_total));
    }

    @Test
    public void customiseWithNoDefaultProperty() throws Exception {
        // Clearing the select flag on every add-on of this product leaves no portion chosen when
        // the customise screen opens.
        for (AddOn addOn : main.getCatalogue().getStoreProduct("P103").getProductAddons()) {
            addOn.setSelect(false);
        }
        row(main.findViewById(R.id.rv_catalogue_list), "Chicken Biryani").findViewById(R.id.iv_product_plus).performClick();
        Screens.idle();
        // Without a portion the Sides category is hidden; choosing Full prices the item at 300 and
        // brings Sides in.
        assertNull("sides wait for a portion", find(main.findViewById(R.id.rv_addon_cat_list), "Sides"));
        choose("Portion", "Full");
        assertEquals("₹ 300.00", text(main, R.id.tv_product_item_price));
        assertTrue(find(main.findViewById(R.id.rv_addon_cat_list), "Sides") != null);
    }

    @Test
    public void plusUpToTheMaximumQuantity() throws Exception {
        int max = main.getConfigurations().getMaxProductQuantity();
        View row = row(main.findViewById(R.id.rv_catalogue_list), "Veg Biryani");
        // The loop runs max + 1 times; with a maximum of 10, eleven taps leave 10 in the cart and
        // the last tap shows the toast.
        for (int i = 0; i <= max; i++) {
            row.findViewById(R.id.iv_product_plus).performClick();
            Screens.idle();
        }
        assertEquals(max, main.getCart().getProductQtyById("P104"));
        assertEquals(main.getString(R.string.cannot_add_to_cart), ShadowToast.getTextOfLatestToast());
        // The cart screen has no maximum; from one above it, minus steps back to it.
        main.getCart().increaseProductQty(main.getCart().getProductKeysForId("P104").iterator().next());
        Screens.idle();
        row.findViewById(R.id.iv_product_minus).performClick();
        Screens.idle();
        assertEquals(max, main.getCart().getProductQtyById("P104"));
    }

    /** The promos are gone when the home screen comes back (twice): the banner has no pages. */
    @Test
    public void bannerWithNoPromosLeft() throws Exception {
        waitFor(() -> ((ViewPager) main.findViewById(R.id.pager_introduction)).getAdapter().getCount() == 2);
        // Promos are emptied after the banner has shown two pages; two trips to "Show all" and
        // back must leave the banner with no pages.
        main.getCatalogue().setPromos(new ArrayList<>());
        for (int i = 0; i < 2; i++) {
            tap(within(main.findViewById(R.id.rv_catalogue_list), "Biryani", R.id.tv_home_show_all), "Show all");
            main.onBackPressed();
            Screens.idle();
        }
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager_introduction)).getAdapter().getCount());
    }

    /** A row bound again for another item, as a recycled row is, shows only that item. */
    @Test
    public void reboundRowsShowTheirOwnItem() throws Exception {
        ViewGroup parent = main.findViewById(R.id.rv_catalogue_list);
        // The two categories are Pizzas and Hot Drinks, in that order, shared by both adapters
        // below.
        List<Category> categories = Arrays.asList(main.getCatalogue().getCategory("C1"), main.getCatalogue().getCategory("C31"));
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new CatalogueAdapter(main, categories), new CategoryAdapter(main, categories))) {
            // Each adapter binds one holder to Hot Drinks and then to Pizzas; Pizzas' description
            // must be visible whatever the earlier bind left.
            assertEquals("Pizzas' description after Hot Drinks'", View.VISIBLE,
                    rebound(adapter, parent, 1, 0).findViewById(R.id.tv_cat_description).getVisibility());
        }
        List<AddOn> sizes = main.getCatalogue().getCategoriesAndToppings("P101").get("A1");
        RadioGroupAdapter radios = new RadioGroupAdapter(main, sizes, main.getCatalogue());
        // The first size is selected; a holder bound to it and then to the second size must not
        // keep the check.
        radios.setSelectedAddOn(sizes.get(0).getAddonProductId());
        assertFalse(((RadioButton) rebound(radios, parent, 0, 1).findViewById(R.id.radio_button)).isChecked());

        useLayout(CatalogLayout.IMAGE_BASED_CATEGORY_LAYOUT);
        ((MainFragment) main.getFragmentManager().findFragmentById(R.id.frame)).reloadProductsDisplay();
        RecyclerView tiles = main.findViewById(R.id.rv_catalogue_list);
        // Waits until the first tile has loaded an image, so the later null can only come from the
        // rebind.
        waitFor(() -> tiles.getChildCount() > 0 && ((ImageView) tiles.getChildAt(0).findViewById(R.id.iv_category_image)).getDrawable() != null);
        for (Category category : main.getCategories()) {
            // With every image path cleared, rebinding must remove the old picture instead of
            // keeping the previous drawable.
            category.setImagePath(null);
        }
        tiles.getAdapter().notifyDataSetChanged();
        Screens.idle();
        assertNull(((ImageView) tiles.getChildAt(0).findViewById(R.id.iv_category_image)).getDrawable());
    }

    @Test
    public void availabilityByTimeAndOrderType() throws Exception {
        View home = main.findViewById(R.id.rv_catalogue_list);
        // Expected texts use the same time utility the app uses, so dates are compared in the same
        // format and time zone.
        long today = TimeDateDistanceUtil.getCurrentMillis();
        long day = 24 * 3600 * 1000L;
        // Gulab Jamun's window runs from today to two days ahead, and Mango Kulfi's single day is
        // tomorrow; a product with no window hides the label.
        assertEquals("Available from " + TimeDateDistanceUtil.getDateAndMonthOfTime(today) + " to " + TimeDateDistanceUtil.getDateAndMonthOfTime(today + 2 * day),
                shown(row(home, "Gulab Jamun"), R.id.tv_availability));
        assertEquals("Available on " + TimeDateDistanceUtil.getDateAndMonthOfTime(today + day), shown(row(home, "Mango Kulfi"), R.id.tv_availability));
        assertEquals(View.GONE, row(home, "Masala Chai").findViewById(R.id.tv_availability).getVisibility());
        // A product whose availability has already ended is not listed at all.
        assertNull("its days are over", find(home, "Plum Cake"));
        assertTrue(find(home, "Veg Biryani") != null && find(home, "Lime Soda") != null);

        // Switching to dine-in goes through the order-type choice; the same home list then drops
        // products not offered for that order type.
        main.findViewById(R.id.rl_order_type).performClick();
        screens.next();
        screens.choose(null, "Dine In", null, false);
        Screens.idle();
        assertNull("not served at the table", find(home, "Veg Biryani"));
        assertNull(find(home, "Lime Soda"));
        assertTrue(find(home, "Chicken Biryani") != null && find(home, "Cold Coffee") != null);
    }

    /** The config's catalogue layout set to this one. */
    private void useLayout(CatalogLayout layout) throws Exception {
        // The stored config is edited and fed back to ConfigSingleton; nothing is reloaded here,
        // so callers then reload the home fragment.
        JSONObject config = ConfigStorage.getConfig(main);
        config.getJSONObject("layoutconfig").put("catalog_layout", layout.name());
        ConfigSingleton.getConfigSingleton().initConfigUtil(main, config);
    }

    /** A new row of the adapter bound to each position in turn; its view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View rebound(RecyclerView.Adapter adapter, ViewGroup parent, int... positions) {
        // One holder of view type 0 is bound to each position in turn, so whatever an earlier bind
        // set and the later bind does not reset shows in the returned view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    @Test
    public void relativeTimingsShiftOnceAndProductsMatchById() throws Exception {
        // Two products are parsed: one with a relative timing that starts on day 0 and ends on day
        // -1, and one with none.
        Set<StoreProduct> products = new JsonStringToJava().convert_products_json("[{\"relative\":true,"
                + "\"productView\":{\"productId\":\"Aa\"},\"productTimings\":[{\"startDay\":0,\"endDay\":-1}]},"
                + "{\"productView\":{\"productId\":\"BB\"}}]");
        // "Aa" and "BB" have the same Java String hashCode, so both surviving in the set shows
        // products are told apart by their ids, not by hash.
        assertEquals("ids of equal hash stay apart", 2, products.size());
        StoreProduct product = products.iterator().next();
        assertFalse(product.equals(null));
        // Reading the timing a second time must give the same start, so the relative shift happens
        // once and not on each read.
        long start = product.getProductTimings().get(0).getStartDay();
        ProductAvailabilityTimings again = product.getProductTimings().get(0);
        assertEquals(start, again.getStartDay());
        // An end day of -1 comes back as Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, again.getEndDay());
    }

    /** The list row showing the product. */
    private static View row(View list, String product) {
        // A product row is recognised by its plus button, which the climb in within stops at.
        return within(list, product, R.id.iv_product_plus);
    }

    /** The nearest view around the text that holds a view with that id. */
    private static View within(View list, String text, int id) {
        // The text must be found first; the climb then stops at the first ancestor holding the id,
        // so a row is the product's own row and not the whole list.
        View view = find(list, text);
        assertTrue("no " + text, view != null);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String shown(View row, int id) {
        // The view under the id is read as a TextView; its shown text is returned.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the add-on category's dialog; its list of add-ons. */
    private View openAddOns(String category) {
        // Tapping the category opens its dialog, and the add-on list is taken from the latest
        // dialog.
        tap(main.findViewById(R.id.rv_addon_cat_list), category);
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_addon_list);
    }

    /** Picks the add-ons in the category's dialog and confirms. */
    private void choose(String category, String... addOns) {
        // Add-ons are tapped in the given order, so order matters wherever a category limits how
        // many can be chosen.
        View list = openAddOns(category);
        for (String addOn : addOns) {
            tap(list, addOn);
        }
        done();
    }

    private static void done() {
        // Confirms the latest dialog and lets the screen update before the caller reads the price.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        Screens.idle();
    }
}
