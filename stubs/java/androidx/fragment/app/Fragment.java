// Stand-in for androidx.fragment.app.Fragment: a piece of an activity, attached by a
// FragmentManager, that can launch requests and get their answers back.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class Fragment {

    // Set while the fragment is added.
    FragmentActivity mActivity;
    FragmentManager mManager;
    private FragmentManager mChildFragmentManager;

    public Fragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Context getContext() {
        return mActivity;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final String getString(int resId) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mActivity.getString(resId);
    }

    public final boolean isAdded() {
        return mActivity != null;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mActivity);
        }
        return mChildFragmentManager;
    }

    /**
     * Each launch asks through the host activity; its answer comes back parsed by the contract to
     * the callback.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Unlike AndroidX, which throws when this is called after the fragment is created, this
        // stub registers at any time and takes the request code at each launch instead.
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                FragmentActivity activity = mActivity;
                if (activity == null) {
                    throw new IllegalStateException("Fragment " + Fragment.this + " not attached to an activity.");
                }
                int requestCode = activity.registerPendingResult(
                        (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
                contract.launch(activity, input, requestCode);
            }
        };
    }
}
