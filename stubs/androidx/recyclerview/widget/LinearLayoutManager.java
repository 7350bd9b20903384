// Stand-in of androidx LinearLayoutManager (not served outside Google's repository), not the real
// library: the items one under another in the RecyclerView stand-in.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    @Override
    void addItems(RecyclerView parent, List<View> items) {
        for (View item : items) {
            parent.addView(item);
        }
    }

    /** Items a child row of the list holds. */
    int itemsPerRow() {
        return 1;
    }

    /**
     * Position of the last item whose row shows at least in part, or -1 before the list is laid
     * out or when it is empty.
     */
    public int findLastVisibleItemPosition() {
        RecyclerView list = recyclerView;
        if (list == null || list.getHeight() == 0 || list.getAdapter() == null) {
            return -1;
        }
        int bottom = list.getScrollY() + list.getHeight();
        for (int row = list.getChildCount() - 1; row >= 0; row--) {
            if (list.getChildAt(row).getTop() < bottom) {
                return Math.min((row + 1) * itemsPerRow(), list.getAdapter().getItemCount()) - 1;
            }
        }
        return -1;
    }
}
