package com.normevik.tpmslibrary;

/**
 * Receives each record TpmsScan decodes.
 */
public interface TpmsScanListener {

    /**
     * @param scanRecord   the decoded bytes
     * @param address      the device's Bluetooth address
     * @param name         the id given to TpmsScan.parse
     * @param tyrePressure pressure in tyreUnit (UnitTypeConfig: 1 bar, 2 psi, 3 kPa)
     * @param batteryLevel battery voltage, V
     * @param tyreTemp     temperature, degrees C
     * @param signal       received signal strength, dBm
     * @param tpmsState    state code
     * @param version      MCU version (0 when not sent)
     * @param bleVersion   BLE version (0 when not sent)
     * @param deviceName   the device name
     */
    void onGetData(byte[] scanRecord, String address, String name, int rssi, float tyrePressure, int tyreUnit,
                   float batteryLevel, int tyreTemp, int signal, int tpmsState, float version, int year,
                   int month, int day, float bleVersion, String deviceName);
}
