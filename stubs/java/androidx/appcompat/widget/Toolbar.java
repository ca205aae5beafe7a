// Stand-in for androidx.appcompat.widget.Toolbar: a bar with an optional navigation button and
// title in front of the children given in XML.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class Toolbar extends FrameLayout {

    // Material keylines: navigation button width, title start with and without the button.
    private static final int NAV_WIDTH_DP = 56;
    private static final int TITLE_START_WITH_NAV_DP = 72;
    private static final int TITLE_START_DP = 16;

    private ImageButton mNavButton;
    private TextView mTitleView;
    private OnClickListener mNavListener;

    /**
     * This stub ignores the attributes beyond FrameLayout's own, so a title or navigation icon set
     * in XML is not shown, unlike AndroidX's Toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An empty title hides the title text. */
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            if (mTitleView != null) {
                mTitleView.setVisibility(GONE);
            }
            return;
        }
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
            placeTitle();
        }
        mTitleView.setText(title);
        mTitleView.setVisibility(VISIBLE);
    }

    public void setNavigationIcon(int resId) {
        if (mNavButton == null) {
            mNavButton = new ImageButton(getContext());
            mNavButton.setBackground(null);
            mNavButton.setOnClickListener(v -> {
                if (mNavListener != null) {
                    mNavListener.onClick(v);
                }
            });
            addView(mNavButton, new LayoutParams(dp(NAV_WIDTH_DP), LayoutParams.MATCH_PARENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
            placeTitle();
        }
        mNavButton.setImageResource(resId);
    }

    /**
     * Only stores the listener; AndroidX also creates the navigation button here, while this stub
     * shows none until setNavigationIcon is called.
     */
    public void setNavigationOnClickListener(OnClickListener listener) {
        mNavListener = listener;
    }

    private void placeTitle() {
        if (mTitleView != null) {
            LayoutParams params = (LayoutParams) mTitleView.getLayoutParams();
            params.setMarginStart(dp(mNavButton != null ? TITLE_START_WITH_NAV_DP : TITLE_START_DP));
            mTitleView.setLayoutParams(params);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
