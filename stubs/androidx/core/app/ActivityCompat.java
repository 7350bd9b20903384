// Stand-in of androidx core's ActivityCompat (not served outside Google's repository), not the
// real library: only the permission check, answered by the platform.
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
