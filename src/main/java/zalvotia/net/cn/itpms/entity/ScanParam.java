package zalvotia.net.cn.itpms.entity;

/**
 * Reply of the scan parameter request, e.g. {"code":0,"message":"success","data":{"param":5000}}.
 * param is the scan duration in ms, saved under SCAN_DURATION.
 */
public class ScanParam {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int param;

        public int getParam() {
            return param;
        }

        @Override
        public String toString() {
            return "DataBean{param=" + param + "}";
        }
    }
}
