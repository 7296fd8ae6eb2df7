// Stand-in for the support library's v7 RecyclerView, not the real library: at measure time it makes and binds
// one view holder per adapter position (no recycling) and lays the item views out as its LayoutManager says,
// in a list or a grid; it scrolls only by scrollToPosition.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final State mState = new State();
    private boolean mDataChanged;
    private final Set<Integer> mChangedPositions = new LinkedHashSet<>();
    private boolean mBinding;
    private int mPendingScrollPosition = NO_POSITION;
    private int mContentLength;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        dataChanged(NO_POSITION);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Every item has its own view here, so a fixed size changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
    }

    public int getItemDecorationCount() {
        return mItemDecorations.size();
    }

    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    /** Notes a change of the adapter's data (one position, or all with NO_POSITION); it is bound at the next measure. */
    void dataChanged(int position) {
        // In the library, an adapter notify call made while RecyclerView computes a layout throws
        // IllegalStateException; here a change reported during binding is silently dropped.
        if (mBinding) {
            return;
        }
        if (position == NO_POSITION) {
            mDataChanged = true;
        } else {
            mChangedPositions.add(position);
        }
        requestLayout();
    }

    /** Binds the changed positions again, each once; all of them when one no longer fits its holder. */
    private void bindChanged() {
        for (int position : mChangedPositions) {
            mDataChanged |= position >= mHolders.size() || position >= mAdapter.getItemCount()
                    || mAdapter.getItemViewType(position) != mHolders.get(position).mItemViewType;
        }
        List<Integer> positions = new ArrayList<>(mChangedPositions);
        mChangedPositions.clear();
        if (mDataChanged) {
            bindAll();
            return;
        }
        mBinding = true;
        try {
            for (int position : positions) {
                mAdapter.bindViewHolder(mHolders.get(position), position);
            }
        } finally {
            mBinding = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void bindAll() {
        mDataChanged = false;
        mBinding = true;
        try {
            int count = mAdapter == null ? 0 : mAdapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int type = mAdapter.getItemViewType(position);
                ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
                if (holder == null || holder.mItemViewType != type) {
                    ViewHolder created = mAdapter.createViewHolder(this, type);
                    if (holder != null) {
                        mHolders.set(position, created);
                        removeViewAt(position);
                    } else {
                        mHolders.add(created);
                    }
                    addView(created.itemView, position);
                    holder = created;
                }
                mAdapter.bindViewHolder(holder, position);
            }
            while (mHolders.size() > count) {
                mHolders.remove(mHolders.size() - 1).mPosition = NO_POSITION;
                removeViewAt(mHolders.size());
            }
        } finally {
            mBinding = false;
        }
    }

    @Override
    public void requestLayout() {
        if (!mBinding) {
            super.requestLayout();
        }
    }

    private boolean isVertical() {
        return mLayout.mOrientation == LinearLayoutManager.VERTICAL;
    }

    /** The item's margins plus every decoration's offsets, kept in its LayoutParams. */
    private Rect insetsOf(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.mInsets;
        insets.set(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        Rect offsets = new Rect();
        for (ItemDecoration decor : mItemDecorations) {
            offsets.setEmpty();
            decor.getItemOffsets(offsets, child, this, mState);
            insets.left += offsets.left;
            insets.top += offsets.top;
            insets.right += offsets.right;
            insets.bottom += offsets.bottom;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        bindChanged();
        boolean vertical = isVertical();
        int spans = mLayout.mSpanCount;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (spans > 1) {
            // a grid cell is the span's share of the cross size
            crossSpec = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? unspecified
                    : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans, MeasureSpec.EXACTLY);
            crossPadding = 0;
        }
        int length = 0;
        int line = 0;
        int lineCross = 0;
        int cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = insetsOf(child);
            int horizontal = insets.left + insets.right;
            int verticalInsets = insets.top + insets.bottom;
            if (vertical) {
                child.measure(getChildMeasureSpec(crossSpec, crossPadding + horizontal, lp.width),
                        getChildMeasureSpec(unspecified, verticalInsets, lp.height));
            } else {
                child.measure(getChildMeasureSpec(unspecified, horizontal, lp.width),
                        getChildMeasureSpec(crossSpec, crossPadding + verticalInsets, lp.height));
            }
            if (i % spans == 0) {
                length += line;
                line = 0;
                lineCross = 0;
            }
            line = Math.max(line, vertical ? child.getMeasuredHeight() + verticalInsets : child.getMeasuredWidth() + horizontal);
            lineCross += vertical ? child.getMeasuredWidth() + horizontal : child.getMeasuredHeight() + verticalInsets;
            cross = Math.max(cross, lineCross);
        }
        mContentLength = length + line;
        if (vertical) {
            setMeasuredDimension(resolveSize(cross + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(mContentLength + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(mContentLength + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(cross + getPaddingTop() + getPaddingBottom(), heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null) {
            return;
        }
        boolean vertical = isVertical();
        int spans = mLayout.mSpanCount;
        int cell = vertical ? (r - l - getPaddingLeft() - getPaddingRight()) / spans
                : (b - t - getPaddingTop() - getPaddingBottom()) / spans;
        int start = vertical ? getPaddingTop() : getPaddingLeft();
        int scrollTo = vertical ? getScrollY() : getScrollX();
        int line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect insets = ((LayoutParams) child.getLayoutParams()).mInsets;
            if (i % spans == 0) {
                start += line;
                line = 0;
            }
            int crossStart = (spans > 1 ? (i % spans) * cell : 0) + (vertical ? getPaddingLeft() : getPaddingTop());
            int left = (vertical ? crossStart : start) + insets.left;
            int top = (vertical ? start : crossStart) + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            line = Math.max(line, vertical ? child.getMeasuredHeight() + insets.top + insets.bottom
                    : child.getMeasuredWidth() + insets.left + insets.right);
            if (i == mPendingScrollPosition) {
                scrollTo = start - (vertical ? getPaddingTop() : getPaddingLeft());
            }
        }
        mPendingScrollPosition = NO_POSITION;
        int padding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int maxScroll = Math.max(0, mContentLength + padding - (vertical ? b - t : r - l));
        scrollTo = Math.max(0, Math.min(scrollTo, maxScroll));
        scrollTo(vertical ? 0 : scrollTo, vertical ? scrollTo : 0);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect mInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Says how the items are laid out: set by LinearLayoutManager and GridLayoutManager. */
    public abstract static class LayoutManager {
        /**
         * The library's LayoutManager lays out and recycles the children itself; here it only
         * holds orientation and span count, and RecyclerView's onMeasure and onLayout do all the
         * placing.
         */
        int mOrientation = LinearLayoutManager.VERTICAL;
        int mSpanCount = 1;
    }

    /**
     * Empty in this stub, while the library's State carries the item count and layout flags that
     * decorations and layout managers can read.
     */
    public static class State {
    }

    /**
     * Decorations only add offsets here; the library also calls a decoration's onDraw and
     * onDrawOver, which this class lacks, so no decoration is ever drawn.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Gives the position of the last bind; the library's version also applies adapter updates
         * not yet laid out and gives NO_POSITION after a full data change until the next layout.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /** Every position has its own holder here, so stable ids change nothing. */
        public void setHasStableIds(boolean hasStableIds) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            onBindViewHolder(holder, position);
        }

        private void changed(int position) {
            for (RecyclerView recyclerView : new ArrayList<>(mRecyclerViews)) {
                recyclerView.dataChanged(position);
            }
        }

        public final void notifyDataSetChanged() {
            changed(NO_POSITION);
        }

        public final void notifyItemChanged(int position) {
            changed(position);
        }

        /**
         * Removals and insertions rebind every item here, with no animation, while the library
         * passes the changed range to its observers and animates just those items.
         */
        public final void notifyItemRemoved(int position) {
            changed(NO_POSITION);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            changed(NO_POSITION);
        }
    }
}
