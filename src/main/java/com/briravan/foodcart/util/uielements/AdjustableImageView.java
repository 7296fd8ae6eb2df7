/*
 * Sizes an ImageView so its height follows its measured width at the aspect ratio of the
 * image_holder drawable, which each constructor also sets as the view's background. Each
 * constructor loads that drawable first, so its size is ready before onMeasure uses it.
 */
package com.briravan.foodcart.util.uielements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.briravan.foodcart.R;

public class AdjustableImageView extends ImageView {
    /**
     * Kept only for its intrinsic width and height, which fix the aspect ratio used in onMeasure.
     */
    private final Drawable logo;

    public AdjustableImageView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Context.getDrawable is used from Lollipop on; older releases load the drawable
            // through Resources.
            logo = context.getDrawable(R.drawable.image_holder);
        } else {
            //noinspection deprecation
            logo = context.getResources().getDrawable(R.drawable.image_holder);
        }
        setBackgroundResource(R.drawable.image_holder);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logo = context.getDrawable(R.drawable.image_holder);
        } else {
            //noinspection deprecation
            logo = context.getResources().getDrawable(R.drawable.image_holder);
        }
        setBackgroundResource(R.drawable.image_holder);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logo = context.getDrawable(R.drawable.image_holder);
        } else {
            //noinspection deprecation
            logo = context.getResources().getDrawable(R.drawable.image_holder);
        }
        setBackgroundResource(R.drawable.image_holder);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // The multiplication runs before the integer division, so with width 300 and a 200x100
        // drawable the height is 300*100/200 = 150.
        int h = w * logo.getIntrinsicHeight() / logo.getIntrinsicWidth();
        // The height spec is never read.
        setMeasuredDimension(w, h);
    }
}
