// Stand-in for the support library's v4 FragmentActivity, not the real library:
// a framework Activity whose support FragmentManager hands on to the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            // Support fragments share the framework manager here; the real class keeps a manager
            // of its own.
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
