/*
 * Scans for tyre-pressure sensor advertisements over Bluetooth LE and passes decoded readings to a
 * subclass. onCreate gets the adapter and registers for adapter state broadcasts. A client binds,
 * gets the instance through LocalBinder and calls startScan with a map from wheel position to
 * sensor id, or with null to discover sensors. Both scan callbacks keep only devices named with a
 * leading T or t and pass the raw record to scanBleDevice. Matched readings go to getTyreInfoMap,
 * and discovered sensors are reported by id through getBindDevice.
 */
package cn.net.zalvotia.tpmsservice.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.scandecoder.ScanRecord;
import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.L;
import cn.net.zalvotia.tpmsservice.utils.ParseData;
import cn.net.zalvotia.tpmsservice.utils.TpmsZalvotiaConfig;
import cn.net.zalvotia.tpmsservice.utils.TpmsOtherConfig;

import com.normevik.tpmslibrary.TpmsScan;
import com.normevik.tpmslibrary.TpmsScanListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Tpms设备扫描的服务<br>
 * 1.强大灵活的蓝牙扫描能力，支持传入多个Tpms模块ID。<br>
 * 2.携带了蓝牙打开、关闭的相关广播以供中转。<br>
 *
 */
public abstract class ScanService extends Service {

    private static final String TAG = "ScanService";

    /**
     * Both fields are filled by onInitialize during onCreate, so they are null until the service
     * is created; adapter also stays null when the device has no Bluetooth adapter.
     */
    protected BluetoothManager bluetoothManager = null;
    protected BluetoothAdapter adapter = null;

    /**
     * Guards stopScan so the scanners are only stopped after a successful startScan; it is reset
     * to false even when the adapter is already off.
     */
    private boolean mIsScanning = false;// 是否正在扫描设备
    /**
     * Null means discovery mode: scanBleDevice and the TpmsScan listener then report sensor ids
     * through getBindDevice instead of matching them to positions.
     */
    private EnumMap<Config.DevicePosition, String> deviceIdMap = null;// 需要扫描的Tpms的ID

    /**
     * Created once on the first new-scanner start and then reused, so stopScan can stop the same
     * callback instance that startScan registered.
     */
    private MyScanCallback mScanCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind, but each one hands back this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true tells Android to call onRebind, rather than onBind, when a client binds
        // again after all clients have unbound.
        return true;
    }

    public class LocalBinder extends Binder {
        public ScanService getScanService() {
            return ScanService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the receiver is registered so that adapter is set before any state
        // callback can call stopScan.
        onInitialize();
        /**** 注册蓝牙广播监听 ****/
        registerReceiver(mainBroadcastReceiver, makeIntentFilter());
    }

    /**
     * 创建广播过滤器
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * 蓝牙广播接收器
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra yields -1, which matches no case, so the intent is ignored.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothTurningOn();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothStateOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothTurningOff();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothStateOff();
                        break;
                }
            }
        }
    };


    /**
     * 蓝牙未打开
     */
    protected void bluetoothStateOff() {
    }

    /**
     * 蓝牙已打开
     */
    protected void bluetoothStateOn() {
    }

    /**
     * 蓝牙打开中
     */
    protected void bluetoothTurningOn() {
    }

    /**
     * 蓝牙关闭中
     */
    protected void bluetoothTurningOff() {
        // Stops scanning before the adapter goes down; a subclass that overrides this loses that
        // stop unless it calls super.
        stopScan();
    }

    /**
     * 判断设备是否支持蓝牙BLE
     * @return boolean
     */
    public boolean ensureBLESupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 蓝牙是否已经开启
     * @return boolean
     */
    public boolean isBLEEnabled() {
        // False when the device has no adapter, so startScan throws instead of dereferencing a
        // null adapter.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 开始扫描蓝牙设备
     * @param deviceIdMap 传入要扫描的设备的ID<br>
     * 1.Pair值：正向、侧向代表所在位置，值则为两种方式：<br>
     * 1.一种为Tpms上的ID<br>
     * 2.一种为本应用自行绑定设备时生存的唯一识别码<br>
     *  @return boolean
     */
    public boolean startScan(EnumMap<Config.DevicePosition, String> deviceIdMap) {
        // Uses the low-latency mode and the BluetoothLeScanner path by default.
        return startScan(deviceIdMap, ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    /**
     * 开始扫描蓝牙设备
     * @param deviceIdMap 传入要扫描的设备的ID<br>
     * @param scanMode SCAN_MODE_LOW_POWER/SCAN_MODE_BALANCED/SCAN_MODE_LOW_LATENCY

     @return boolean
     */
    public boolean startScan(EnumMap<Config.DevicePosition, String> deviceIdMap, int scanMode) {
        return startScan(deviceIdMap, scanMode, true);
    }

    /**
     * 开始扫描蓝牙设备
     * @param deviceIdMap 传入要扫描的设备的ID<br>
     * @param scanMode SCAN_MODE_LOW_POWER/SCAN_MODE_BALANCED/SCAN_MODE_LOW_LATENCY
     * @param useBleScanner true:是否使用新版扫描器模式，false:使用旧扫描模式
     * @return boolean
     */
    public boolean startScan(EnumMap<Config.DevicePosition, String> deviceIdMap, int scanMode, boolean useBleScanner) {

        // The map is stored before the enabled check, so a failed call still replaces the previous
        // map and switches between matching and discovery mode.
        this.deviceIdMap = deviceIdMap;
        if (!isBLEEnabled()) {
            throw new UnsupportedOperationException("Bluetooth is not enabled!");
        }

        if (useBleScanner) {
            // The callback is reused across restarts so stopScan can remove the same instance.
            if (mScanCallback == null) {
                mScanCallback = new MyScanCallback();
            }
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(scanMode);
            // Match mode and callback type exist only from API 23; aggressive matching with
            // all-matches reporting delivers every advertisement seen, not just the first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 this limits results to legacy advertisements, so extended
                // advertising packets are not reported.
                builder.setLegacy(true);
            }
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            filterBuilder.setServiceUuid(TpmsZalvotiaConfig.ZALVOTIA_UUID, TpmsZalvotiaConfig.ZALVOTIA_UUID_MASK);
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(filterBuilder.build());
            // Only advertisements whose service UUID matches ZALVOTIA_UUID under the mask are
            // delivered. The legacy path at the else branch has no such filter and relies on the
            // name check alone.
            adapter.getBluetoothLeScanner().startScan(filters, builder.build(), mScanCallback);
            // Set without waiting for confirmation; a start failure is reported only to
            // MyScanCallback.onScanFailed, which leaves the flag unchanged. The legacy path
            // instead uses the boolean that startLeScan returns.
            mIsScanning = true;
        } else {
            mIsScanning = adapter.startLeScan(mLEScanCallback);
        }
        L.e(TAG, "------------------------startScan");
        return mIsScanning;
    }

    /**
     * 获取传入的设备ID
     * @return EnumMap
     */
    public EnumMap<Config.DevicePosition, String> getDeviceIdMap() {
        return deviceIdMap;
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (mIsScanning) {
            if (adapter != null && adapter.isEnabled()) {
                // Both stop calls are made whichever path started the scan; the new-scanner stop
                // is skipped when no callback was ever created.
                if (adapter.getBluetoothLeScanner() != null  && mScanCallback!=null) {
                    adapter.getBluetoothLeScanner().stopScan(mScanCallback);
                }
                adapter.stopLeScan(mLEScanCallback);
            }
            // Cleared even when the adapter is off, since the platform ends scans itself when
            // Bluetooth turns off.
            mIsScanning = false;
            L.e(TAG, "------------------------stopScan");
        }
    }

    /**
     * 是否正在扫描
     * @return boolean
     */
    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * 初始化服务
     */
    protected void onInitialize() {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

    /**
     * Built once per service instance; its listener receives values that the library decodes from
     * the manufacturer data passed to parse.
     */
    private TpmsScan tpmsScan = new TpmsScan(new TpmsScanListener() {
        @Override
        public void onGetData(byte[] scanRecord, String address, String name, int rssi, float tyrePressure, int tyreUnit, float batteryLevel, int tyreTemp, int signal, int tpmsState, float version, int year, int month, int day,float bleVersion,  String deviceName) {
            L.i(TAG, "onGetData :mac:" + address + " name:" + name + " rssi:" + rssi +
                    " pressure :" + tyrePressure + " pressureUnit :" + tyreUnit +
                    " battery:" + batteryLevel + "% temp:" + tyreTemp + " status:" + tpmsState + " mcuVersion:" + version + " bytes:" + ParseData.arr2Str(scanRecord));

            // Subclasses can reject a reading here by overriding checkInfoDate; the default always
            // returns true.
            if (!checkInfoDate(scanRecord, address, name, version, year, month, day,bleVersion,deviceName)) {
                return;
            }
            if (deviceIdMap != null) {
                // EnumMap iterates in position order, and the return after the first match means a
                // sensor id listed under two positions only reaches the first.
                for (Config.DevicePosition devicePosition : deviceIdMap.keySet()) {
                    String deviceId = deviceIdMap.get(devicePosition);
                    if (TextUtils.equals(name, deviceId)) {
                        // NORMAL is kept for any state code not listed below, for example 0x00 or
                        // 0x08.
                        Config.DeviceState deviceState = Config.DeviceState.NORMAL;
                        switch (tpmsState) {
                            case 0x01:
                                deviceState = Config.DeviceState.LEAK;
                                break;
                            case 0x02:
                                deviceState = Config.DeviceState.INFLATE;
                                break;
                            case 0x03:
                                deviceState = Config.DeviceState.START;
                                break;
                            case 0x04:
                                deviceState = Config.DeviceState.POWER_ON;
                                break;
                            case 0x05:
                                deviceState = Config.DeviceState.WEAK_UP;
                                break;
                            default:
                                L.i("未识别的指令:" + tpmsState);
                                break;
                        }
                        TyreInfo tyreInfo = new TyreInfo(batteryLevel, tyrePressure, tyreUnit, tyreTemp, deviceState, ParseData.getTime());
                        getTyreInfoMap(scanRecord, devicePosition, name, tyreInfo);
                        return;
                    }
                }
            } else {
                // Only these state codes report an unbound sensor. The MAC is reduced to its last
                // six hex digits, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and then DDEEFF.
                if (tpmsState == 0x01 || tpmsState == 0x02 || tpmsState == 0x04 || tpmsState == 0x08) {
                    String addressWithoutColons = address.replaceAll(":", "").trim();
                    getBindDevice(addressWithoutColons.substring(addressWithoutColons.length() - 6));
                }
            }

        }
    });

    /**
     * Hook called before each TpmsScan reading is matched; the default only logs the record,
     * firmware values and date, and accepts it.
     */
    protected boolean checkInfoDate(byte[] scanRecord, String address, String name, float version, int year, int month, int day,float bleVersion,  String deviceName) {

        L.i(TAG, "自定义厂商数据=" + ParseData.arr2Str(scanRecord) +
                "\nMac=" + address + "\nName=" + name + "\nmcuVersion=" + version +
                "\ntime:" + year + "-" + month + "-" + day + "\nbleVersion=" + bleVersion + "\ndeviceName=" + deviceName);

        return true;
    }

    /**
     * Stops any scan and removes the receiver registered in onCreate, so the callbacks stop
     * reaching a destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        unregisterReceiver(mainBroadcastReceiver);
    }

    private class MyScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Results without a parsed record carry no manufacturer data, so they are dropped
            // before the name filter.
            if (result.getScanRecord() == null) {
                return;
            }
            String deviceName = device.getName();
            L.i(TAG, "device name = " + deviceName);
            // Same name-prefix filter as the legacy callback, so both scan paths pass the same
            // devices on to scanBleDevice.
            if (!TextUtils.isEmpty(deviceName) && (deviceName.startsWith("T") || deviceName.startsWith("t"))) {
                scanBleDevice(result.getScanRecord().getBytes(), device, result.getRssi());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

    }

    /**
     * Used when startScan is called with useBleScanner false; it receives the raw record bytes
     * directly and has no service UUID filter.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();
            if (!TextUtils.isEmpty(deviceName) && (deviceName.startsWith("T") || deviceName.startsWith("t"))) {
                L.i(TAG, "device name = " + deviceName);
                scanBleDevice(scanRecord, device, rssi);
            }

        }

    };

    /**
     * Null and empty are treated alike so the decoders below are never handed an absent payload.
     */
    private boolean isArrEmpty(byte[] byteArr) {
        return byteArr == null || byteArr.length == 0;
    }

    private boolean isListEmpty(List<ParcelUuid> parcelUuidList) {
        return parcelUuidList == null || parcelUuidList.size() == 0;
    }

    /**
     * Handles the five-character id format for one map entry. The payload is cut from the marker
     * index with getDataByte and its decoded id is compared to the entry's id. On a match the
     * TyreInfo goes to getTyreInfoMap with a null record, since TpmsScan's raw bytes are not used
     * on this path.
     */
    private void returnSystemTyreInfo(Map.Entry<Config.DevicePosition, String> entry, String id, byte[] manufacturerData, int index) {
        for (int i = 0; i < manufacturerData.length; i++) {
            L.e(TAG, "manufacturerData[" + i + "] = " + ParseData.binaryToHex(manufacturerData[i]));
        }
        byte[] dataByte = TpmsOtherConfig.getDataByte(manufacturerData, index, 4);

        String deviceId = TpmsOtherConfig.getDeviceId(dataByte);
        if (id.equals(deviceId)) {
            TyreInfo tyreInfo = TpmsOtherConfig.getTyreInfo(dataByte);
            L.e(TAG, tyreInfo.toString());
            getTyreInfoMap(null, entry.getKey(), id, tyreInfo);
        }
    }

    /**
     * sRecord: 扫描到的广播数据   device: 扫描到的设备   rssi: BLE设备信号的相对强度
     */
    private void scanBleDevice(byte[] sRecord, BluetoothDevice device, int rssi) {
        // With a map, each record is checked against every non-empty id. Entries with empty ids
        // are skipped, and the record is parsed again for each entry.
        if (deviceIdMap != null) {
            for (Map.Entry<Config.DevicePosition, String> entry : deviceIdMap.entrySet()) {
                String id = entry.getValue();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ScanRecord scanRecord = ScanRecord.parseFromBytes(sRecord);
                if (scanRecord != null) {
                    byte[] manufacturerData = scanRecord.getManufacturerSpecificData();
                    if (!isArrEmpty(manufacturerData)) {
                        // The id length picks the protocol: six characters means a suffix of the
                        // ZALVOTIA broadcast address, five means a TpmsOtherConfig device id, and
                        // any other length is ignored.
                        switch (id.length()) {
                            case 6:
                                List<ParcelUuid> uuids = scanRecord.getServiceUuids();
                                // Checks the parsed service UUID list as well, because records
                                // from the legacy callback arrive without the scan filter.
                                if (!isListEmpty(uuids) && uuids.contains(TpmsZalvotiaConfig.ZALVOTIA_UUID)) {
                                    String broadAddress = TpmsZalvotiaConfig.getAddress(manufacturerData);
                                    Log.i(TAG, "broadAddress " + broadAddress);
                                    if (!TextUtils.isEmpty(broadAddress)) {
                                        // The id matches as an address suffix, so an id of DDEEFF
                                        // matches a broadcast address ending in DDEEFF. The full
                                        // payload is then handed to TpmsScan, whose listener does
                                        // the position lookup.
                                        if (broadAddress.endsWith(id)) {
                                            L.i(TAG, "manufacturerData = " + ParseData.arr2Str(manufacturerData));
                                            // The matched id is passed in the second argument, and
                                            // the full manufacturer data with its length.
                                            tpmsScan.parse(device.getAddress(), id, rssi, manufacturerData, manufacturerData.length, device.getName());
                                        }
                                    }
                                }
                                break;
                            case 5:
                                int index = TpmsOtherConfig.isByteContain(manufacturerData, TpmsOtherConfig.UUID);
                                L.e(TAG, "index = " + index);
                                // -1 means the TpmsOtherConfig marker was not found in the
                                // manufacturer data, so this format does not apply.
                                if (index != -1) {
                                    returnSystemTyreInfo(entry, id, manufacturerData, index);
                                }
                                break;

                        }
                    }
                }

            }
        } else {
            // Discovery mode: no position matching is done; each recognised sensor is reported by
            // id through getBindDevice for the subclass to decide on binding.
            ScanRecord scanRecord = ScanRecord.parseFromBytes(sRecord);
            String mac = device.getAddress();

            if (scanRecord != null) {
                byte[] manufacturerData = scanRecord.getManufacturerSpecificData();
                if (!isArrEmpty(manufacturerData)) {
                    L.e(ParseData.arr2Str(manufacturerData));
                    int index = TpmsOtherConfig.isByteContain(manufacturerData, TpmsOtherConfig.UUID);
                    // The TpmsOtherConfig marker is checked first. Only records without it fall
                    // through to the ZALVOTIA_UUID service check.
                    if (index != -1) {
                        // The same extraction as returnSystemTyreInfo, but the decoded id is
                        // reported for binding instead of being compared.
                        byte[] dataByte = TpmsOtherConfig.getDataByte(manufacturerData, index, 4);

                        String deviceId = TpmsOtherConfig.getDeviceId(dataByte);
                        L.e(TAG, "deviceId = " + deviceId);
                        if (!TextUtils.isEmpty(deviceId)) {
                            getBindDevice(deviceId);
                        }

                    } else {
                        List<ParcelUuid> uuids = scanRecord.getServiceUuids();
                        if (!isListEmpty(uuids) && uuids.contains(TpmsZalvotiaConfig.ZALVOTIA_UUID)) {
                            String broadAddress = TpmsZalvotiaConfig.getAddress(manufacturerData);
                            if (!TextUtils.isEmpty(broadAddress)) {
                                L.e(TAG, ParseData.arr2Str(manufacturerData));
                                TyreInfo tyreInfo = TpmsZalvotiaConfig.getTyreInfo(manufacturerData);
                                if (tyreInfo != null) {
                                    // Only LEAK, INFLATE, POWER_ON and UNKNOWN states report the
                                    // sensor, using the last six characters of its broadcast
                                    // address; other states are ignored.
                                    switch (tyreInfo.getDeviceState()) {
                                        case LEAK:
                                        case INFLATE:
                                        case POWER_ON:
                                        case UNKNOWN:
                                            getBindDevice(broadAddress.substring(broadAddress.length() - 6));
                                            break;
                                        default:
                                            break;
                                    }

                                } else {
                                    // When TpmsZalvotiaConfig cannot build a TyreInfo, the record
                                    // goes to TpmsScan instead. In discovery mode its listener
                                    // then ends in the state check on the null-map branch.
                                    tpmsScan.parse(device.getAddress(), mac, rssi, manufacturerData, manufacturerData.length, device.getName());
                                }
                            }

                        }
                    }
                }
            }

    }}

    /**
     * 获取每个tpms实体数据
     * @param scanRecord 广播数据
     * @param position 设备位置
     * @param deviceId 设备ID
     * @param tyreInfo tpms发送返回值
     */
    protected abstract void getTyreInfoMap(byte[] scanRecord, Config.DevicePosition position, String deviceId, TyreInfo tyreInfo);

    /***
     * 获取广播的设备的ID待程序判断是否绑定
     * @param deviceId deviceId
     */
    protected abstract void getBindDevice(String deviceId);

}
