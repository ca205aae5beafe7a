/*
 * Lets the user swap which wheel position each tire sensor belongs to, and edit a position's
 * device address by hand. Addresses are shown in four address views and are read from and written
 * back to SPUtils under ADDRESS_LEFT_FRONT and the three similar keys, where "0" means no device
 * is bound. A double tap on a wheel row goes through onClick to initTrans, which marks that row as
 * the source and captures its address and stored tpms record. A later single tap on another row
 * calls exchangeAddress, which swaps the displayed addresses, trades the two records' database
 * keys, saves all four addresses and sends broadcasts. The shared fields exchangeCode, isChange
 * and the source fields carry the selection from one tap to the next.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;
import zalvotia.net.cn.itpms.view.PopupDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.ParseData;

/**
 * 切换轮胎位置的Activity
 */
public class ChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 左前轮设备地址TextView
     */
    private TextView tv_address_left_front;
    /**
     * 右前轮设备地址TextView
     */
    private TextView tv_address_right_front;
    /**
     * 左后轮设备地址TextView
     */
    private TextView tv_address_left_rear;
    /**
     * 左前轮编号TextView
     */
    private TextView tv_num_left_front;
    /**
     * 右前轮编号TextView
     */
    private TextView tv_num_right_front;
    /**
     * 左后轮编号TextView
     */
    private TextView tv_num_left_rear;
    /**
     * 右后轮编号TextView
     */
    private TextView tv_num_right_rear;
    /**
     * 右后轮设备地址TextView
     */
    private TextView tv_address_right_rear;

    /**
     * Row containers for the four wheels, which are the tap targets for picking a source and a
     * swap target; the address views have their own listener that opens the edit dialog.
     */
    private LinearLayout ll_left_front;
    private LinearLayout ll_right_front;
    private LinearLayout ll_left_rear;
    private LinearLayout ll_right_rear;

    /**
     * Address view of the selected source position; exchangeAddress writes the target's old
     * address into it.
     */
    private TextView sourceAddressView;
    /**
     * Number view of the source position; it gets the red background while a swap is pending and
     * is reset afterwards.
     */
    private TextView transferView;
    /**
     * Source address text captured when the source is selected; it may be the please-bind
     * placeholder text, which the save step later turns back into "0".
     */
    private String transferID;
    /**
     * Record stored under the source position's key when the source is selected; null when
     * loadTpms returns null, in which case the swap deletes the row at the target key.
     */
    private tpms sourceTpms;
    /**
     * Source position of the pending swap. targetPosition is the target of the last exchange.
     */
    private Config.DevicePosition sourcePosition;
    private Config.DevicePosition targetPosition;
    /**
     * 2 while a source is selected and waiting for a target, 1 otherwise; exchangeAddress changes
     * no positions unless it is 2.
     */
    private int exchangeCode = 1;

    /**
     * Database keys per position as used by initTrans and exchangeAddress: key1 left front, key2
     * left rear, key3 right front, key4 right rear. This order differs from the left front, right
     * front, left rear, right rear order used for clickNum.
     */
    private long key1 = 1;
    private long key2 = 2;
    private long key3 = 3;
    private long key4 = 4;
    /**
     * 1 during the one-second window after a first tap on a row, 0 otherwise.
     */
    private int clickCode = 0;
    /**
     * Row that opened the current window: 1 left front, 2 right front, 3 left rear, 4 right rear,
     * 0 none. A second tap selects a source only if it hits that same row.
     */
    private int clickNum = 0;
    private ImageButton btn_title_right;
    /**
     * True from initTrans until exchangeAddress completes; while it is true, the first tap on any
     * row performs the swap.
     */
    private boolean isChange = false;
    private InitApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        application = (InitApplication) getApplication();
        // initViews must run before initData, because initData writes into the address views that
        // initViews looks up.
        initViews();
        initData();
    }

    /**
     * 初始化View，设置onClick事件
     */
    private void initViews() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_change, R.drawable.bg_imagebutton);
        tv_address_left_front = findViewById(R.id.tv_address_left_front);
        tv_address_right_front = findViewById(R.id.tv_address_right_front);
        tv_address_left_rear = findViewById(R.id.tv_address_left_rear);
        tv_address_right_rear = findViewById(R.id.tv_address_right_rear);
        tv_num_left_front = findViewById(R.id.tv_num_left_front);
        // Address views open showDataDialog; no listener is set on the number views, so selection
        // goes through the row containers.
        tv_address_left_front.setOnClickListener(this);
        tv_num_right_front = findViewById(R.id.tv_num_right_front);
        tv_address_right_front.setOnClickListener(this);
        tv_num_left_rear = findViewById(R.id.tv_num_left_rear);
        tv_address_left_rear.setOnClickListener(this);
        tv_num_right_rear = findViewById(R.id.tv_num_right_rear);
        tv_address_right_rear.setOnClickListener(this);

        ll_left_front = findViewById(R.id.ll_left_front);
        ll_left_front.setOnClickListener(this);
        ll_left_rear = findViewById(R.id.ll_left_rear);
        ll_left_rear.setOnClickListener(this);
        ll_right_front = findViewById(R.id.ll_right_front);
        ll_right_front.setOnClickListener(this);
        ll_right_rear = findViewById(R.id.ll_right_rear);
        ll_right_rear.setOnClickListener(this);

        btn_title_right = findViewById(R.id.btn_title_right);
        btn_title_right.setOnClickListener(this);

    }

    /**
     * 初始化View的数据（软件中保存的设备地址）
     */
    private void initData() {
        // SPUtils.get returns the stored value or the "0" default, so "0" covers both an unset key
        // and one cleared by a swap; such a position shows the please-bind text. The else branch
        // reads the value again and casts it to String.
        if (SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0").equals("0")) {
            tv_address_left_front.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_left_front.setText((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0").equals("0")) {
            tv_address_right_front.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_right_front.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_LEFT_REAR", "0").equals("0")) {
            tv_address_left_rear.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_left_rear.setText((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0").equals("0")) {
            tv_address_right_rear.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_right_rear.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
        }

    }

    /**
     * 记录待交换的轮胎位置及其数据，并高亮该位置
     *
     * @param i 被选中位置的id
     */
    private void initTrans(int i) {
        // Set before the id is matched; onClick passes only the four number view ids, so one
        // branch always applies.
        exchangeCode = 2;
        if (i == R.id.tv_num_left_front) {
            transferView = tv_num_left_front;
            sourceAddressView = tv_address_left_front;
            transferID = sourceAddressView.getText().toString().trim();
            // Loaded now, while the record still sits under the source key; exchangeAddress
            // overwrites that key later and relies on this copy.
            sourceTpms = getDBHelper().loadTpms(key1);
            sourcePosition = Config.DevicePosition.LEFT_FRONT;
        } else if (i == R.id.tv_num_right_front) {
            transferView = tv_num_right_front;
            sourceAddressView = tv_address_right_front;
            transferID = sourceAddressView.getText().toString().trim();
            sourceTpms = getDBHelper().loadTpms(key3);
            sourcePosition = Config.DevicePosition.RIGHT_FRONT;
        } else if (i == R.id.tv_num_left_rear) {
            transferView = tv_num_left_rear;
            sourceAddressView = tv_address_left_rear;
            transferID = sourceAddressView.getText().toString().trim();
            sourceTpms = getDBHelper().loadTpms(key2);
            sourcePosition = Config.DevicePosition.LEFT_REAR;
        } else if (i == R.id.tv_num_right_rear) {
            transferView = tv_num_right_rear;
            sourceAddressView = tv_address_right_rear;
            transferID = sourceAddressView.getText().toString().trim();
            sourceTpms = getDBHelper().loadTpms(key4);
            sourcePosition = Config.DevicePosition.RIGHT_REAR;
        }
        // Red background marks the pending source; exchangeAddress sets bg_theme_color back on
        // this same view.
        transferView.setBackgroundResource(R.drawable.bg_theme_red_color);
        isChange = true;
    }

    /**
     * 交换轮胎地址
     *
     * @param i 被点击位置的id
     */
    private void exchangeAddress(int i) {
        // Without a pending source the swap block is skipped, but the info map clearing at the end
        // still runs.
        if (exchangeCode == 2) {
            exchangeCode = 1;
            if (i == R.id.tv_num_left_front) {
                // The target's current address is copied into the source view before the target
                // view is overwritten; in the other order it would be lost. Example: source left
                // rear shows A and target left front shows B; afterwards left front shows A
                // (transferID) and left rear shows B.
                sourceAddressView.setText(tv_address_left_front.getText().toString().trim());
                tv_address_left_front.setText(transferID);
                targetPosition = Config.DevicePosition.LEFT_FRONT;
                // The target's record must be loaded before sourceTpms is written under the target key,
                // or this would read back sourceTpms itself. The two records then trade ids. If one
                // side is null, the row at its new key is deleted so no stale record remains.
                // Example: source right front (id 3), target left front (id 1). sourceTpms is saved as
                // id 1, and the old id-1 record is saved as id 3.
                tpms tpms = getDBHelper().loadTpms(key1);
                // Each case trades the records between the source key and key1. In the LEFT_FRONT
                // case source and target are the same row, so the database is left as it is and
                // both setText calls above write the same view.
                switch (sourcePosition) {
                    case LEFT_FRONT:

                        break;
                    case RIGHT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key1);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        if (tpms != null) {
                            tpms.setId(key3);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        break;
                    case LEFT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key1);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        if (tpms != null) {
                            tpms.setId(key2);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        break;
                    case RIGHT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key1);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        if (tpms != null) {
                            tpms.setId(key4);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        break;
                }
            } else if (i == R.id.tv_num_right_front) {
                sourceAddressView.setText(tv_address_right_front.getText().toString().trim());
                tv_address_right_front.setText(transferID);
                targetPosition = Config.DevicePosition.RIGHT_FRONT;
                // Same swap pattern as the left front branch, with key3 as the target key.
                tpms tpms = getDBHelper().loadTpms(key3);
                switch (sourcePosition) {
                    case LEFT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key3);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        if (tpms != null) {
                            tpms.setId(key1);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        break;
                    // Source and target are the same position, so no record moves.
                    case RIGHT_FRONT:
                        break;
                    case LEFT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key3);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        if (tpms != null) {
                            tpms.setId(key2);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        break;
                    case RIGHT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key3);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        if (tpms != null) {
                            tpms.setId(key4);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        break;
                }
            } else if (i == R.id.tv_num_left_rear) {
                sourceAddressView.setText(tv_address_left_rear.getText().toString().trim());
                tv_address_left_rear.setText(transferID);
                targetPosition = Config.DevicePosition.LEFT_REAR;
                // Same swap pattern with key2 as the target key.
                tpms tpms = getDBHelper().loadTpms(key2);
                switch (sourcePosition) {
                    case LEFT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key2);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        if (tpms != null) {
                            tpms.setId(key1);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        break;
                    case RIGHT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key2);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        if (tpms != null) {
                            tpms.setId(key3);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        break;
                    case LEFT_REAR:
                        break;
                    case RIGHT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key2);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        if (tpms != null) {
                            tpms.setId(key4);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        break;
                }
            } else if (i == R.id.tv_num_right_rear) {
                sourceAddressView.setText(tv_address_right_rear.getText().toString().trim());
                tv_address_right_rear.setText(transferID);
                targetPosition = Config.DevicePosition.RIGHT_REAR;
                // Same swap pattern with key4 as the target key.
                tpms tpms = getDBHelper().loadTpms(key4);
                switch (sourcePosition) {
                    case LEFT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key4);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        if (tpms != null) {
                            tpms.setId(key1);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key1);
                        }
                        break;
                    case RIGHT_FRONT:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key4);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        if (tpms != null) {
                            tpms.setId(key3);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key3);
                        }
                        break;
                    case LEFT_REAR:
                        if (sourceTpms != null) {
                            sourceTpms.setId(key4);
                            getDBHelper().addOrReplace(sourceTpms);
                        } else {
                            getDBHelper().deleteByKey(key4);
                        }
                        if (tpms != null) {
                            tpms.setId(key2);
                            getDBHelper().addOrReplace(tpms);
                        } else {
                            getDBHelper().deleteByKey(key2);
                        }
                        break;
                    case RIGHT_REAR:
                        break;
                }
            }

            // Runs after the database writes, so anything reacting to the voice message or the
            // broadcast finds the records already under their new keys.
            VoiceMsgUtils.getVoiceMsgUtils(this).switchState(sourcePosition, targetPosition);
            BroadCastUtils.sendBroadcast(new Intent("BROADCAST_SWITCH_TIRE"), this);
            // All four addresses are saved from the displayed text, not just the two swapped ones.
            // A view showing the please-bind text, compared after trim, is stored as "0", so
            // initData shows it as unbound again.
            if (tv_address_left_front.getText().toString().trim().equals(getResources().getString(R.string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_LEFT_FRONT", "0");
            } else {
                SPUtils.put(this, "ADDRESS_LEFT_FRONT", tv_address_left_front.getText().toString().trim());
            }
            if (tv_address_left_rear.getText().toString().trim().equals(getResources().getString(R.string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_LEFT_REAR", "0");
            } else {
                SPUtils.put(this, "ADDRESS_LEFT_REAR", tv_address_left_rear.getText().toString().trim());
            }
            if (tv_address_right_front.getText().toString().trim().equals(getResources().getString(R.string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_RIGHT_FRONT", "0");
            } else {
                SPUtils.put(this, "ADDRESS_RIGHT_FRONT", tv_address_right_front.getText().toString().trim());
            }
            if (tv_address_right_rear.getText().toString().trim().equals(getResources().getString(R.string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_RIGHT_REAR", "0");
            } else {
                SPUtils.put(this, "ADDRESS_RIGHT_REAR", tv_address_right_rear.getText().toString().trim());
            }
            // Clearing isChange and sourceTpms ends the pending state; the next swap needs a new
            // double tap.
            transferView.setBackgroundResource(R.drawable.bg_theme_color);
            isChange = false;
            sourceTpms = null;
        }
        // Outside the exchangeCode check, so every call, with or without a swap, sets the
        // application's info map to null and sends "clearMap".
        application.setInfoMap(null);
        BroadCastUtils.sendBroadcast(new Intent("clearMap"), this);
    }

    /**
     * 弹出对话框，输入设备的地址
     *
     * @param addressView TextView
     * @param keyAddress  保存到SharePreference的键值
     */
    private void showDataDialog(final TextView addressView, final String keyAddress) {
        // The view is inflated once and captured by the OK handler, which reads the EditText from
        // it when the button is pressed.
        final View view = LayoutInflater.from(this).inflate(R.layout.dailog_view, null);
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.input_tire_id)).setView(view)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = view.findViewById(R.id.et_tire_id);
                        // Input is accepted only if ParseData.isDeviceId passes. The shown value
                        // and the stored value are both the HandleDatas.toUpperCase form of it.
                        // Invalid input only shows an error and saves nothing.
                        if (ParseData.isDeviceId(editText.getText().toString().trim())) {
                            addressView.setText(HandleDatas.toUpperCase(editText.getText().toString().trim()));
                            SPUtils.put(ChangeActivity.this, keyAddress, HandleDatas.toUpperCase(editText.getText().toString().trim()));
                        } else {
                            new AlertDialog.Builder(ChangeActivity.this).setTitle(getResources().getString(R.string.error_tire_id))
                                    .setNegativeButton(getResources().getString(R.string.ok), null).show();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity closes whenever it leaves the foreground, so a pending source selection is
        // dropped.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_left) {
            finish();
        } else if (id == R.id.btn_title_right) {
            // Help popup anchored to the title bar view.
            PopupDialog popupDialog = new PopupDialog(ChangeActivity.this, R.string.help_change);
            popupDialog.showPopupWindow(findViewById(R.id.change_activity_title));
        } else if (id == R.id.tv_address_left_front) {
            // Each address view edits its own SPUtils key; the dialog saves as soon as OK is
            // pressed, independent of any pending swap.
            showDataDialog(tv_address_left_front, "ADDRESS_LEFT_FRONT");
        } else if (id == R.id.tv_address_right_front) {
            showDataDialog(tv_address_right_front, "ADDRESS_RIGHT_FRONT");
        } else if (id == R.id.tv_address_left_rear) {
            showDataDialog(tv_address_left_rear, "ADDRESS_LEFT_REAR");
        } else if (id == R.id.tv_address_right_rear) {
            showDataDialog(tv_address_right_rear, "ADDRESS_RIGHT_REAR");
        } else if (id == R.id.ll_left_front) {
            // A first tap opens a one-second window (clickCode 1, clickNum 1). A second tap inside
            // the window closes it and, because it hit the same row, makes this row the source.
            // Example: double tap left front, then later tap right rear once, and the two
            // positions swap. A tap on a different row inside the window only closes the window.
            if (clickCode == 0) {
                clickCode = 1;
                clickNum = 1;
                // With a source pending, the first tap swaps at once; a quick second tap on the
                // same row then also selects this row as a new source.
                if (isChange) {
                    exchangeAddress(R.id.tv_num_left_front);
                }
                // The reset runs 1000 ms after the first tap, even if a second tap has already
                // cleared clickCode.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCode = 0;
                        clickNum = 0;
                    }
                }, 1000);
            } else {
                clickCode = 0;
                if (clickNum == 1) {
                    initTrans(R.id.tv_num_left_front);
                }
            }
        } else if (id == R.id.ll_right_front) {
            // Same double-tap handling as the left front row, with clickNum 2.
            if (clickCode == 0) {
                clickCode = 1;
                clickNum = 2;
                if (isChange) {
                    exchangeAddress(R.id.tv_num_right_front);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCode = 0;
                        clickNum = 0;
                    }
                }, 1000);
            } else {
                clickCode = 0;
                if (clickNum == 2) {
                    initTrans(R.id.tv_num_right_front);
                }
            }
        } else if (id == R.id.ll_left_rear) {
            // Same double-tap handling, with clickNum 3.
            if (clickCode == 0) {
                clickCode = 1;
                clickNum = 3;
                if (isChange) {
                    exchangeAddress(R.id.tv_num_left_rear);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCode = 0;
                        clickNum = 0;
                    }
                }, 1000);
            } else {
                clickCode = 0;
                if (clickNum == 3) {
                    initTrans(R.id.tv_num_left_rear);
                }
            }
        } else if (id == R.id.ll_right_rear) {
            // Same double-tap handling, with clickNum 4.
            if (clickCode == 0) {
                clickCode = 1;
                clickNum = 4;
                if (isChange) {
                    exchangeAddress(R.id.tv_num_right_rear);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCode = 0;
                        clickNum = 0;
                    }
                }, 1000);
            } else {
                clickCode = 0;
                if (clickNum == 4) {
                    initTrans(R.id.tv_num_right_rear);
                }
            }
        }
    }
}
