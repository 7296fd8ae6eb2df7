// Stand-in for the support library's v4 FragmentStatePagerAdapter, not the real library:
// like FragmentPagerAdapter, but pages that leave the pager are removed and made anew by getItem.
package android.support.v4.app;

import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            mFragments.put(position, fragment);
            transaction().add(container.getId(), fragment, null);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        // No page state is saved, unlike the real class, which restores it when the page returns.
        transaction().remove((Fragment) object);
    }
}
