// Stand-in for androidx.fragment.app.FragmentTransaction: a batch of fragment additions run by its
// FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** A container id of 0 adds the fragment without a view. */
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mOps.add(() -> mManager.attach(fragment, containerViewId));
        return this;
    }

    /** Queues the batch; it runs on the next main-loop turn or at executePendingTransactions. */
    public void commitAllowingStateLoss() {
        List<Runnable> ops = new ArrayList<>(mOps);
        mManager.enqueue(() -> {
            for (Runnable op : ops) {
                op.run();
            }
        });
    }
}
