package cn.net.zalvotia.tpmsservice.scandecoder;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth LE advertising data (advertisement plus scan response), a run of structures
 * [length][type][length - 1 data bytes]; a length of 0 ends the data (the zero padding).
 * Read types:
 * 0x02/0x03 16-bit, 0x04/0x05 32-bit, 0x06/0x07 128-bit service UUIDs, each little-endian;
 * 16- and 32-bit ones are put into the Bluetooth base UUID xxxxxxxx-0000-1000-8000-00805F9B34FB.
 * 0xFF manufacturer specific data: 2-byte company id (little-endian) then the data.
 * getManufacturerSpecificData gives the data of the first 0xFF structure WITHOUT the company id.
 * Other types are skipped. A structure running past the end makes the record unparsable (null).
 */
public class ScanRecord {

    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private final List<ParcelUuid> serviceUuids;
    private final byte[] manufacturerSpecificData;

    private ScanRecord(List<ParcelUuid> serviceUuids, byte[] manufacturerSpecificData) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * @return the service UUIDs, or null when the record lists none
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * @return the manufacturer data after the company id, or null when there is none
     */
    public byte[] getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        byte[] manufacturerData = null;
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0) {
                break;
            }
            if (pos + 1 + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int start = pos + 2;
            int end = pos + 1 + length;
            switch (type) {
                case 0x02:
                case 0x03:
                    parseUuids(scanRecord, start, end, 2, uuids);
                    break;
                case 0x04:
                case 0x05:
                    parseUuids(scanRecord, start, end, 4, uuids);
                    break;
                case 0x06:
                case 0x07:
                    parseUuids(scanRecord, start, end, 16, uuids);
                    break;
                case 0xFF:
                    if (manufacturerData == null && end - start >= 2) {
                        manufacturerData = Arrays.copyOfRange(scanRecord, start + 2, end);
                    }
                    break;
                default:
                    break;
            }
            pos = end;
        }
        return new ScanRecord(uuids.isEmpty() ? null : uuids, manufacturerData);
    }

    private static void parseUuids(byte[] bytes, int start, int end, int size, List<ParcelUuid> uuids) {
        for (int i = start; i + size <= end; i += size) {
            if (size == 16) {
                uuids.add(new ParcelUuid(new UUID(littleEndian(bytes, i + 8, 8), littleEndian(bytes, i, 8))));
            } else {
                uuids.add(new ParcelUuid(new UUID((littleEndian(bytes, i, size) << 32) | 0x1000L, BASE_UUID_LSB)));
            }
        }
    }

    private static long littleEndian(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
