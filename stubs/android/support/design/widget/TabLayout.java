// Stand-in for the support library's design TabLayout, not the real library: a row of tabs of equal width
// (GRAVITY_FILL) that, once set up with a ViewPager, shows its page titles and follows its current page.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public static final int GRAVITY_FILL = 0;

    private final List<Tab> mTabs = new ArrayList<>();
    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            markSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Only GRAVITY_FILL is called for, which is how the tabs are always laid out here. */
    public void setTabGravity(int gravity) {
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        mTabs.clear();
        // Unlike the library, this stub does not remove its listener from a ViewPager set up
        // earlier.
        if (mViewPager != viewPager && viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter != null) {
            // Tabs are built once from the adapter's count; the library also rebuilds them when
            // the adapter's data changes, which this stub does not.
            for (int i = 0; i < adapter.getCount(); i++) {
                Tab tab = new Tab(this, i);
                tab.mTitle.setText(adapter.getPageTitle(i));
                mTabs.add(tab);
                addView(tab.mView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            markSelected(viewPager.getCurrentItem());
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    private void markSelected(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).mView.setSelected(i == position);
        }
    }

    public static final class Tab {
        private final TabLayout mParent;
        private final int mPosition;
        final FrameLayout mView;
        final TextView mTitle;

        Tab(TabLayout parent, int position) {
            mParent = parent;
            mPosition = position;
            mView = new FrameLayout(parent.getContext());
            mTitle = new TextView(parent.getContext());
            mTitle.setGravity(Gravity.CENTER);
            mView.addView(mTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setCustomView(View view) {
            mView.removeAllViews();
            mView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            view.setSelected(mView.isSelected());
            return this;
        }

        public void select() {
            mParent.markSelected(mPosition);
            if (mParent.mViewPager != null) {
                mParent.mViewPager.setCurrentItem(mPosition, true);
            }
        }
    }
}
