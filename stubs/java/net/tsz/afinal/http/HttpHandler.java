// Stand-in for net.tsz.afinal.http.HttpHandler: the handle of a running request.
package net.tsz.afinal.http;

public class HttpHandler<T> {

    private volatile boolean mStop;

    /** Cancels the request; no callback comes after this. */
    public void stop() {
        mStop = true;
    }

    public boolean isStop() {
        return mStop;
    }
}
