// Stand-in for the support library's v7 GridLayoutManager, not the real library:
// RecyclerView lays its items out in rows of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Below 1 becomes 1; GridLayoutManager throws.
        mSpanCount = Math.max(1, spanCount);
    }
}
