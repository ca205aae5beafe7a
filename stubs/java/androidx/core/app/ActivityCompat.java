// Stand-in for androidx.core.app.ActivityCompat: the Activity helpers the app calls (plus
// ContextCompat's, inherited).
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /** The answer arrives in the activity's onRequestPermissionsResult under requestCode. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
