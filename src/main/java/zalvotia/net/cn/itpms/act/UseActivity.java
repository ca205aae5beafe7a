/*
 * Shows the app usage help screen by passing the usage title and the usage items from an array
 * resource to the shared help base.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;

import android.os.Bundle;

/**
 * <p>使用教程。</p>
 *
 *
 * @see HelpBaseActivity
 */
public class UseActivity extends HelpBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.app_instructions);
        setListInfo(getInfos(R.array.iv_app_instructions));
    }
}
