package zalvotia.net.cn.itpms.entity;

/**
 * Reply of the device info upload, e.g. {"code":0,"message":"success"}.
 */
public class RequestResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
