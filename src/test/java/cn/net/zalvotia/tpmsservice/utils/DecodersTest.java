/*
 * Checks the advertisement decoders one layer at a time, without a service. ScanRecord splits raw
 * bytes into service UUIDs and manufacturer data, and TpmsZalvotiaConfig, TpmsOtherConfig and
 * TpmsScan then turn that manufacturer data into an address or id plus a TyreInfo or a listener
 * call. Each record constant holds the hex bytes of a whole advertisement, and data() passes on
 * only its manufacturer part. The last test feeds records that match no layout or are cut short,
 * and these must give null, -1, an empty id or no call at all.
 */
package cn.net.zalvotia.tpmsservice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.scandecoder.ScanRecord;
import com.normevik.tpmslibrary.TpmsScan;

@RunWith(RobolectricTestRunner.class)
public class DecodersTest {

    private static final String ZALVOTIA = "02 01 06 03 03 54 5A 10 FF FF FF AA BB CC DD EE FF 01 08 FC 03 21 1D 04";
    private static final String MARKER = "02 01 06 03 03 54 5A 09 FF FF FF A5 5A 30 39 A4 C1";
    private static final String WITH_INFO =
            "02 01 06 03 03 54 5A 15 FF FF FF AA BB CC DD EE FF 02 01 4C 02 1E 1C 08 0C 19 03 0F 0A";
    /**
     * NONE lists a service UUID other than ZALVOTIA_UUID, as asserted below, and manufacturer
     * bytes that no decoder accepts.
     */
    private static final String NONE = "02 01 06 03 03 0F 18 08 FF FF FF 01 02 03 04 05";

    /**
     * Unlike the parser in the service tests this one does not trim, so a leading space would give
     * an empty first part and parseInt would throw; a trailing space is harmless because split
     * drops trailing empty strings.
     */
    private static byte[] hex(String s) {
        String[] p = s.split(" ");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
        return b;
    }

    private static byte[] data(String record) {
        // As the assertions below show, the payload is what follows the two-byte company
        // identifier of the manufacturer structure.
        return ScanRecord.parseFromBytes(hex(record)).getManufacturerSpecificData();
    }

    @Test
    public void isDeviceId() {
        // Ids are accepted as six hex digits in either case or as decimal digits up to the 16-bit
        // limit, so 12345 passes and 65536 fails, while 1234A is neither six hex digits nor
        // decimal.
        assertTrue(ParseData.isDeviceId("DDEEFF"));
        assertTrue(ParseData.isDeviceId("a0b1c2"));
        assertTrue(ParseData.isDeviceId("12345"));
        assertFalse(ParseData.isDeviceId(""));
        assertFalse(ParseData.isDeviceId(null));
        assertFalse(ParseData.isDeviceId("DDEEFF0"));
        assertFalse(ParseData.isDeviceId("DDEEFG"));
        assertFalse(ParseData.isDeviceId("1234A"));
        assertFalse(ParseData.isDeviceId("65536")); // beyond the 16-bit id
    }

    @Test
    public void scanRecordGivesServiceUuidsAndManufacturerData() {
        ScanRecord r = ScanRecord.parseFromBytes(hex(ZALVOTIA));
        // The single service UUID in the record comes back as ZALVOTIA_UUID, the value the
        // decoders look for.
        assertEquals(Collections.singletonList(TpmsZalvotiaConfig.ZALVOTIA_UUID), r.getServiceUuids());
        assertArrayEquals(hex("AA BB CC DD EE FF 01 08 FC 03 21 1D 04"), r.getManufacturerSpecificData());
    }

    @Test
    public void zalvotiaLayout() {
        byte[] d = data(ZALVOTIA);
        // The address is the first six payload bytes as upper-case hex, with no separators.
        assertEquals("AABBCCDDEEFF", TpmsZalvotiaConfig.getAddress(d));
        TyreInfo i = TpmsZalvotiaConfig.getTyreInfo(d);
        assertEquals(2.9, i.getVoltage(), 1e-9);
        // TyreInfo keeps 230.0 with unit code 3, while the service's TyreState for the same bytes
        // reads 2.3 Bar.
        assertEquals(230.0, i.getPressure(), 1e-9);
        assertEquals(3, i.getPressureUnit());
        assertEquals(33, i.getTemp());
        // The last payload byte, the one the service tests vary as the state, gives POWER_ON here.
        assertEquals(Config.DeviceState.POWER_ON, i.getDeviceState());
        assertNull(TpmsZalvotiaConfig.getTyreInfo(data(WITH_INFO))); // kind 02 is TpmsScan's
    }

    @Test
    public void markerLayout() {
        byte[] d = data(MARKER);
        // The marker starts at offset 0 because it opens the payload, and getDataByte is given
        // that offset with a length of 4.
        int at = TpmsOtherConfig.isByteContain(d, TpmsOtherConfig.UUID);
        assertEquals(0, at);
        byte[] rec = TpmsOtherConfig.getDataByte(d, at, 4);
        assertEquals("12345", TpmsOtherConfig.getDeviceId(rec));
        TyreInfo i = TpmsOtherConfig.getTyreInfo(rec);
        assertEquals(2.0, i.getVoltage(), 1e-9);
        // Unit code 2 with 36.0 here, while the service's TyreState for this same marker record
        // reads 2.5 and reports low voltage at 2.0.
        assertEquals(36.0, i.getPressure(), 1e-9);
        assertEquals(2, i.getPressureUnit());
        assertEquals(25, i.getTemp());
        assertEquals(Config.DeviceState.LEAK, i.getDeviceState());
    }

    @Test
    public void tpmsScanCallsListenerWithFields() {
        List<Object> got = new ArrayList<>();
        // The listener receives sixteen values and the lambda keeps fourteen of them, leaving out
        // the record and the signal value, so the expected list lines up with the kept parameters
        // in order.
        new TpmsScan((rec, address, name, rssi, pressure, unit, battery, temp, signal, state, mcu, year, month, day,
                ble, msg) -> got.addAll(Arrays.asList(address, name, rssi, pressure, unit, battery, temp, state,
                mcu, year, month, day, ble, msg)))
                .parse("AA:BB:CC:DD:EE:FF", "DDEEFF", -60, data(WITH_INFO), 18, "TPMS");
        // The rssi of -60 and the name passed to parse come back unchanged, and state 8 matches
        // the byte that follows the fixed fields of WITH_INFO.
        assertEquals(Arrays.asList("AA:BB:CC:DD:EE:FF", "DDEEFF", -60, 33.2f, 2, 2.8f, 30, 8, 1.2f, 2025, 3, 15,
                1.0f, "TPMS"), got);
    }

    @Test
    public void recordMatchingNoneOrTruncatedGivesNothing() {
        byte[] d = data(NONE);
        // Only the five bytes after the company identifier remain as the payload.
        assertArrayEquals(hex("01 02 03 04 05"), d);
        assertNull(TpmsZalvotiaConfig.getAddress(d));
        assertNull(TpmsZalvotiaConfig.getTyreInfo(d));
        assertEquals(-1, TpmsOtherConfig.isByteContain(d, TpmsOtherConfig.UUID));
        assertFalse(ScanRecord.parseFromBytes(hex(NONE)).getServiceUuids().contains(TpmsZalvotiaConfig.ZALVOTIA_UUID));

        // The parser returns null for the whole record rather than the structures before the cut.
        assertNull(ScanRecord.parseFromBytes(Arrays.copyOf(hex(ZALVOTIA), 20))); // structure runs past the end
        // Cut to 4 bytes, the record gives an empty id and no TyreInfo instead of throwing.
        byte[] cut = Arrays.copyOf(data(MARKER), 4);
        byte[] rec = TpmsOtherConfig.getDataByte(cut, TpmsOtherConfig.isByteContain(cut, TpmsOtherConfig.UUID), 4);
        assertEquals("", TpmsOtherConfig.getDeviceId(rec));
        assertNull(TpmsOtherConfig.getTyreInfo(rec));
        List<Object> got = new ArrayList<>();
        // With the same MAC and id, TpmsScan still ignores a payload of the other kind and never
        // calls the listener.
        new TpmsScan((a, b, c, e, f, g, h, i, j, k, l, m, n, o, p, q) -> got.add(b))
                .parse("AA:BB:CC:DD:EE:FF", "DDEEFF", -60, data(ZALVOTIA), 12, "TPMS");
        assertTrue(got.isEmpty());
    }
}
