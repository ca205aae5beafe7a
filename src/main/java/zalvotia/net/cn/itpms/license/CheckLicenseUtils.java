/*
 * Sorts the saved product rules by kind and answers whether a device's name, MAC, MCU version or
 * BLE version is allowed. The constructor parses the JSON stored under PRODUCT_RULES, keeps only
 * rules with status 1, and files them into one list per rule type; each check method walks one of
 * those lists. getInstance returns nothing until init has run, and each later init rebuilds the
 * rules from whatever is stored at that moment. A kind with no active rule is always allowed,
 * since each check returns true when its list is null.
 */
package zalvotia.net.cn.itpms.license;

import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;

import com.solretro.httplibrary.bean.HttpProductRulesAllBean;
import com.solretro.httplibrary.bean.HttpProductRulesBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CheckLicenseUtils {
    /**
     * Each list stays null until an active rule of its type is read, and the checks take null to
     * mean no restriction for that kind.
     */
    private List<HttpProductRulesBean> mListMac;
    private List<HttpProductRulesBean> mListName;
    private List<HttpProductRulesBean> mListBleVersion;
    private List<HttpProductRulesBean> mListMcuVersion;
    private static CheckLicenseUtils instance;

    /**
     * Returns null before the first init, and the latest instance after each one.
     */
    public static CheckLicenseUtils getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier instance, so checks made after this use the rules saved at the time of
     * this call.
     */
    public static void init(Context context){
        instance = new CheckLicenseUtils(context);
    }

    public CheckLicenseUtils(Context context) {
        // An empty or missing entry makes Gson return null, which the next line turns into an
        // instance with no rules, so every check then passes.
        String productTules = (String) SPUtils.get(context, "PRODUCT_RULES", "");
        HttpProductRulesAllBean allBean = new Gson().fromJson(productTules, HttpProductRulesAllBean.class);
        if(allBean==null)return;
        List<HttpProductRulesBean> list = allBean.getData();
        if(list==null)return;

        for (HttpProductRulesBean httpProductRulesBean : list) {
            // Rules with any status other than 1 are dropped, and so are rule types outside 1 to
            // 4, which no case of the switch takes.
            if(httpProductRulesBean.getStatus()!=1)continue;
            switch (httpProductRulesBean.getRuleType()) {
                case 1://mac地址
                    if(mListMac==null)mListMac = new ArrayList<>();
                    mListMac.add(httpProductRulesBean);
                    break;
                case 2://设备名称
                    if(mListName==null)mListName = new ArrayList<>();
                    mListName.add(httpProductRulesBean);
                    break;
                case 3://MCU版本
                    if(mListMcuVersion==null)mListMcuVersion = new ArrayList<>();
                    mListMcuVersion.add(httpProductRulesBean);
                    break;
                case 4://蓝牙版本
                    if(mListBleVersion==null)mListBleVersion = new ArrayList<>();
                    mListBleVersion.add(httpProductRulesBean);
                    break;
            }
        }
    }

    /**
     * Matches by prefix: a rule value of "0" applies to every name, a comma list matches if the
     * name starts with any entry, and a single value matches by startsWith. A match records the
     * rule's verdict (allowStatus 1 allows, anything else denies). Example: a lone rule "ABC,DEF"
     * with allowStatus 1 and name "DEF01" records true and passes, while "XYZ" records nothing, so
     * the fallback records false and it fails.
     */
    public boolean checkDeviceName(String deviceName) {
        if(mListName==null){
            return true;
        }
        List<Boolean> list = new ArrayList<>();
        for (HttpProductRulesBean httpProductRulesBean : mListName) {
            boolean isRanging = httpProductRulesBean.getAllowStatus() == 1;

            String ruleValue = httpProductRulesBean.getRuleValue();
            if (ruleValue.equalsIgnoreCase("0")) {
                list.add(isRanging);
            } else if (ruleValue.contains(",")) {
                String[] strings = ruleValue.split(",");
                for (String string : strings) {
                    if (deviceName.startsWith(string)) {
                        list.add(isRanging);
                    }
                }
            } else {
                if (deviceName.startsWith(ruleValue)) {
                    list.add(isRanging);
                } else {
                    // Unlike a comma list, a single value that doesn't match records the opposite
                    // verdict, so a deny rule "ABC" with allowStatus 0 lets "XYZ" through.
                    list.add(!isRanging);
                }
            }

            // The list gathers verdicts from all rules, so this fallback only fires while no
            // earlier rule has recorded anything.
            if (list.isEmpty()) {
                list.add(!isRanging);
            }
        }
        // Any single true verdict wins, whatever its order and however many false verdicts were
        // recorded.
        for (Boolean aBoolean : list) {
            if (aBoolean) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are either exact MAC strings, compared ignoring case but with colons kept, or
     * "low-high" ranges compared as numbers, and "0" applies to every MAC. Unlike the name check,
     * a single value that doesn't match records nothing here.
     */
    public boolean checkMac(String mac) {
        if(mListMac==null){
            return true;
        }

        List<Boolean> list = new ArrayList<>();
        for (HttpProductRulesBean httpProductRulesBean : mListMac) {
            boolean isRanging = httpProductRulesBean.getAllowStatus() == 1;

            String ruleValue = httpProductRulesBean.getRuleValue();
            // Colons are stripped and the rest is read as hex, so "00:00:00:00:00:0A" becomes 10,
            // and six bytes fit in a long. This parse sits outside the try blocks, so a MAC that
            // isn't hex throws NumberFormatException to the caller.
            long macLong = Long.parseLong(mac.replaceAll(":", ""), 16);
            if (ruleValue.equalsIgnoreCase("0")) {
                list.add(isRanging);
            } else if (ruleValue.contains(",")) {
                String[] strings = ruleValue.split(",");
                for (String string : strings) {
                    if (string.contains("-")) {
                        try {
                            String[] ss = string.split("-");
                            long mac1 = Long.parseLong(ss[0].replaceAll(":", ""), 16);
                            long mac2 = Long.parseLong(ss[1].replaceAll(":", ""), 16);
                            // Bounds may come in either order:
                            // "00:00:00:00:00:10-00:00:00:00:00:01" gives 16 and 1, so min is 1
                            // and max is 16, and a MAC ending :05 (5) falls inside; both ends are
                            // inclusive.
                            long min = Math.min(mac1, mac2);
                            long max = Math.max(mac1, mac2);
                            if (min <= macLong && max >= macLong) {
                                list.add(isRanging);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (string.equalsIgnoreCase(mac)) {
                            list.add(isRanging);
                        }
                    }
                }
            } else {
                // A value with no comma is still treated as a range if it contains a dash.
                if (ruleValue.contains("-")) {
                    try {
                        String[] ss = ruleValue.split("-");
                        long mac1 = Long.parseLong(ss[0].replaceAll(":", ""), 16);
                        long mac2 = Long.parseLong(ss[1].replaceAll(":", ""), 16);
                        long min = Math.min(mac1, mac2);
                        long max = Math.max(mac1, mac2);
                        if (min <= macLong && max >= macLong) {
                            list.add(isRanging);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (ruleValue.equalsIgnoreCase(mac)) {
                    list.add(isRanging);
                }
            }

            if (list.isEmpty()) {
                list.add(!isRanging);
            }
        }
        for (Boolean aBoolean : list) {
            if (aBoolean) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same scheme as the other checks, but by exact, case-insensitive equality: "0" matches any
     * version, a comma list matches if any entry equals the version, and a lone value records the
     * rule's verdict on a match or its opposite on a mismatch.
     */
    public boolean checkMcuVersion(String mcu) {
        if(mListMcuVersion==null){
            return true;
        }

        List<Boolean> list = new ArrayList<>();
        for (HttpProductRulesBean httpProductRulesBean : mListMcuVersion) {
            boolean isRanging = httpProductRulesBean.getAllowStatus() == 1;

            String ruleValue = httpProductRulesBean.getRuleValue();
            if (ruleValue.equalsIgnoreCase("0")) {
                list.add(isRanging);
            } else if (ruleValue.contains(",")) {
                String[] strings = ruleValue.split(",");
                for(String string:strings){
                    if (string.equalsIgnoreCase(mcu)) {
                        list.add(isRanging);
                    }
                }
            } else {
                if (ruleValue.equalsIgnoreCase(mcu)) {
                    list.add(isRanging);
                } else {
                    list.add(!isRanging);
                }
            }

            if (list.isEmpty()) {
                list.add(!isRanging);
            }
        }
        for (Boolean aBoolean : list) {
            if (aBoolean) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like checkMcuVersion on the BLE rules. Example: a lone allow rule "1.0,1.1" passes
     * "1.1", but for "2.0" it records nothing, so the fallback records false and the check fails.
     */
    public boolean checkBleVersion(String ble) {
        if(mListBleVersion==null){
            return true;
        }

        List<Boolean> list = new ArrayList<>();
        for (HttpProductRulesBean httpProductRulesBean : mListBleVersion) {
            boolean isRanging = httpProductRulesBean.getAllowStatus() == 1;

            String ruleValue = httpProductRulesBean.getRuleValue();
            if (ruleValue.equalsIgnoreCase("0")) {
                list.add(isRanging);
            } else if (ruleValue.contains(",")) {
                String[] strings = ruleValue.split(",");
                for(String string:strings){
                    if (string.equalsIgnoreCase(ble)) {
                        list.add(isRanging);
                    }
                }
            } else {
                if (ruleValue.equalsIgnoreCase(ble)) {
                    list.add(isRanging);
                } else {
                    list.add(!isRanging);
                }
            }

            if (list.isEmpty()) {
                list.add(!isRanging);
            }
        }
        for (Boolean aBoolean : list) {
            if (aBoolean) {
                return true;
            }
        }
        return false;
    }
}
