package com.normevik.tpmslibrary;

/**
 * Decodes a sensor's manufacturer data (company id removed) and hands it to the listener:
 * <pre>
 * 0-5   sensor Bluetooth address, most significant byte first
 * 6     record kind: 0x01 reading, 0x02 reading with sensor info
 * 7-8   pressure, unsigned, big-endian, in tenths of the unit
 * 9     pressure unit (UnitTypeConfig: 1 bar, 2 psi, 3 kPa)
 * 10    temperature, signed, degrees C
 * 11    battery voltage, unsigned, tenths of a volt
 * 12    state: 0x00 normal, 0x01 leak, 0x02 inflate, 0x03 start, 0x04 power on, 0x05 wake up,
 *       0x08 asks to be bound
 * kind 0x02 only:
 * 13    MCU version, tenths; 14 year - 2000; 15 month; 16 day; 17 BLE version, tenths
 * </pre>
 * Data of another kind or too short for its kind is dropped.
 */
public class TpmsScan {

    private final TpmsScanListener listener;

    public TpmsScan(TpmsScanListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes the first length bytes of data and calls the listener before returning.
     *
     * @param address    the device's Bluetooth address
     * @param name       the id the record is reported under
     * @param deviceName the device name, passed on to the listener
     */
    public void parse(String address, String name, int rssi, byte[] data, int length, String deviceName) {
        if (data == null) {
            return;
        }
        int size = Math.min(length, data.length);
        boolean withInfo = size >= 18 && data[6] == 0x02;
        if (size < 13 || (data[6] != 0x01 && !withInfo)) {
            return;
        }
        float pressure = (((data[7] & 0xFF) << 8) | (data[8] & 0xFF)) / 10f;
        float battery = (data[11] & 0xFF) / 10f;
        float version = withInfo ? (data[13] & 0xFF) / 10f : 0;
        int year = withInfo ? 2000 + (data[14] & 0xFF) : 0;
        int month = withInfo ? data[15] & 0xFF : 0;
        int day = withInfo ? data[16] & 0xFF : 0;
        float bleVersion = withInfo ? (data[17] & 0xFF) / 10f : 0;
        listener.onGetData(data, address, name, rssi, pressure, data[9] & 0xFF, battery, data[10], rssi,
                data[12] & 0xFF, version, year, month, day, bleVersion, deviceName);
    }
}
