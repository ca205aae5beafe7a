/*
 * Shows the installation help screen by giving the shared help base the installation title and the
 * item list from a string-array resource.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;

import android.os.Bundle;

/**
 * <p>安装说明界面。</p>
 *
 *
 * @see HelpBaseActivity
 */
public class InstallActivity extends HelpBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Installation_instructions);
        setListInfo(getInfos(R.array.iv_install_instructions));
    }
}
