/*
 * Tests how license checks follow rules stored as JSON under the PRODUCT_RULES preference. Each
 * test writes a rule set, calls init to reload it and then queries the singleton. As the tests use
 * them, ruleType 1 to 4 select the MAC, device name, MCU version and BLE version checks.
 * allowStatus 1 allows and 0 denies, status 1 enables a rule, and the value is a prefix, a comma
 * list, a MAC range or "0" for every device.
 */
package zalvotia.net.cn.itpms.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalvotia.net.cn.itpms.utils.SPUtils;

/** The rules stored under PRODUCT_RULES decide the public checks. */
@RunWith(RobolectricTestRunner.class)
public class CheckLicenseUtilsTest {

    /** One rule as Gson writes HttpProductRulesBean. */
    private static String rule(int status, int type, int allow, String value) {
        // The value is pasted in without escaping, so it must hold no quote or backslash.
        return "{\"status\":" + status + ",\"ruleType\":" + type + ",\"allowStatus\":" + allow
                + ",\"ruleValue\":\"" + value + "\"}";
    }

    /** Stores the rules as the fetch does (HttpProductRulesAllBean JSON), then re-reads them. */
    private static CheckLicenseUtils stored(String... rules) {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the whole stored set each time, so earlier rules never carry over.
        SPUtils.put(app, "PRODUCT_RULES", "{\"code\":\"200\",\"data\":[" + String.join(",", rules) + "]}");
        // init must follow the write; the checker only sees rules when init reads them.
        CheckLicenseUtils.init(app);
        return CheckLicenseUtils.getInstance();
    }

    @Test
    public void storedRulesDecideEachCheck() {
        // Each rule covers one check, for example a deny on "V1.0" and an allow list "1.2,1.3".
        CheckLicenseUtils c = stored(rule(1, 1, 1, "AA:BB:CC:DD:EE:FF"), rule(1, 2, 1, "TPMS"),
                rule(1, 3, 0, "V1.0"), rule(1, 4, 1, "1.2,1.3"));
        assertTrue(c.checkMac("AA:BB:CC:DD:EE:FF"));
        assertFalse(c.checkMac("AA:BB:CC:DD:EE:00"));
        // "TPMS_01" passes because the rule value "TPMS" is a prefix of it.
        assertTrue(c.checkDeviceName("TPMS_01"));
        assertFalse(c.checkDeviceName("XPMS"));
        // The lower-case "v1.0" is still denied by the rule "V1.0", so version matching ignores
        // case, while "V2.0" is not listed and passes.
        assertFalse(c.checkMcuVersion("v1.0"));
        assertTrue(c.checkMcuVersion("V2.0"));
        // "1.3" is in the allow list and passes, while "1.4" is not listed and fails.
        assertTrue(c.checkBleVersion("1.3"));
        assertFalse(c.checkBleVersion("1.4"));
    }

    @Test
    public void allowAndDenyWithSingleValuesListsAndAll() {
        // single value: a name prefix; deny lets other names pass
        assertFalse(stored(rule(1, 2, 0, "TX")).checkDeviceName("TX1"));
        // The same deny rule blocks "TX1" by prefix but lets "TA" through.
        assertTrue(stored(rule(1, 2, 0, "TX")).checkDeviceName("TA"));
        // list: allow passes only listed prefixes, deny blocks only them
        CheckLicenseUtils allowList = stored(rule(1, 2, 1, "TA,TB"));
        assertTrue(allowList.checkDeviceName("TB1"));
        assertFalse(allowList.checkDeviceName("TC"));
        CheckLicenseUtils denyList = stored(rule(1, 3, 0, "1.0,1.1"));
        assertFalse(denyList.checkMcuVersion("1.1"));
        assertTrue(denyList.checkMcuVersion("1.2"));
        // "0" matches every device
        assertFalse(stored(rule(1, 4, 0, "0")).checkBleVersion("9.9"));
        // one allow outcome outweighs a deny
        assertTrue(stored(rule(1, 2, 0, "0"), rule(1, 2, 1, "TP")).checkDeviceName("TPMS"));
    }

    @Test
    public void macRangesAndListEntries() {
        // The range is written high first (10 then 01) and still covers 01 through 10 inclusive;
        // lower-case input matches, and 11 and 00 fall just outside.
        CheckLicenseUtils range = stored(rule(1, 1, 1, "AA:BB:CC:00:00:10-AA:BB:CC:00:00:01"));
        assertTrue(range.checkMac("AA:BB:CC:00:00:01"));
        assertTrue(range.checkMac("AA:BB:CC:00:00:08"));
        assertTrue(range.checkMac("aa:bb:cc:00:00:10"));
        assertFalse(range.checkMac("AA:BB:CC:00:00:11"));
        assertFalse(range.checkMac("AA:BB:CC:00:00:00"));
        // A range and a single address mixed in one comma list.
        CheckLicenseUtils deny = stored(rule(1, 1, 0, "AA:BB:CC:00:00:20-AA:BB:CC:00:00:2F,11:22:33:44:55:66"));
        assertFalse(deny.checkMac("AA:BB:CC:00:00:2F"));
        assertFalse(deny.checkMac("11:22:33:44:55:66"));
        assertTrue(deny.checkMac("112233445566")); // single entries compare the written form
        // 30 lies past the range end 2F, so the deny does not apply.
        assertTrue(deny.checkMac("AA:BB:CC:00:00:30"));
    }

    @Test
    public void disabledOrUnknownRulesAndNoRulesLetAllPass() {
        // Status 0 and 2 turn rules off, and type 5 names no check, so all four checks pass
        // although each rule denies "0".
        CheckLicenseUtils off = stored(rule(0, 1, 0, "0"), rule(2, 2, 0, "0"), rule(0, 3, 0, "0"),
                rule(0, 4, 0, "0"), rule(1, 5, 0, "0"));
        assertTrue(off.checkMac("AA:BB:CC:DD:EE:FF"));
        assertTrue(off.checkDeviceName("TPMS"));
        assertTrue(off.checkMcuVersion("1.0"));
        assertTrue(off.checkBleVersion("1.0"));

        Application app = RuntimeEnvironment.getApplication();
        // With the key removed, init loads no rules and every check passes.
        SPUtils.remove(app, "PRODUCT_RULES");
        CheckLicenseUtils.init(app);
        CheckLicenseUtils none = CheckLicenseUtils.getInstance();
        assertTrue(none.checkMac("AA:BB:CC:DD:EE:FF"));
        assertTrue(none.checkDeviceName("XPMS"));
        assertTrue(none.checkMcuVersion("1.0"));
        assertTrue(none.checkBleVersion("1.0"));
    }
}
