/*
 * Shows the terms screen that must be accepted before the main screen opens. The checkbox sets
 * appFirst to 1 or 0, and the agree button reads it. Only when it is 1 does the button store it
 * under APP_ISFIRST through SPUtils, open TpmsMainActivity and close this screen; otherwise it
 * shows a toast and stays. The decline button just closes the screen. initPrivacy builds one line
 * of text with two clickable titles, and each one opens WebViewActivity with a page address, its
 * title and a jsCode extra of 1.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_agreement, btn_turn_down;
    private CheckBox cb_agreement;
    private Context mContext;
    private TextView tv_clause_all;
    /**
     * Mirrors the checkbox, 1 when ticked and 0 otherwise; this is the value persisted once the
     * user agrees.
     */
    private int appFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉Activity上面的状态栏
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen is applied only when isScreenChange() from the base class returns false.
        if (!isScreenChange()) {// 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_agreement);
        mContext = this;
        // Starts as not accepted, so each visit needs a fresh tick; this matches the unchecked box
        // set in initView.
        appFirst = 0;
        initView();
        initPrivacy();
    }

    private void initView() {
        cb_agreement = findViewById(R.id.cb_agreement);
        // The box is unchecked before the listener is attached, so no change callback fires here
        // and appFirst stays 0.
        cb_agreement.setChecked(false);
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appFirst = 1;
                } else {
                    appFirst = 0;
                }
            }
        });

        btn_agreement = findViewById(R.id.btn_agreement);
        btn_agreement.setOnClickListener(this);
        btn_turn_down = findViewById(R.id.btn_turn_down);
        btn_turn_down.setOnClickListener(this);
        btn_agreement.setBackgroundResource(R.drawable.bg_theme_button);
        tv_clause_all = findViewById(R.id.tv_clause_all);
        tv_clause_all.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agreement:
                // Only a ticked box reaches this branch, so the value stored under APP_ISFIRST is
                // always 1.
                if (appFirst == 1) {
                    SPUtils.put(this, "APP_ISFIRST", appFirst);
                    openActivity(TpmsMainActivity.class);
                    // Finishing takes this screen off the back stack, so pressing back from the
                    // main screen does not return here.
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.approved_clause_txt_tip), Toast.LENGTH_SHORT).show();
                    // Leaves without closing the screen, so the user can tick the box and press
                    // agree again.
                    return;
                }
                break;
            case R.id.btn_turn_down:
                finish();
                break;
        }
    }

    private void initPrivacy() {
        final String service_agreement = mContext.getString(R.string.service_agreement);
        int length1 = service_agreement.length();
        final String privacy_policy = mContext.getString(R.string.privacy_policy);
        int length2 = privacy_policy.length();
        String separator = " " + mContext.getString(R.string.and_txt) + " ";
        int length3 = separator.length();
        // Span offsets depend on this exact layout. The "1. " prefix is 3 characters, so the first
        // link covers [3, 3 + length1). The second starts after the separator, which is padded
        // with spaces. For example, length1 = 17 and length3 = 5 give [3, 20) and [25, 25 +
        // length2). Changing the prefix or separator means changing every offset below.
        SpannableStringBuilder str = new SpannableStringBuilder("1. " + service_agreement + separator + privacy_policy);
        // The same colour is also applied in both ClickableSpans' updateDrawState, which decides
        // how the link text is actually drawn.
        int linkColor = mContext.getResources().getColor(R.color.white_theme);
        final ForegroundColorSpan span = new ForegroundColorSpan(linkColor);
        str.setSpan(span, 3, length1 + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(span, length1 + 3 + length3, length1 + 3 + length3 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the service agreement page; the title extra is the same localized string that
        // appears in the link text.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("url", "https://agreement.example/agreement/tpms/service_agreement.html");
                intent1.putExtra("title", service_agreement);
                intent1.putExtra("jsCode", 1);
                startActivity(intent1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with linkColor and no underline.
                ds.setColor(linkColor);//设置文件颜色
                ds.setUnderlineText(false);//去掉超链接的下划线
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("url", "https://agreement.example/agreement/tpms/privacypolicy.html");
                intent1.putExtra("title", privacy_policy);
                intent1.putExtra("jsCode", 1);
                startActivity(intent1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);//设置文件颜色
                ds.setUnderlineText(false);//去掉超链接的下划线
            }
        };
        // The clickable ranges use the same offsets as the coloured ranges above, so each tap
        // target covers exactly one title.
        str.setSpan(clickableSpan, 3, length1 + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(clickableSpan2, length1 + 3 + length3, length1 + 3 + length3 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the TextView pass taps on to the ClickableSpans; without it the
        // links would not respond.
        tv_clause_all.setMovementMethod(LinkMovementMethod.getInstance());
        tv_clause_all.setText(str);
    }
}
