/*
 * Tracks how far a view of fixed height has been scrolled out. It keeps an offset between 0 and
 * the view's height, updates it from each vertical scroll delta, and reports it through onMoved so
 * subclasses can translate the view.
 */
package com.briravan.foodcart.util;

import android.view.View;

import com.briravan.foodcart.util.scrollview.ObservableScrollView;

public abstract class HidingViewOnScroll implements ObservableScrollView.ScrollViewListener {

    private int mViewHeight;
    private int mViewOffset = 0;

    public abstract void onMoved(int distance);

    public HidingViewOnScroll(View view){
        // Needs an explicit pixel height, because the MATCH_PARENT and WRAP_CONTENT constants are
        // negative.
        mViewHeight = view.getLayoutParams().height;
    }

    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        int yDiff = y - oldy;
        // The offset is clipped and reported before this scroll's delta is added, so onMoved sees
        // the previous value. With height 100, offset 90 and a delta of 30, the offset becomes 120
        // and is clipped to 100 on the next call.
        clipViewOffset();
        onMoved(mViewOffset);
        if( (mViewOffset < mViewHeight && yDiff >0) || (mViewOffset>0 && yDiff < 0)){
            mViewOffset+=yDiff;
        }

    }
    private void clipViewOffset(){
        if(mViewOffset > mViewHeight){
            mViewOffset = mViewHeight;
        }else if(mViewOffset < 0){
            mViewOffset = 0;
        }
    }

}
