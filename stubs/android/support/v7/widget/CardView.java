// Stand-in for the support library's v7 CardView, not the real library: a FrameLayout with a background colour and elevation.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardBackgroundColor(int color) {
        // Square corners here; CardView keeps its rounded card.
        setBackgroundColor(color);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
