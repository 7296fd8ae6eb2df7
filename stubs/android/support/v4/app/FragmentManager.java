// Stand-in for the support library's v4 FragmentManager, not the real library:
// it hands on to a framework android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(mFragmentManager.findFragmentByTag(FragmentTransaction.tag(tag)));
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mFragmentManager.beginTransaction());
    }
}
