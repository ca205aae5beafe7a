// Stand-in for androidx.fragment.app.DialogFragment: a Fragment shown in an android.app.Dialog
// whose content is the fragment's view.
package androidx.fragment.app;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment {

    private Dialog mDialog;

    /** The tag only names the fragment; nothing here looks fragments up by tag. */
    public void show(FragmentManager manager, String tag) {
        manager.attach(this, 0);
        mDialog = new Dialog(getContext());
        View view = onCreateView(LayoutInflater.from(mDialog.getContext()), null, null);
        if (view != null) {
            mDialog.setContentView(view);
        }
        // A cancel (back, touch outside) ends the fragment as dismiss() does.
        mDialog.setOnDismissListener(dialog -> dismiss());
        mDialog.show();
    }

    /** Closes the dialog; the fragment is removed on the next main-loop turn. */
    public void dismiss() {
        Dialog dialog = mDialog;
        FragmentManager manager = mManager;
        if (dialog == null) {
            return;
        }
        mDialog = null;
        dialog.dismiss();
        if (manager != null) {
            manager.enqueue(() -> manager.detach(this));
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
