/*
 * The chained setters only store fields. Nothing touches the views until onCreateView reads those
 * fields after show, so every setter must be called before show. A button click runs the matching
 * listener callback and then always dismisses the dialog.
 */
package zalvotia.net.cn.itpms.dialog;

import zalvotia.net.cn.itpms.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hint dialog with a title, a content text and cancel / ok buttons. Built by chained setters,
 * then shown with show(FragmentManager).
 * The int of setTitle / setCancel / setOk is a color resource id for that text, 0 keeps the
 * layout's color. An empty button text keeps the default "cancel" / "ok".
 */
public class HintDataDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private int titleColor;
    private String content;
    private boolean contentLeft;
    private String cancel;
    private int cancelColor;
    private String ok;
    private int okColor;
    /**
     * Defaults to true, so a tap outside closes the dialog unless setCancelBlank(false) is called.
     */
    private boolean cancelBlank = true;
    private OnDialogListener onDialogListener;

    public static HintDataDialogFragment newInstance() {
        return new HintDataDialogFragment();
    }

    public HintDataDialogFragment setTitle(String title) {
        // Passes 0, which setColor treats as keeping the layout's color.
        return setTitle(title, 0);
    }

    public HintDataDialogFragment setTitle(String title, int colorResId) {
        this.title = title;
        this.titleColor = colorResId;
        return this;
    }

    /**
     * @param left true: content aligned left, false: centered
     */
    public HintDataDialogFragment setContent(String content, boolean left) {
        this.content = content;
        this.contentLeft = left;
        return this;
    }

    public HintDataDialogFragment setCancel(String cancel, int colorResId) {
        this.cancel = cancel;
        this.cancelColor = colorResId;
        return this;
    }

    public HintDataDialogFragment setOk(String ok, int colorResId) {
        this.ok = ok;
        this.okColor = colorResId;
        return this;
    }

    /**
     * @param cancelBlank whether a touch on the blank area outside the dialog closes it (default true)
     */
    public HintDataDialogFragment setCancelBlank(boolean cancelBlank) {
        this.cancelBlank = cancelBlank;
        return this;
    }

    public HintDataDialogFragment setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
        return this;
    }

    public void show(FragmentManager manager) {
        // Uses a fixed tag, so every instance is added to the FragmentManager under the same name.
        show(manager, "HintDataDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hint_data, container, false);
        TextView tv_hint_title = view.findViewById(R.id.tv_hint_title);
        TextView tv_hint_content = view.findViewById(R.id.tv_hint_content);
        Button btn_hint_cancel = view.findViewById(R.id.btn_hint_cancel);
        Button btn_hint_ok = view.findViewById(R.id.btn_hint_ok);

        tv_hint_title.setText(title);
        setColor(tv_hint_title, titleColor);
        tv_hint_content.setText(content);
        // Left alignment keeps vertical centering. START follows the layout direction, so the text
        // sits on the right in right-to-left locales.
        tv_hint_content.setGravity(contentLeft ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // TextUtils.isEmpty treats null and "" alike, so a button that was never set falls back to
        // the string resource.
        btn_hint_cancel.setText(TextUtils.isEmpty(cancel) ? getString(R.string.cancel) : cancel);
        setColor(btn_hint_cancel, cancelColor);
        btn_hint_ok.setText(TextUtils.isEmpty(ok) ? getString(R.string.ok) : ok);
        setColor(btn_hint_ok, okColor);
        btn_hint_cancel.setOnClickListener(this);
        btn_hint_ok.setOnClickListener(this);

        // getDialog is null when the fragment is shown embedded rather than as a dialog. The guard
        // skips the outside-touch setting in that case.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelBlank);
        }
        return view;
    }

    private void setColor(TextView textView, int colorResId) {
        if (colorResId != 0) {
            // Resolves the resource id to an ARGB color. This runs during onCreateView, while the
            // fragment is attached.
            textView.setTextColor(getContext().getResources().getColor(colorResId));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the buttons still close the dialog. The callback runs before dismiss,
        // while the dialog is still showing.
        if (onDialogListener != null) {
            if (id == R.id.btn_hint_ok) {
                onDialogListener.onSucceedListener(v);
            } else if (id == R.id.btn_hint_cancel) {
                onDialogListener.onCancelListener(v);
            }
        }
        dismiss();
    }

    /**
     * The ok button calls onSucceedListener and the cancel button calls onCancelListener. Closing
     * by an outside touch or the back key calls neither.
     */
    public interface OnDialogListener {
        void onSucceedListener(View v);

        void onCancelListener(View v);
    }
}
