// Stand-in for com.king.zxing.CaptureHelper: while resumed it holds the camera (CameraFrames),
// decodes each frame with ZXing and hands the text to the OnCaptureCallback; outside continuous
// scan, if the callback does not take it, the activity returns it as "SCAN_RESULT" and finishes.
package com.king.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class CaptureHelper {

    private static final String TAG = "CaptureHelper";
    private static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnCaptureCallback mOnCaptureCallback;
    private boolean mFullScreenScan;
    private boolean mContinuousScan;
    private volatile boolean mScanning;

    /**
     * Fed frames are decoded, not drawn, so the preview surface stays empty; the viewfinder draws
     * its box by itself.
     */
    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        mActivity = activity;
    }

    /** false: only the part of a frame inside the viewfinder's box is decoded. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        mFullScreenScan = fullScreenScan;
        return this;
    }

    /** true: the callback only hears each result, and scanning goes on whatever it returns. */
    public CaptureHelper continuousScan(boolean continuousScan) {
        mContinuousScan = continuousScan;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        mOnCaptureCallback = callback;
        return this;
    }

    /** Nothing to prepare: the camera opens in onResume. */
    public void onCreate() {
    }

    public void onResume() {
        if (mActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "camera not opened: no CAMERA permission");
            return;
        }
        mScanning = true;
        CameraFrames.open(this);
    }

    public void onPause() {
        mScanning = false;
        CameraFrames.close(this);
    }

    public void onDestroy() {
        onPause();
    }

    /** Called by CameraFrames, on the feeding thread; the result is handled on the main thread. */
    void onFrame(Bitmap frame) {
        if (!mScanning) {
            return;
        }
        String text = decode(frame);
        if (text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(text);
        } else {
            mMainHandler.post(() -> onResult(text));
        }
    }

    private String decode(Bitmap frame) {
        Rect area = mFullScreenScan
                ? new Rect(0, 0, frame.getWidth(), frame.getHeight())
                : ViewfinderView.frameRect(frame.getWidth(), frame.getHeight());
        int[] pixels = new int[area.width() * area.height()];
        frame.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
        RGBLuminanceSource source = new RGBLuminanceSource(area.width(), area.height(), pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void onResult(String text) {
        if (!mScanning) {
            return;
        }
        if (mOnCaptureCallback != null && mOnCaptureCallback.onResultCallback(text) || mContinuousScan) {
            mScanning = mContinuousScan;
            return;
        }
        mScanning = false;
        mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        mActivity.finish();
    }
}
