// Stand-in for androidx.activity.result.contract.ActivityResultContracts: the two requests the app
// launches, runtime permissions and an activity for result.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityResultContracts {

    private ActivityResultContracts() {
    }

    /** Asks for permissions; the answer maps each asked permission to whether it was granted. */
    public static final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

        // Extras under which the host activity packs onRequestPermissionsResult's arrays.
        public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
        public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

        @Override
        public void launch(Activity activity, String[] input, int requestCode) {
            activity.requestPermissions(input, requestCode);
        }

        @Override
        public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
            Map<String, Boolean> result = new LinkedHashMap<>();
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return result;
            }
            String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            int[] grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
            if (permissions == null || grantResults == null) {
                return result;
            }
            // An interrupted request comes back with empty arrays, giving an empty map.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            return result;
        }
    }

    /** Starts the given Intent for a result. */
    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

        @Override
        public void launch(Activity activity, Intent input, int requestCode) {
            activity.startActivityForResult(input, requestCode);
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
