package com.solretro.httplibrary;

import java.io.Serializable;

/**
 * Common fields of every server reply. A request succeeded when code (or msg/status, depending on
 * the endpoint) is "200".
 */
public class BaseHttpBean implements Serializable {

    private String code;
    private String msg;
    private String status;

    public BaseHttpBean() {
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code='" + code + "', msg='" + msg + "', status='" + status + "'}";
    }
}
