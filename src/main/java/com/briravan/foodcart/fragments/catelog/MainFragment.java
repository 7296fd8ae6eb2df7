/*
 * Home catalogue screen for the selected store, with a promo banner pager above a product list.
 * onActivityCreated decides from the order type whether banners show, then loads promos and store
 * products into CatalogueSingleton through background tasks only when they are not already cached.
 * startDisplayingProducts picks a list adapter according to the configured catalog layout. That
 * adapter is kept and reused unless reloadProductsDisplay asks for a rebuild. onDestroy stops the
 * banner's swipe timer.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.CatalogueAdapter;
import com.briravan.foodcart.adapters.CategoryAdapter;
import com.briravan.foodcart.adapters.CollapsibleCatalogueAdapter;
import com.briravan.foodcart.adapters.ImageBasedCategoryAdapter;
import com.briravan.foodcart.adapters.SlidingImageAdapter;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.GetProductsByStore;
import com.briravan.foodcart.asynctasks.PromoTask;
import com.briravan.foodcart.constants.CatalogLayout;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.fragments.util.HomeFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;
import java.util.Set;

public class MainFragment extends HomeFragment {

    private static final String TAG = "MAIN_FRAGMENT";
    private RecyclerView rv_catalogue_list;

    private ProgressBar progressBar;
    private ViewPager intro_images;
    private LinearLayout pager_indicator;
    private SlidingImageAdapter bannerAdapter;

    /**
     * Table number copied from the cart; assigned only in the dine-in branch of onActivityCreated.
     */
    String steward_table_no;


    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        fragmentView = inflater.inflate(R.layout.new_home_screen, null);

        LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);
        // The inflated layout is passed to HomeFragment as the container, and whatever
        // HomeFragment returns becomes this fragment's view.
        return super.onCreateView(inflater, (ViewGroup) fragmentView, savedInstanceState);
    }

    /**
     * Reused across startDisplayingProducts calls; replaced only when it is still null or when a
     * refresh is requested.
     */
    private RecyclerView.Adapter adapter;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();


        super.onActivityCreated(savedInstanceState);
        activity.showNavigationItemsDineIN();

        rv_catalogue_list = (RecyclerView) fragmentView.findViewById(R.id.rv_catalogue_list);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_main_progress_bar);
        intro_images = (ViewPager) fragmentView.findViewById(R.id.pager_introduction);
        pager_indicator = (LinearLayout) fragmentView.findViewById(R.id.viewPagerCountDots);

        // Promos default to shown. Dine-in turns them off and hides the pager and dots, while POS
        // keeps them on.
        boolean showPromos = true;
        if(activity.getSelectedOrderType().equals(OrderType.DINEIN)){
            steward_table_no = CartSingleton.getCartSingleton(activity).getTableNo();
            intro_images.setVisibility(View.GONE);
            pager_indicator.setVisibility(View.GONE);
            fragmentView.setPadding(0, 0, 0, 0);
            showPromos = false;
        }

        if(activity.getSelectedOrderType().equals(OrderType.POS)){
            fragmentView.setPadding(0, 0, 0, 0);

            // post defers the focus request until the queued UI work has run, when the pager is
            // laid out and able to take focus.
            intro_images.post(new Runnable() {
                @Override
                public void run() {
                    intro_images.requestFocus(View.FOCUS_UP);
                }
            });
            showPromos = true;
        }

        final CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();

        if (showPromos) {
            List<Promo> promoList = catalogue.getPromos();

            if (promoList == null) {
                // The task's result is stored in the catalogue before the banner adapter is bound,
                // so the adapter reads the freshly set promos.
                new PromoTask(activity, activity.getSelectedStore()) {
                    @Override
                    protected void onPostExecute(List<Promo> promos) {
                        super.onPostExecute(promos);

                        // A failed call (null) stays unfetched, so the reload after the
                        // no-internet screen asks again.
                        catalogue.setPromos(promos);

                        // The banner adapter is created once per fragment and reused;
                        // setIndicatorNPager rebinds it to this view's pager and dot row.
                        if (bannerAdapter != null) {
                            bannerAdapter.setIndicatorNPager(intro_images, pager_indicator);
                        } else {
                            bannerAdapter = new SlidingImageAdapter(activity);
                            bannerAdapter.setIndicatorNPager(intro_images, pager_indicator);
                        }
                    }
                }.execute();
            } else {
                if (bannerAdapter != null) {
                    bannerAdapter.setIndicatorNPager(intro_images, pager_indicator);
                } else {
                    bannerAdapter = new SlidingImageAdapter(activity);
                    bannerAdapter.setIndicatorNPager(intro_images, pager_indicator);
                }
            }
        }

        // Products are fetched only while the catalogue is not marked loaded; the loaded flag is
        // set only after a non-null result, so a failed fetch is retried on the next visit.
        if (!catalogue.isLoaded()) {
            new GetProductsByStore(activity, activity.getSelectedStore().getStoreId()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Set<StoreProduct> storeProducts) {
                    super.onPostExecute(storeProducts);
                    progressBar.setVisibility(View.GONE);

                    // If the screen is no longer visible the result is dropped and the catalogue
                    // stays unloaded, so the next visit fetches again.
                    if (storeProducts != null && isVisible()) {
                        catalogue.setStoreProducts(storeProducts);
                        catalogue.setLoaded(true);
                        startDisplayingProducts(rv_catalogue_list, false);
                    }
                }
            }
                    .execute();
        } else {
            startDisplayingProducts(rv_catalogue_list, false);
        }

        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    /**
     * Entry point for callers after product data changes; passing true forces a new adapter built
     * from the current categories.
     */
    public void reloadProductsDisplay() {
        startDisplayingProducts(rv_catalogue_list, true);
    }

    /**
     * Builds the catalogue list from the activity's categories using one of four adapters chosen
     * by the configured layout. A layout value outside those four leaves the list unchanged. Each
     * branch installs a new vertical LinearLayoutManager on every call.
     */
    private void startDisplayingProducts(RecyclerView rv_catalogue_list,
                                         boolean isProductsDataRefreshed) {
        long startTime = LoggingWithTime.startTime();
        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();

        // Hidden on every path, including the cached one that never starts the fetch task.
        progressBar.setVisibility(View.GONE);
        // Called before getCategories, which supplies the data the adapter below is built from.
        activity.notifyCategoriesChanged();
        List<Category> categories = activity.getCategories();

        if (configUtil.getCatalogLayout().equals(CatalogLayout.DEFAULT_LAYOUT)) {
            if (adapter == null || isProductsDataRefreshed) {
                adapter = new CatalogueAdapter(activity, categories);
            }

            rv_catalogue_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_catalogue_list.setAdapter(adapter);
        } else if (configUtil.getCatalogLayout().equals(CatalogLayout.TEXT_BASED_CATEGORY_LAYOUT)) {
            if (adapter == null || isProductsDataRefreshed) {
                adapter = new CategoryAdapter(activity, categories);
            }

            rv_catalogue_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_catalogue_list.setAdapter(adapter);
        } else if (configUtil.getCatalogLayout().equals(CatalogLayout.COLLAPSIBLE_CATEGORY_LAYOUT)) {
            if (adapter == null || isProductsDataRefreshed) {
                adapter = new CollapsibleCatalogueAdapter(activity, categories);
            }

            rv_catalogue_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_catalogue_list.setAdapter(adapter);
        } else if (configUtil.getCatalogLayout().equals(CatalogLayout.IMAGE_BASED_CATEGORY_LAYOUT)) {
            if (adapter == null || isProductsDataRefreshed) {
                adapter = new ImageBasedCategoryAdapter(activity, categories);
            }

            // The main-category heading is shown only in the image-based layout.
            fragmentView.findViewById(R.id.tv_main_category).setVisibility(View.VISIBLE);
            // The list keeps its one decoration, so repeated calls with this layout do not stack
            // the top and bottom padding.
            if (rv_catalogue_list.getItemDecorationCount() == 0) {
                rv_catalogue_list.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Every row gets this padding above and below, so two neighbouring rows
                        // end up twice the dimension apart.
                        int padding = (int) (getResources().getDimension(R.dimen.five_padding));
                        outRect.bottom = padding;
                        outRect.top = padding;
                    }
                });
            }

            rv_catalogue_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_catalogue_list.setAdapter(adapter);
        }
        LoggingWithTime.getRunDurnation(TAG,"startDisplayingProducts",startTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the focus request each time the screen returns to the foreground, not only on
        // first creation.
        intro_images.post(new Runnable() {
            @Override
            public void run() {
                intro_images.requestFocus(View.FOCUS_UP);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's timer would otherwise keep running and hold this screen's pager.
        if (bannerAdapter != null) {
            bannerAdapter.cancelSwipeTimer();
        }
    }

    /**
     * Like the address screen's entry point, this reuses a tagged instance and skips visible ones.
     * It adds no animations and doesn't execute pending transactions, so the replacement happens
     * later on the main thread.
     */
    public static void createFragment(FragmentManager fragmentManager) {
        long start = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new MainFragment();
            }
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"createFragment",start);
    }
}
