package zalvotia.net.cn.itpms.entity;

/**
 * Reply of the no-signal time request, e.g. {"code":0,"message":"success","data":{"singleTime":30}}.
 * singleTime is saved under NO_SIGN_TIME.
 */
public class NoSignTime {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int singleTime;

        public int getSingleTime() {
            return singleTime;
        }
    }
}
