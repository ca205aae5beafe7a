// Stand-in for androidx.fragment.app.FragmentManager: runs the transactions that attach fragments
// to their activity.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity mHost;
    private final List<Runnable> mPending = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Runs the committed transactions now instead of on the next main-loop turn. */
    public boolean executePendingTransactions() {
        boolean ran = false;
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
            ran = true;
        }
        return ran;
    }

    public boolean isDestroyed() {
        return mHost.isDestroyed();
    }

    void enqueue(Runnable transaction) {
        mPending.add(transaction);
        mMainHandler.post(this::executePendingTransactions);
    }

    void attach(Fragment fragment, int containerViewId) {
        fragment.mActivity = mHost;
        fragment.mManager = this;
        fragment.onCreate(null);
        if (containerViewId != 0) {
            ViewGroup container = mHost.findViewById(containerViewId);
            View view = fragment.onCreateView(LayoutInflater.from(mHost), container, null);
            if (view != null) {
                container.addView(view);
            }
        }
    }

    /**
     * Only clears the fragment's links; a view that attach added to its container stays there,
     * unlike AndroidX, where removing a fragment takes its view out.
     */
    void detach(Fragment fragment) {
        fragment.mActivity = null;
        fragment.mManager = null;
    }
}
