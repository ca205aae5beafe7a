// Stand-in for androidx.activity.result.contract.ActivityResultContract: how a request with input
// I is started from an activity and how the answer becomes O.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    /** Starts the request; its answer comes back to the activity under requestCode. */
    public abstract void launch(Activity activity, I input, int requestCode);

    public abstract O parseResult(int resultCode, Intent intent);
}
