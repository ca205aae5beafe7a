package zalvotia.net.cn.itpms.base;

public interface OnFrontDeskListener {
    /**
     * 程序切换前后台时回调
     *
     * @param isFrontDesk false后台  true前台
     */
    void onFrontDesk(boolean isFrontDesk);
}
