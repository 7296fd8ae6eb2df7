// Stand-in for the support library's design Snackbar, not the real library: a bar with the text and an action
// button, laid over the bottom of the window's content for LENGTH_LONG.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_LONG = 0;
    private static final int LONG_DURATION_MS = 2750;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            mParent.removeView(mView);
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        mView = new LinearLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, 0, padding, 0);
        TextView message = new TextView(parent.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        mView.addView(message, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /** The bar goes into the window's content frame above view (or the root, if there is none). */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View parent = view;
        while (parent != null && parent.getId() != android.R.id.content) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return new Snackbar((ViewGroup) (parent != null ? parent : view.getRootView()), text);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        // The library hides the action when the text is empty or the listener is null; this stub
        // always adds the button.
        Button action = new Button(mView.getContext());
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDismiss.run();
            }
        });
        mView.addView(action);
        return this;
    }

    public void show() {
        mParent.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The duration given to make is ignored here, so even LENGTH_SHORT or LENGTH_INDEFINITE
        // bars close after 2750 ms, unlike the library.
        mView.postDelayed(mDismiss, LONG_DURATION_MS);
    }
}
