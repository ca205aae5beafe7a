/*
 * Holds license settings under an id: for each of device name, MAC, BLE version and MCU version, a
 * boolean switch paired with a list of string values. It is a plain mutable holder with getters,
 * setters and a toString for logging, and none of its methods check or combine the values.
 */
package zalvotia.net.cn.itpms.license;

import java.util.List;

public class LicenseInfoBean {

    private int mId;
    /**
     * Each switch goes with the list of the same kind below, and nothing here keeps a switch and
     * its list in step.
     */
    private boolean mDeviceNameSwitch;
    private boolean mMacSwitch;
    private boolean mBleVersionSwitch;
    private boolean mMcuVersionSwitch;
    /**
     * Lists are stored as given, not copied, so a caller that later changes its list changes what
     * this bean reports; a null argument stays null.
     */
    private List<String> mDeviceNameList;
    private List<String> mMacList;
    private List<String> mBleVersionList;
    private List<String> mMcuVersionList;

    /**
     * Arguments alternate switch then list for each kind, in the order name, MAC, BLE, MCU, after
     * the id, which differs from the field order. Swapping two arguments of the same type still
     * compiles.
     */
    public LicenseInfoBean(int id, boolean deviceNameSwitch, List<String> deviceNameList, boolean macSwitch, List<String> macList, boolean bleVersionSwitch, List<String> bleVersionList, boolean mcuVersionSwitch, List<String> mcuVersionList) {
        this.mId = id;
        this.mDeviceNameSwitch = deviceNameSwitch;
        this.mDeviceNameList = deviceNameList;
        this.mMacSwitch = macSwitch;
        this.mMacList = macList;
        this.mBleVersionSwitch = bleVersionSwitch;
        this.mBleVersionList = bleVersionList;
        this.mMcuVersionSwitch = mcuVersionSwitch;
        this.mMcuVersionList = mcuVersionList;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isDeviceNameSwitch() {
        return mDeviceNameSwitch;
    }

    public void setDeviceNameSwitch(boolean deviceNameSwitch) {
        this.mDeviceNameSwitch = deviceNameSwitch;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    public List<String> getDeviceNameList() {
        return mDeviceNameList;
    }

    public void setDeviceNameList(List<String> deviceNameList) {
        this.mDeviceNameList = deviceNameList;
    }

    public boolean isMacSwitch() {
        return mMacSwitch;
    }

    public void setMacSwitch(boolean macSwitch) {
        this.mMacSwitch = macSwitch;
    }

    public List<String> getMacList() {
        return mMacList;
    }

    public void setMacList(List<String> macList) {
        this.mMacList = macList;
    }

    public boolean isBleVersionSwitch() {
        return mBleVersionSwitch;
    }

    public void setBleVersionSwitch(boolean bleVersionSwitch) {
        this.mBleVersionSwitch = bleVersionSwitch;
    }

    public List<String> getBleVersionList() {
        return mBleVersionList;
    }

    public void setBleVersionList(List<String> bleVersionList) {
        this.mBleVersionList = bleVersionList;
    }

    public boolean isMcuVersionSwitch() {
        return mMcuVersionSwitch;
    }

    public void setMcuVersionSwitch(boolean mcuVersionSwitch) {
        this.mMcuVersionSwitch = mcuVersionSwitch;
    }

    public List<String> getMcuVersionList() {
        return mMcuVersionList;
    }

    public void setMcuVersionList(List<String> mcuVersionList) {
        this.mMcuVersionList = mcuVersionList;
    }

    @Override
    public String toString() {
        // Each list is printed through its own toString, and a null list shows as "null".
        return "LicenseInfoBean{" +
                "mId=" + mId +
                ", mDeviceNameSwitch=" + mDeviceNameSwitch +
                ", mDeviceNameList=" + mDeviceNameList +
                ", mMacSwitch=" + mMacSwitch +
                ", mMacList=" + mMacList +
                ", mBleVersionSwitch=" + mBleVersionSwitch +
                ", mBleVersionList=" + mBleVersionList +
                ", mMcuVersionSwitch=" + mMcuVersionSwitch +
                ", mMcuVersionList=" + mMcuVersionList +
                '}';
    }
}
