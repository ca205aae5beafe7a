package cn.net.zalvotia.tpmsservice.utils;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import com.normevik.tpmslibrary.UnitTypeConfig;

import java.util.Locale;

/**
 * Sensors found by the marker UUID = A5 5A anywhere in the manufacturer data (after the company
 * id, see ScanRecord). The record is the marker followed by 4 data bytes:
 * <pre>
 * 0-1   marker A5 5A (the index isByteContain returns)
 * 2-3   id, unsigned, big-endian; the 5-character id is its 5 decimal digits ("%05d", 0x3039 gives "12345")
 * 4     bit 7 leak, bits 6-0 pressure in psi
 * 5     bit 7 low battery, bits 6-0 temperature + 40, degrees C (-40..87)
 * </pre>
 * getDataByte gives data bytes 2-5, which getDeviceId and getTyreInfo read. No voltage is sent:
 * as for stored rows (HandleDatas.getTyreInfo) it is 3.0 V, or 2.0 V with the low battery bit.
 */
public class TpmsOtherConfig {

    public static final byte[] UUID = {(byte) 0xA5, (byte) 0x5A};

    /**
     * @return the index where marker starts in data, or -1
     */
    public static int isByteContain(byte[] data, byte[] marker) {
        if (data == null || marker == null || marker.length == 0) {
            return -1;
        }
        for (int i = 0; i + marker.length <= data.length; i++) {
            int j = 0;
            while (j < marker.length && data[i + j] == marker[j]) {
                j++;
            }
            if (j == marker.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param index where the marker starts
     * @return the len data bytes that follow the marker, or null when the data ends before them
     */
    public static byte[] getDataByte(byte[] data, int index, int len) {
        int start = index + UUID.length;
        if (data == null || index < 0 || start + len > data.length) {
            return null;
        }
        byte[] dataByte = new byte[len];
        System.arraycopy(data, start, dataByte, 0, len);
        return dataByte;
    }

    /**
     * @return the 5-character id, or "" when dataByte holds no record
     */
    public static String getDeviceId(byte[] dataByte) {
        if (dataByte == null || dataByte.length < 4) {
            return "";
        }
        return String.format(Locale.US, "%05d", ((dataByte[0] & 0xFF) << 8) | (dataByte[1] & 0xFF));
    }

    public static TyreInfo getTyreInfo(byte[] dataByte) {
        if (dataByte == null || dataByte.length < 4) {
            return null;
        }
        Config.DeviceState state = (dataByte[2] & 0x80) != 0 ? Config.DeviceState.LEAK : Config.DeviceState.NORMAL;
        float voltage = (dataByte[3] & 0x80) != 0 ? 2.0f : 3.0f;
        int temp = (dataByte[3] & 0x7F) - 40;
        return new TyreInfo(voltage, dataByte[2] & 0x7F, UnitTypeConfig.PRESSURE_UNIT_PSI, temp, state, ParseData.getTime());
    }
}
