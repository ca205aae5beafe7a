package com.solretro.httplibrary.bean;

import java.io.Serializable;

/**
 * 产品规则
 * One product rule: ruleType 1 MAC, 2 device name, 3 MCU version, 4 BLE version. Only rules with
 * status 1 are used; allowStatus 1 allows a matching device, any other value denies it.
 * ruleValue is "0" (every device), one value, or a comma-separated list (MAC ranges as "a-b").
 */
public class HttpProductRulesBean implements Serializable {

    private int status;
    private int ruleType;
    private int allowStatus;
    private String ruleValue;

    public int getStatus() {
        return status;
    }

    public int getRuleType() {
        return ruleType;
    }

    public int getAllowStatus() {
        return allowStatus;
    }

    public String getRuleValue() {
        return ruleValue;
    }
}
