// Stand-in for androidx.recyclerview's GridLayoutManager (not served here): vertical rows of
// spanCount equal cells; RecyclerView does the laying out.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
