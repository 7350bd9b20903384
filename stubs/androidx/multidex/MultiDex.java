/* Stand-in of androidx.multidex.MultiDex (not the real library, which is only on Google's
   repository): the host loads all classes itself, so there is nothing to install. */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
