// Stand-in for net.tsz.afinal.http.AjaxCallBack: what a request reports, on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count: total bytes (-1 if the server does not say), current: bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
