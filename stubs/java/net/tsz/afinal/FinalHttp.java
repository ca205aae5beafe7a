// Stand-in for net.tsz.afinal.FinalHttp: downloads a URL into a file on a background thread,
// reporting progress and the outcome on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_NS = 1000_000_000L;
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * isResume: an existing target file is continued from its size (Range request); otherwise it
     * is written anew.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>();
        new Thread(() -> download(url, new File(target), isResume, callBack, handler), "FinalHttp-download").start();
        return handler;
    }

    private void download(String url, File file, boolean isResume, AjaxCallBack<File> callBack, HttpHandler<File> handler) {
        HttpURLConnection connection = null;
        int status = 0;
        try {
            long existing = isResume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            status = connection.getResponseCode();
            if (existing > 0 && status == HTTP_RANGE_NOT_SATISFIABLE) {
                // Nothing past the end of the file: it already holds the whole download.
                deliver(handler, () -> callBack.onSuccess(file));
                return;
            }
            boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            if (status != HttpURLConnection.HTTP_OK && !append) {
                String message = connection.getResponseMessage();
                int errorNo = status;
                deliver(handler, () -> callBack.onFailure(new IOException("HTTP " + errorNo + " " + message), errorNo, message));
                return;
            }
            long length = connection.getContentLengthLong();
            long current = append ? existing : 0;
            long count = length < 0 ? -1 : current + length;
            long lastReport = System.nanoTime();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (handler.isStop()) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    if (System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NS) {
                        lastReport = System.nanoTime();
                        long loaded = current;
                        deliver(handler, () -> callBack.onLoading(count, loaded));
                    }
                }
            }
            long loaded = current;
            deliver(handler, () -> callBack.onLoading(count < 0 ? loaded : count, loaded));
            deliver(handler, () -> callBack.onSuccess(file));
        } catch (IOException e) {
            int errorNo = status;
            deliver(handler, () -> callBack.onFailure(e, errorNo, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(HttpHandler<File> handler, Runnable callback) {
        mMainHandler.post(() -> {
            if (!handler.isStop()) {
                callback.run();
            }
        });
    }
}
