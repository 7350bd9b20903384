// Stand-in of androidx GridLayoutManager (not served outside Google's repository), not the real
// library: rows of spanCount equal cells in the RecyclerView stand-in.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    /**
     * The library rejects a spanCount below 1 with IllegalArgumentException; this constructor
     * accepts it.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    void addItems(RecyclerView parent, List<View> items) {
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % spanCount == 0) {
                row = new LinearLayout(parent.getContext());
                row.setWeightSum(spanCount);
                parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewGroup.LayoutParams itemParams = items.get(i).getLayoutParams();
            LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(0,
                    itemParams != null ? itemParams.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            row.addView(items.get(i), cell);
        }
    }

    @Override
    int itemsPerRow() {
        return spanCount;
    }
}
