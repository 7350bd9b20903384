/*
 * Converts dp to whole pixels at the screen density, rounding: 3 dp at density 1.5 gives 5.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
