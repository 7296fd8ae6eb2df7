package com.briravan.foodcart.util.uielements;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that lays its items out in a grid with as many columns as fit its width.
 * The column width comes from android:columnWidth in the layout (96dp when not given).
 */
public class AutoFitGridView extends RecyclerView {

    private int columnWidth;
    private int spanCount = 1;

    public AutoFitGridView(Context context) {
        this(context, null);
    }

    public AutoFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        // The 96dp fallback is converted to pixels by density, giving for example 288 px at
        // density 3.
        columnWidth = array.getDimensionPixelSize(0, (int) (96 * context.getResources().getDisplayMetrics().density));
        array.recycle();
        setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Padding is removed so that the columns fit the content width.
        int width = View.MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        // An unbounded width gives no size to fit, so the columns stay as they are.
        if (View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.UNSPECIFIED && width > 0) {
            // At least one column is kept even when narrower than columnWidth. For example, 1080
            // px at 288 px gives 3.
            int span = Math.max(1, width / columnWidth);
            // The layout manager is replaced only when the count changes, so repeated measures
            // keep the current one.
            if (span != spanCount) {
                spanCount = span;
                setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
