/*
 * Lets the user assign a sensor ID to each of four wheel positions. The ID comes from typed input,
 * a Bluetooth LE scan or a QR-code scan, chosen by the "ChooseDeviceActivity" extra (1, 2 or 3).
 * Each position's ID is kept in SPUtils under an ADDRESS_* key, with "0" meaning unset. Each
 * position also has a tpms row in the DB helper, keyed 1 for left front, 2 for left rear, 3 for
 * right front and 4 for right rear. A wheel click records clickCode and opens the input path for
 * the current mode: typed IDs arrive through query, scanned IDs through getBindDeviceId called by
 * the bound MainService, and QR results through onActivityResult and then query. An accepted ID is
 * saved, the position's row is reset by insertNull, and compareDevice moves any existing binding
 * of the same ID to the new position, while two handler runnables stop and restart the scan on a
 * saved interval until a dialog is dismissed.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.permission.CheckCameraPermissionUtils;
import zalvotia.net.cn.itpms.permission.OnPermissionListener;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.DataListener;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.view.PopupDialog;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.app.AlertDialog;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.zalvotia.tpmsservice.service.ScanService;
import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.ParseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备绑定界面
 *
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener,
        DataListener, DialogInterface.OnDismissListener, TpmsDialog.OnQueryListener {
    private final static String TAG = "DeviceActivity";

    /**
     * The four wheel buttons. Each shows the saved ID for its position, or a prompt that depends
     * on the mode, and each sends its clicks to onClick.
     */
    private TextView tv_address_left_front, tv_address_right_front, tv_address_left_rear, tv_address_right_rear;

    private Intent intent;//上个页面带过来的意图
    /**
     * IDs already taken from scan results during this visit; getBindDeviceId ignores any ID listed
     * here. It is created in onCreate and emptied in onPause.
     */
    private ArrayList<String> excludeList;//页面上已经存在的设备ID
    /**
     * Holds the most recently shown dialog, replaced on each new one; getBindDeviceId, onPause and
     * the scan path all act on whichever dialog is stored here.
     */
    private TpmsDialog tpmsDialog;//弹框

    private InitApplication application;
    /**
     * Stays null until the binding in conn connects, so the scan paths check it before calling
     * startScan or stopScan.
     */
    private MainService mainService;//service

    /**
     * 1 = left front, 2 = right front, 3 = left rear, 4 = right rear. This order differs from the
     * DB keys, where right front is 3 and left rear is 2, so every switch on clickCode maps the
     * position to its key explicitly.
     */
    private int clickCode;//判断点击的是哪个
    /**
     * 1 = manual input, 2 = BLE scan, 3 = QR code. It decides the title, the prompt text, the help
     * text and what a wheel click does.
     */
    private int fromActivity;//判断从哪个页面过来的
    /**
     * Request code for the QR scanner activity; onActivityResult accepts results only under this
     * code.
     */
    private static final int REQUEST_SCAN_QRCODE = 100;
    private static final int REQUEST_PERMISSION_CODE = 200;
    private final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Created lazily in showScanningDialog and then reused on later clicks.
     */
    private CheckBluetoothPermissionUtils mPermissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Created on the main thread with no looper argument, so scanRunnable and stopScanRunnable
        // run on the UI thread. It must exist before any scan is posted.
        handler = new Handler();
        application = (InitApplication) this.getApplication();
        intent = getIntent();
        // A missing extra gives 1, so the screen falls back to manual input.
        fromActivity = intent.getIntExtra("ChooseDeviceActivity", 1);
        if (fromActivity == 2) {
            // BLE setup is done only in scan mode; the other two modes never start a scan.
            initBle();
        }
        initViews();
        initData();
        Intent serviceIntent = new Intent(DeviceActivity.this, MainService.class);
        // The service is both started and bound. Because it was started, it keeps running after
        // onDestroy unbinds it, and the binding hands it over through conn.
        startService(serviceIntent);
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
        // Created here; onPause clears this list, so it has to exist before the first pause.
        excludeList = new ArrayList<>();
    }

    /**
     * Connects this screen to MainService. Until onServiceConnected runs, mainService stays null.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ScanService.LocalBinder, and the service it returns is cast to
            // MainService. A binder or service of any other type would throw ClassCastException.
            mainService = (MainService) ((ScanService.LocalBinder) service).getScanService();
            // Registers this activity as the data listener, so the service's scan results reach
            // getBindDeviceId.
            mainService.setDataListener(DeviceActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 设备绑定页面初始化
     */
    private void initViews() {
        //根据上一级的不同动态设置标题
        switch (fromActivity) {
            // The title string follows the mode. Any other value of fromActivity leaves the title
            // unset.
            case 1:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.manual_input, R.drawable.bg_imagebutton);
                break;
            case 2:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.scan_input, R.drawable.bg_imagebutton);
                break;
            case 3:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.qrcode_input, R.drawable.bg_imagebutton);
                break;
            default:
                break;
        }
        // Every wheel button uses this activity as its click listener, and onClick tells them
        // apart by view ID.
        tv_address_left_front = findViewById(R.id.tv_address_left_front);
        tv_address_left_front.setOnClickListener(this);
        tv_address_right_front = findViewById(R.id.tv_address_right_front);
        tv_address_right_front.setOnClickListener(this);
        tv_address_left_rear = findViewById(R.id.tv_address_left_rear);
        tv_address_left_rear.setOnClickListener(this);
        tv_address_right_rear = findViewById(R.id.tv_address_right_rear);
        tv_address_right_rear.setOnClickListener(this);
    }

    /**
     * 设备绑定页面初始化
     */
    private void initData() {
        // For each position, shows the stored ID, or a prompt when the stored value is "0". For
        // example, with left front unset in mode 2, the button reads scan_device; once it holds an
        // ID, it shows that ID.
        switch (fromActivity) {
            case 1:
                //初始化时，设置四个按钮显示的设备ID或提示文字
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0")).equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0")).equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0")).equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0")).equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
            case 2:
                //初始化时，设置四个按钮显示的设备ID或提示文字
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0")).equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0")).equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0")).equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0")).equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
            case 3:
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0")).equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0")).equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0")).equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0")).equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 输入自动绑定框
     */
    private void showDataDialog(final TextView textView, final String position) {
        // The inflated view is final so the positive-button listener can read et_tire_id from it
        // after the dialog closes.
        final View view = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.dailog_view, null);
        //弹框显示并接收输入的设备ID
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
        // On OK, the trimmed input is checked with ParseData.isDeviceId. A valid ID is
        // upper-cased, shown, saved under position and passed to compareDevice. An invalid one
        // opens an error alert and leaves the saved value and the button unchanged.
        builder.setTitle(getResources().getString(R.string.input_tire_id)).setView(view)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //获取见面上的输入框
                        EditText et_dialog_device_id = view.findViewById(R.id.et_tire_id);
                        //判断输入的ID时不是一个合格的设备ID
                        if (ParseData.isDeviceId(et_dialog_device_id.getText().toString().trim()))  {
                            //将合格的设备ID显示在按钮上
                            textView.setText(HandleDatas.toUpperCase(et_dialog_device_id.getText().toString().trim()));
                            SPUtils.put(DeviceActivity.this, position, HandleDatas.toUpperCase(et_dialog_device_id.getText().toString().trim()));
                            //判断设置有效值.
                            compareDevice(position, (String) SPUtils.get(DeviceActivity.this, position, "0"));
                        } else {
                            new AlertDialog.Builder(DeviceActivity.this).setTitle(getResources().getString(R.string.error_tire_id)).setNegativeButton(getResources().getString(R.string.ok), null).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).show();


    }

    /**
     * 比较两个设备设备的值
     */
    private void compareDevice(String location, String value) {
        //获取已经设置过的值
        String savedLeftFront = (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0");
        // Makes an ID belong to one position at most. When the value just saved at location
        // matches another position's saved value, that other position is reset to "0" and its
        // prompt is shown again. Its tpms row is then re-keyed to location's DB key. For example,
        // with left front holding AB12, entering AB12 at right rear clears left front, writes row
        // 1 as row 4 and deletes key 1.
        String savedRightFront = (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0");
        String savedLeftRear = (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0");
        String savedRightRear = (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0");
        // This is an else-if chain, so only the first match, in the order left front, right front,
        // left rear, right rear, is moved. Each branch skips the location itself, so the new value
        // never matches its own slot.
        if (!location.equals("ADDRESS_LEFT_FRONT") && value.equals(savedLeftFront)) {
            //比较左前
            tpms tpmsEntity = getDBHelper().loadTpms(1L);
            // The row was loaded into tpmsEntity before this reset, so the tyre data can still be
            // carried over to the new position.
            SPUtils.put(this, "ADDRESS_LEFT_FRONT", "0");
            switch (fromActivity) {
                case 1:
                    tv_address_left_front.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_left_front.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_left_front.setText(getResources().getString(R.string.click_qrcode));
                    break;
                default:
                    break;
            }
            // The loaded row takes location's DB key and is written through addOrReplace, which
            // replaces the blank row insertNull may have put there. If there was no row, nothing
            // is written.
            if (location.equals("ADDRESS_LEFT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(2L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_RIGHT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(3L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_RIGHT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(4L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            }
            // The old key is deleted in every case, so the moved ID leaves no row at its former
            // position.
            getDBHelper().deleteByKey(1L);
        } else if (!location.equals("ADDRESS_RIGHT_FRONT") && value.equals(savedRightFront)) {
            //右前
            tpms tpmsEntity = getDBHelper().loadTpms(3L);
            // Same steps for right front, which uses DB key 3.
            SPUtils.put(this, "ADDRESS_RIGHT_FRONT", "0");
            switch (fromActivity) {
                case 1:
                    tv_address_right_front.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_right_front.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_right_front.setText(getResources().getString(R.string.click_qrcode));
                    break;
                default:
                    break;
            }
            if (location.equals("ADDRESS_LEFT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(2L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_LEFT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(1L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_RIGHT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(4L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            }
            getDBHelper().deleteByKey(3L);
        } else if (!location.equals("ADDRESS_LEFT_REAR") && value.equals(savedLeftRear)) {
            //左后
            tpms tpmsEntity = getDBHelper().loadTpms(2L);
            // Same steps for left rear, which uses DB key 2.
            SPUtils.put(this, "ADDRESS_LEFT_REAR", "0");
            switch (fromActivity) {
                case 1:
                    tv_address_left_rear.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_left_rear.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_left_rear.setText(getResources().getString(R.string.click_qrcode));
                    break;
                default:
                    break;
            }
            if (location.equals("ADDRESS_RIGHT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(3L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_LEFT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(1L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_RIGHT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(4L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            }
            getDBHelper().deleteByKey(2L);
        } else if (!location.equals("ADDRESS_RIGHT_REAR") && value.equals(savedRightRear)) {
            //右后
            tpms tpmsEntity = getDBHelper().loadTpms(4L);
            // Same steps for right rear, which uses DB key 4.
            SPUtils.put(this, "ADDRESS_RIGHT_REAR", "0");
            switch (fromActivity) {
                case 1:
                    tv_address_right_rear.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_right_rear.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_right_rear.setText(getResources().getString(R.string.click_qrcode));
                    break;
                default:
                    break;
            }
            if (location.equals("ADDRESS_RIGHT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(3L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_LEFT_FRONT")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(1L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            } else if (location.equals("ADDRESS_LEFT_REAR")) {
                if (tpmsEntity != null) {
                    tpmsEntity.setId(2L);
                    getDBHelper().addOrReplace(tpmsEntity);
                }
            }
            getDBHelper().deleteByKey(4L);
        }
        // The broadcast goes out on every call, even when no duplicate was found.
        BroadCastUtils.sendBroadcast(new Intent("BROADCAST_SWITCH_TIRE"), this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate. The started service keeps running after
        // this.
        unbindService(conn);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * excludeList is cleared on pause, so IDs ignored during this visit are accepted again.
     * A pause while a TpmsDialog is showing dismisses it and finishes this activity. A pause after
     * the dialog closed, as when its button opens the QR scanner, keeps the activity for the result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        excludeList.clear();
        if (tpmsDialog != null && tpmsDialog.isShowing()) {
            tpmsDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's left button closes the screen, and its right button shows help.
        if (id == R.id.ib_title_left) {
            finish();
        } else if (id == R.id.btn_title_right) {
            //帮助按钮
            switch (fromActivity) {
                case 1:
                    // The help popup is anchored to the title view, and its text depends on the
                    // mode.
                    new PopupDialog(this, R.string.help_manual).showPopupWindow(findViewById(R.id.device_activity_title));
                    break;
                case 2:
                    new PopupDialog(this, R.string.help_auto).showPopupWindow(findViewById(R.id.device_activity_title));
                    break;
                case 3:
                    new PopupDialog(this, R.string.help_qrcode).showPopupWindow(findViewById(R.id.device_activity_title));
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_address_left_front) {
            //左前
            clickCode = 1;
            // In manual mode, the input dialog is pre-filled with the saved value, which is "0"
            // when unset. Scan mode opens the scanning flow, and QR mode first checks camera
            // permission.
            switch (fromActivity) {
                case 1:
                    tpmsDialog = new TpmsDialog(DeviceActivity.this, this, TpmsDialog.INPUT_ID, (String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                    tpmsDialog.show();
                    // The dismiss listener stops any running scan when this dialog closes.
                    tpmsDialog.setOnDismissListener(this);
                    break;
                case 2:
                    showScanningDialog();
                    break;
                case 3:
                    checkCameraPermission();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_address_right_front) {
            //右前
            clickCode = 2;
            // Same dispatch for right front, with clickCode 2.
            switch (fromActivity) {
                case 1:
                    tpmsDialog = new TpmsDialog(DeviceActivity.this, this, TpmsDialog.INPUT_ID, (String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                    tpmsDialog.show();
                    tpmsDialog.setOnDismissListener(this);
                    break;
                case 2:
                    showScanningDialog();
                    break;
                case 3:
                    checkCameraPermission();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_address_left_rear) {
            //左后
            clickCode = 3;
            // Same dispatch for left rear, with clickCode 3.
            switch (fromActivity) {
                case 1:
                    tpmsDialog = new TpmsDialog(DeviceActivity.this, this, TpmsDialog.INPUT_ID, (String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                    tpmsDialog.show();
                    tpmsDialog.setOnDismissListener(this);
                    break;
                case 2:
                    showScanningDialog();
                    break;
                case 3:
                    checkCameraPermission();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_address_right_rear) {
            //右后
            clickCode = 4;
            // Same dispatch for right rear, with clickCode 4.
            switch (fromActivity) {
                case 1:
                    tpmsDialog = new TpmsDialog(DeviceActivity.this, this, TpmsDialog.INPUT_ID, (String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));
                    tpmsDialog.show();
                    tpmsDialog.setOnDismissListener(this);
                    break;
                case 2:
                    showScanningDialog();
                    break;
                case 3:
                    checkCameraPermission();
                    break;
                default:
                    break;
            }
        }
    }

    private void checkCameraPermission() {
        // When camera permission is granted, the scanner opens straight away. Otherwise a tips
        // dialog appears, and its query call with no ID opens the scanner through query's mode 3
        // branch.
        if(CheckCameraPermissionUtils.checkPermissionIsOk(this)){
            scanQrcode();
        }else{
            showCameraPermissionTips();
        }
    }

    private void showCameraPermissionTips() {
        // No ID is passed, so the later query call arrives empty and is treated as a request to
        // scan.
        tpmsDialog = new TpmsDialog(this, this, TpmsDialog.PERMISSION_TIPS, null);
        tpmsDialog.show();
        tpmsDialog.setOnDismissListener(this);
    }

    private void showScanningDialog() {
        // Made on first use and kept for later clicks.
        if(mPermissionUtils == null) {
            mPermissionUtils = new CheckBluetoothPermissionUtils(this);
        }
        // Without Bluetooth, this only asks for it. No scan dialog opens from this click.
        if(!CheckBluetoothPermissionUtils.hasBluetooth()) {
            CheckBluetoothPermissionUtils.requestBluetooth(this);
        } else {
            mPermissionUtils.checkPermissions(new OnPermissionListener() {
                        @Override
                        public void onPermissionsSuccess(String[] permissions) {
                            // The scan dialog always appears once permissions succeed, but
                            // scanning is posted only when the service is bound and BLE is
                            // enabled.
                            tpmsDialog = new TpmsDialog(DeviceActivity.this, TpmsDialog.SCAN_ID);
                            tpmsDialog.show();
                            tpmsDialog.setOnDismissListener(DeviceActivity.this);
                            if (mainService != null && isBLEEnabled()) {
                                handler.post(scanRunnable);
                            }
                        }
                    }
            );
        }
    }

    private boolean judgeId(String deviceId) {
        // Collects the four saved IDs, with "0" for any unset position. It returns true only when
        // deviceId equals none of them, and the match is exact, so "ab12" does not match a saved
        // "AB12".
        List<String> listId = new ArrayList<>();
        listId.add((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
        listId.add((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
        listId.add((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
        listId.add((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
        return !listId.contains(deviceId);
    }

    /**
     * 获取蓝牙ID
     */
    @Override
    public void getBindDeviceId(final String Id) {
        // The case for the clicked wheel runs on the UI thread, because it changes views and the
        // dialog.
        switch (clickCode) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An ID already taken during this visit is ignored, so a sensor that keeps
                        // advertising is not bound twice.
                        if (!excludeList.contains(Id)) {
                            // The scan and both runnables are stopped before binding, so the
                            // stop-restart cycle cannot start a new scan.
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            // The ID this wheel held until now is freed from excludeList, so a
                            // later scan for another wheel can pick it up again.
                            excludeList.remove(SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                            // Compares the upper-cased ID with the saved value; when they are
                            // equal, nothing is rewritten. The shown and saved value is Id exactly
                            // as received.
                            if (!isChange("ADDRESS_LEFT_FRONT", HandleDatas.toUpperCase(Id))) {
                                tv_address_left_front.setText(Id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_FRONT", Id);
                                // The blank row is written before compareDevice, so when Id was
                                // bound elsewhere, compareDevice overwrites it with the moved row.
                                insertNull(1L);
                                compareDevice("ADDRESS_LEFT_FRONT", Id);
                            }
                            // The ID is listed even when it matched the saved value, so later
                            // results with the same ID are ignored.
                            excludeList.add(Id);
                        }
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(Id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            // Same handling for right front, with DB key 3.
                            excludeList.remove((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                            if (!isChange("ADDRESS_RIGHT_FRONT", HandleDatas.toUpperCase(Id))) {
                                tv_address_right_front.setText(Id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", Id);
                                insertNull(3L);
                                compareDevice("ADDRESS_RIGHT_FRONT", Id);
                            }
                            excludeList.add(Id);
                        }
                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(Id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            // Same handling for left rear, with DB key 2.
                            excludeList.remove((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                            if (!isChange("ADDRESS_LEFT_REAR", HandleDatas.toUpperCase(Id))) {
                                tv_address_left_rear.setText(Id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_REAR", Id);
                                insertNull(2L);
                                compareDevice("ADDRESS_LEFT_REAR", Id);
                            }
                            excludeList.add(Id);
                        }
                    }
                });
                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(Id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            // Same handling for right rear, with DB key 4.
                            excludeList.remove((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));
                            if (!isChange("ADDRESS_RIGHT_REAR", HandleDatas.toUpperCase(Id))) {
                                tv_address_right_rear.setText(Id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_REAR", Id);
                                insertNull(4L);
                                compareDevice("ADDRESS_RIGHT_REAR", Id);
                            }
                            excludeList.add(Id);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void insertNull(Long position) {
        // Uses the saved display units, falling back to Configs.UNIT_C and Configs.UNIT_BAR when
        // none are saved.
        Integer temperatureUnit = (Integer) SPUtils.get(this,
                "TEMPERATURE_UNIT", Configs.UNIT_C);
        Integer pressureUnit = (Integer) SPUtils.get(this, "PRESSURE_UNIT", Configs.UNIT_BAR);
        // Builds a tyre state from zero readings and a false flag, with no source data, as the
        // starting record for a newly bound position.
        TyreState tyreState = HandleDatas.getTyreState(this, null, 0, 0, 0,
                        false, temperatureUnit, pressureUnit);
        // addOrReplace overwrites whatever row was stored under position.
        getDBHelper().addOrReplace(HandleDatas.newTPMS(position, tyreState));
    }

    /**
     * 判断保存的值是否与给定值相同
     */
    private Boolean isChange(String key, String value) {
        // Returns true when the saved value already equals value. Callers go ahead only on false,
        // and an unset position compares as "0".
        return ((String) SPUtils.get(this, key, "0")).equals(value);
    }

    @Override
    public void onTyreData(Config.DevicePosition tpmsPosition, TyreState tyreState) {

    }

    /**
     * dialog消失
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ends any scan and drops both pending runnables, so closing a scan or input dialog stops
        // the restart cycle.
        mainService.stopScan();
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(stopScanRunnable);
    }

    /**
     * 键入设备ID
     *
     * @param textView  按钮
     * @param tag       标签
     * @param deviceId  设备ID
     */
    private void inputId(TextView textView, String tag, String deviceId) {
        // Any running scan is stopped first, when the service is bound and BLE is enabled. A valid
        // ID is normalised with HandleDatas.toUpperCase before it is shown and saved. compareDevice
        // then reads the saved form back, so duplicates are matched in that same form. Every
        // accepted ID clears the application's info map and sends "clearMap".
        if (mainService != null && isBLEEnabled()) {
            mainService.stopScan();
        }
        //判断输入的ID时不是一个合格的设备ID
        if (ParseData.isDeviceId(deviceId)) {
            //将合格的设备ID显示在按钮上
            textView.setText(HandleDatas.toUpperCase(deviceId));
            SPUtils.put(DeviceActivity.this, tag, HandleDatas.toUpperCase(deviceId));
            //判断设置有效值.
            compareDevice(tag, (String) SPUtils.get(DeviceActivity.this, tag, "0"));
            application.setInfoMap(null);
            BroadCastUtils.sendBroadcast(new Intent("clearMap"), DeviceActivity.this);
        } else {
            // An invalid ID opens an error dialog without a dismiss listener, and the button and
            // the saved value stay as they were.
            tpmsDialog = new TpmsDialog(this, TpmsDialog.ERROR_ID);
            tpmsDialog.show();
        }
    }

    /**
     * 输入ID弹框查询监听
     */
    @Override
    public void query(String deviceId) {
        // In QR mode (3), a query without an ID (the camera tips dialog) opens the scanner. Otherwise
        // the ID goes to the wheel chosen by the last click, and that wheel's row is reset by
        // insertNull only when the ID is valid and differs from the saved one.
        if (fromActivity == 3 && TextUtils.isEmpty(deviceId)) {
            /**
             *  扫码添加
             */
            scanQrcode();
        } else {
            // clickCode is turned into DB keys here: 1 gives key 1, 2 gives key 3, 3 gives key 2
            // and 4 gives key 4.
            switch (clickCode) {
                case 1:
                    //比较输入的值
                    if (!isChange("ADDRESS_LEFT_FRONT", HandleDatas.toUpperCase(deviceId))) {
                        if (ParseData.isDeviceId(deviceId)) insertNull(1L);
                        inputId(tv_address_left_front, "ADDRESS_LEFT_FRONT", deviceId);
                    }
                    break;
                case 2:
                    //比较输入的值
                    if (!isChange("ADDRESS_RIGHT_FRONT", HandleDatas.toUpperCase(deviceId))) {
                        if (ParseData.isDeviceId(deviceId)) insertNull(3L);
                        inputId(tv_address_right_front, "ADDRESS_RIGHT_FRONT", deviceId);
                    }
                    break;
                case 3:
                    //比较输入的值
                    if (!isChange("ADDRESS_LEFT_REAR", HandleDatas.toUpperCase(deviceId))) {
                        if (ParseData.isDeviceId(deviceId)) insertNull(2L);
                        inputId(tv_address_left_rear, "ADDRESS_LEFT_REAR", deviceId);
                    }
                    break;
                case 4:
                    //比较输入的值
                    if (!isChange("ADDRESS_RIGHT_REAR", HandleDatas.toUpperCase(deviceId))) {
                        if (ParseData.isDeviceId(deviceId)) insertNull(4L);
                        inputId(tv_address_right_rear, "ADDRESS_RIGHT_REAR", deviceId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /* service相关 */
    private Handler handler;


    //停止扫描
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the current scan and queues a fresh one at once. The earlier pending
            // scanRunnable is removed first, so only one stays queued.
            mainService.stopScan();
            handler.removeCallbacks(scanRunnable);
            handler.post(scanRunnable);
        }
    };

    //开始扫描
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // Any pending stop is cancelled first, so a stop left over from an earlier cycle
            // cannot cut this scan short.
            handler.removeCallbacks(stopScanRunnable);
            if (mainService != null && isBLEEnabled()) {
                // A null filter with low-latency mode scans for every nearby advertiser.
                mainService.startScan(null, ScanSettings.SCAN_MODE_LOW_LATENCY);
            }
            // SCAN_DURATION is in milliseconds, and the default -1 means one continuous scan with
            // no restart. With 10000, the scan stops and restarts every 10 s until onDismiss
            // removes both runnables.
            int time = (int) SPUtils.get(DeviceActivity.this, "SCAN_DURATION", -1);
            if (time != -1) {
                handler.postDelayed(stopScanRunnable, time);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result under REQUEST_SCAN_QRCODE that has data is used. An
        // empty SCAN_RESULT is dropped.
        if(requestCode == REQUEST_SCAN_QRCODE && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            if(!TextUtils.isEmpty(result)) {
                // The ID goes to the wheel set in clickCode before the scanner opened. That value
                // is still there because the dialog was already closed, so onPause did not finish
                // the activity.
                query(result);
            }
        }
    }

    private void scanQrcode() {
        // This local intent is separate from the field of the same name.
        Intent intent = new Intent(this, ScanQrcodeActivity.class);
        startActivityForResult(intent, REQUEST_SCAN_QRCODE);
    }


}
