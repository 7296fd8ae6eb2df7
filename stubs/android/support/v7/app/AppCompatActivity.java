// Stand-in for the support library's v7 AppCompatActivity, not the real library:
// a FragmentActivity whose support action bar is the framework one, set from a Toolbar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the framework ActionBar; the real method returns the support one.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
