// Stand-in for the support library's v4 DrawerLayout, not the real library: children whose layout_gravity is
// start or end are drawers, shown over the content while open and hidden while closed (no dragging).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int side = sideOf(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && sideOf(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            // Closed drawers are GONE here, where the real layout makes them INVISIBLE.
            child.setVisibility(View.GONE);
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** Locking closed closes the drawers; otherwise the lock binds only the user's drag, which this stand-in lacks. */
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }
}
