package com.briravan.foodcart;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the screens that have a back toolbar (R.id.tool_bar) in their layout instead of the
 * drawer. The toolbar is bound as the action bar as soon as the layout is set, so subclasses can
 * set it up right after setContentView.
 */
public class BackNavigation extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts set here are expected to hold R.id.tool_bar. Subclasses use toolbar right after
        // setContentView without a null check.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The toolbar carries its own title and back arrow views.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
}
