/*
 * Supplies a ViewPager with promo banner images, keeping only promos tied to the catalogue's
 * selected store, or every promo when no store is selected. The constructor filters once.
 * setIndicatorNPager then binds the pager and a dot indicator, starts a timer that advances the
 * pager every five seconds, and calls notifyDataSetChanged. That call refilters, hides or shows
 * the pager, and rebuilds one dot per page. Page selection recolours the dots, and the timer runs
 * until cancelSwipeTimer is called.
 */
package com.briravan.foodcart.adapters;

import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlidingImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private MainActivity context;
    private List<Promo> promos;
    private ConfigUtil config = ConfigSingleton.getConfigSingleton().getConfigUtil();
    private static final String TAG = "SLIDING_IMG_ADAPTER";
    private ViewPager vp_view_pager_layout;
    private LinearLayout pager_indicator;
    private int dotsCount;
    private ImageView[] dots;
    /**
     * Index of the next page the timer will show. Only the timer advances it, so manual swipes
     * don't move it.
     */
    private int currentPage = 0;
    /**
     * Mirrors promos.size(), but is refreshed only in the constructor and in notifyDataSetChanged
     * once a pager is attached. getCount reports this value.
     */
    private int total_pages = 0;
    private static final long BANNER_DISPLAY_DURATION = 5000;
    private Timer swipeTimer;

    public SlidingImageAdapter(MainActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.promos = new ArrayList<>();
        filterPromos();
        total_pages = promos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return total_pages;
    }

    @Override
    public View instantiateItem(ViewGroup view, final int position) {
        long start = LoggingWithTime.startTime();
        // Inflated with attachToRoot false so it can be inserted at index 0 below. The returned
        // view doubles as the page key that isViewFromObject compares by equality.
        View imageLayout = inflater.inflate(R.layout.slidingimages, view, false);

        assert imageLayout != null;
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        view.addView(imageLayout, 0);

        // The URL is the config image path with the promo's own image path appended to it.
        Glide.with(context)
                .load(config.getImagePath() + promos.get(position).getImagePath())
                .crossFade()
                .centerCrop()
                .into(imageView);

        LoggingWithTime.getRunDurnation(TAG, "instantiateItem", start);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state, and pages are rebuilt from the
        // current promos instead.
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        long start = LoggingWithTime.startTime();
        // Before setIndicatorNPager the pager and indicator are null, so the list is not
        // refiltered and only the base notification runs.
        if (vp_view_pager_layout != null) {
            filterPromos();
            // With no promos the pager is hidden and has no pages.
            if (promos.size() == 0) {
                vp_view_pager_layout.setVisibility(View.GONE);
                total_pages = 0;
            } else {
                vp_view_pager_layout.setVisibility(View.VISIBLE);
                total_pages = promos.size();
                // This path runs only with at least one promo, which setUiPageViewController needs
                // for dots[0].
                setUiPageViewController(promos.size());
            }
        }
        super.notifyDataSetChanged();
        LoggingWithTime.getRunDurnation(TAG, "notifyDataSetChanged", start);
    }

    private void filterPromos() {
        long start = LoggingWithTime.startTime();
        List<Promo> allPromos = context.getCatalogue().getPromos();
        CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();
        // Refills the same list object in place, so instantiateItem always reads the latest filter
        // result.
        promos.clear();
        if (allPromos != null) {
            // With no catalogue or no selected store, every promo is shown. This early return also
            // skips the duration log.
            if (catalogue == null || catalogue.getSelectedStore() == null) {
                promos.addAll(allPromos);
                return;
            } else {
                // Keeps a promo when any of its stores has the selected store's id. For example,
                // with selected id S, a promo listing A and S is kept, while one listing only A,
                // or no stores, is dropped. j is reset after each promo so the next store list is
                // scanned from its start.
                for (int i = 0, j = 0; i < allPromos.size(); i++) {
                    List<Store> validStores = allPromos.get(i).getStores();
                    if (validStores != null && validStores.size() != 0) {
                        for (; j < validStores.size(); j++) {
                            if (validStores.get(j).getStoreId().equals(catalogue.getSelectedStore().getStoreId())) {
                                promos.add(allPromos.get(i));
                            }
                        }
                    }
                    j = 0;
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "filterPromos", start);
    }

    public void setIndicatorNPager(ViewPager viewPager, LinearLayout indicatorLayout) {
        long start = LoggingWithTime.startTime();
        this.vp_view_pager_layout = viewPager;
        this.pager_indicator = indicatorLayout;
        vp_view_pager_layout.setAdapter(this);
        vp_view_pager_layout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Bounded by dotsCount rather than the promo list, so it stays in step with the
                // dots from the last setUiPageViewController.
                for (int i = 0; i < dotsCount; i++) {
                    if (position != i) {
                        dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.non_selected_item_dot));
                    } else {
                        dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.selected_item_dot));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Guard keeps repeated calls from starting a second timer; cancelSwipeTimer stops it.
        if (swipeTimer == null) {
            // The Handler is created on the calling thread, so the timer's posts run there.
            // Calling from the UI thread keeps setCurrentItem on the main thread.
            final Handler handler = new Handler();

            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With three pages the timer shows 0, 1, 2, then finds currentPage at
                            // 3 and wraps to 0. The check also resets it when the page count
                            // shrinks.
                            if (currentPage >= total_pages) {
                                currentPage = 0;
                            }
                            if (total_pages != 0) {
                                vp_view_pager_layout.setCurrentItem(currentPage++, true);
                            }
                        }
                    });
                }
            }, 0, BANNER_DISPLAY_DURATION);
        }

        notifyDataSetChanged();

        LoggingWithTime.getRunDurnation(TAG, "setIndicatorNPager", start);
    }

    /**
     * Stops the auto-swipe timer for good; the owning screen calls it when it is destroyed.
     */
    public void cancelSwipeTimer() {
        if (swipeTimer != null) {
            // A cancelled Timer can't be rescheduled, and the field stays non-null, so a later
            // setIndicatorNPager on this adapter won't start a new one.
            swipeTimer.cancel();
        }
    }

    private void setUiPageViewController(int pagerCount) {
        long start = LoggingWithTime.startTime();
        // Clears dots from an earlier build so the indicator holds exactly pagerCount dots.
        if (pager_indicator.getChildCount() > 0) {
            pager_indicator.removeAllViews();
        }

        dotsCount = pagerCount;
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            // The theme-aware getDrawable overload exists only from Lollipop on; older releases
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.non_selected_item_dot, context.getTheme()));
            } else {
                dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.non_selected_item_dot));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        // Marks the first page's dot as selected. pagerCount must be at least 1, or this index
        // fails.
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.selected_item_dot));

        LoggingWithTime.getRunDurnation(TAG, "setUiPageViewController", start);
    }

}
