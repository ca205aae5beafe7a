package cn.net.zalvotia.tpmsservice.utils;

import android.os.ParcelUuid;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;

/**
 * Sensors that advertise the 16-bit service UUID 0x5A54 (ZALVOTIA_UUID). Their manufacturer
 * data (after the company id, see ScanRecord):
 * <pre>
 * 0-5   sensor Bluetooth address, most significant byte first; the last 3 bytes are the
 *       6-character id ("AABBCCDDEEFF" gives "DDEEFF")
 * 6     record kind: 0x01 reading, 0x02 reading with sensor info (read by TpmsScan only)
 * 7-8   pressure, unsigned, big-endian, in tenths of the unit
 * 9     pressure unit: 1 bar, 2 psi, 3 kPa
 * 10    temperature, signed, degrees C
 * 11    battery voltage, unsigned, tenths of a volt
 * 12    state: 0x00 normal, 0x01 leak, 0x02 inflate, 0x03 start, 0x04 power on, 0x05 wake up,
 *       anything else unknown
 * kind 0x02 only (TpmsScan):
 * 13    MCU version, tenths; 14 year - 2000; 15 month; 16 day; 17 BLE version, tenths
 * </pre>
 */
public class TpmsZalvotiaConfig {

    public static final ParcelUuid ZALVOTIA_UUID = ParcelUuid.fromString("00005A54-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid ZALVOTIA_UUID_MASK = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");

    /**
     * @return the sensor address as 12 upper-case hex characters, or null when the data is shorter than 6 bytes
     */
    public static String getAddress(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(ParseData.binaryToHex(manufacturerData[i]));
        }
        return sb.toString();
    }

    /**
     * @return the reading of a kind 0x01 record, or null for any other data
     */
    public static TyreInfo getTyreInfo(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 13 || manufacturerData[6] != 0x01) {
            return null;
        }
        float pressure = (((manufacturerData[7] & 0xFF) << 8) | (manufacturerData[8] & 0xFF)) / 10f;
        int pressureUnit = manufacturerData[9] & 0xFF;
        int temp = manufacturerData[10];
        float battery = (manufacturerData[11] & 0xFF) / 10f;
        return new TyreInfo(battery, pressure, pressureUnit, temp, getDeviceState(manufacturerData[12] & 0xFF), ParseData.getTime());
    }

    private static Config.DeviceState getDeviceState(int state) {
        switch (state) {
            case 0x00:
                return Config.DeviceState.NORMAL;
            case 0x01:
                return Config.DeviceState.LEAK;
            case 0x02:
                return Config.DeviceState.INFLATE;
            case 0x03:
                return Config.DeviceState.START;
            case 0x04:
                return Config.DeviceState.POWER_ON;
            case 0x05:
                return Config.DeviceState.WEAK_UP;
            default:
                return Config.DeviceState.UNKNOWN;
        }
    }
}
