// Stand-in of androidx appcompat's AlertDialog (not served outside Google's repository), not the
// real library: the platform AlertDialog and its Builder under the appcompat names.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
