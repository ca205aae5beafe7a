// Stand-in for androidx.fragment.app.FragmentActivity: an Activity that hosts Fragments and hands
// the answers to the requests they launched back to them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.contract.ActivityResultContracts;

public class FragmentActivity extends Activity {

    // Request codes of fragment requests start here, away from the codes the app uses itself.
    private static final int FIRST_REQUEST_CODE = 0xF000;

    /** Takes the answer to one launched request. */
    interface PendingResult {
        void onResult(int resultCode, Intent data);
    }

    private FragmentManager mFragmentManager;
    private final SparseArray<PendingResult> mPendingResults = new SparseArray<>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentManager(this);
        }
        return mFragmentManager;
    }

    /** Returns the request code under which the answer will come back to pending. */
    int registerPendingResult(PendingResult pending) {
        int requestCode = mNextRequestCode++;
        mPendingResults.put(requestCode, pending);
        return requestCode;
    }

    private PendingResult takePendingResult(int requestCode) {
        PendingResult pending = mPendingResults.get(requestCode);
        mPendingResults.remove(requestCode);
        return pending;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PendingResult pending = takePendingResult(requestCode);
        if (pending != null) {
            pending.onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingResult pending = takePendingResult(requestCode);
        if (pending != null) {
            // Permission answers travel like activity answers, packed into an Intent.
            pending.onResult(RESULT_OK, new Intent()
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
