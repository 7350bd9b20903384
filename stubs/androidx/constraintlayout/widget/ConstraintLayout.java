// Stand-in of androidx ConstraintLayout (not served outside Google's repository), not the real
// library: a FrameLayout, so children are placed by layout_gravity and margins; constraints are
// not read.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
