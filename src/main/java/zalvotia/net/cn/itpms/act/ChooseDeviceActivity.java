/*
 * Offers three ways to add a device and opens DeviceActivity with an int extra under the key
 * "ChooseDeviceActivity" that tells it which one was picked. The back button goes to
 * TpmsMainActivity and closes this screen.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 选择添加设备的方式的Activity
 */
public class ChooseDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused for every navigation; each click builds a new Intent.
     */
    private Intent intent;
    private View bt_qrcode;
    private View bt_manual;
    private View bt_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        initViews();
    }

    /**
     * 初始化View，设置onClick事件
     */
    private void initViews() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_device, 0);
        bt_manual = findViewById(R.id.bt_manual);
        bt_manual.setOnClickListener(this);
        bt_scan = findViewById(R.id.bt_scan);
        bt_scan.setOnClickListener(this);
        bt_qrcode = findViewById(R.id.bt_qrcode);
        bt_qrcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_manual) {
            intent = new Intent(this, DeviceActivity.class);
            // Mode codes: 1 for the manual button, 2 for the scan button, 3 for the QR code
            // button. The extra key is this class's name.
            intent.putExtra("ChooseDeviceActivity", 1);
            startActivity(intent);
        } else if (id == R.id.bt_scan) {
            intent = new Intent(this, DeviceActivity.class);
            intent.putExtra("ChooseDeviceActivity", 2);
            startActivity(intent);
        } else if (id == R.id.bt_qrcode) {
            intent = new Intent(this, DeviceActivity.class);
            intent.putExtra("ChooseDeviceActivity", 3);
            startActivity(intent);
        } else if (id == R.id.ib_title_left) {
            // Back starts TpmsMainActivity explicitly before finishing this screen.
            intent = new Intent(this, TpmsMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
