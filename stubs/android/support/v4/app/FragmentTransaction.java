// Stand-in for the support library's v4 FragmentTransaction, not the real library:
// it hands on to a framework android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mTransaction.add(fragment.mHost, tag(tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment.mHost, tag(tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mTransaction.remove(fragment.mHost);
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mTransaction.attach(fragment.mHost);
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mTransaction.detach(fragment.mHost);
        return this;
    }

    /** Support tags kept apart from the activity's own fragments' tags, as two managers keep them. */
    static String tag(String tag) {
        return tag == null ? null : "support:" + tag;
    }

    public int commitAllowingStateLoss() {
        return mTransaction.commitAllowingStateLoss();
    }
}
