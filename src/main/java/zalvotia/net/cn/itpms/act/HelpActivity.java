/*
 * onCreate sets the layout, and initViews then registers this activity as the click listener of
 * both buttons. onClick dispatches on the view id, either to open one of the two instruction
 * screens or to finish when the title bar's left button reports its click here.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.os.Bundle;
import android.view.View;

/**
 * Help screen: opens the installation instructions or the usage instructions.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private View bt_install;
    private View bt_use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because findViewById would otherwise
        // return null and setOnClickListener would throw.
        setContentView(R.layout.activity_help);
        initViews();
    }

    /**
     * 初始化View，设置onClick事件
     */
    private void initViews() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_help, 0);
        bt_install = findViewById(R.id.bt_install);
        bt_install.setOnClickListener(this);
        bt_use = findViewById(R.id.bt_use);
        bt_use.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_install) {
            openActivity(InstallActivity.class);
        } else if (id == R.id.bt_use) {
            openActivity(UseActivity.class);
        } else if (id == R.id.ib_title_left) {
            finish();
        }
    }
}
