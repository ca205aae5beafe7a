// Stand-in for the camera device behind com.king.zxing.CaptureHelper: a run or test hands it frames
// with feed(Bitmap), and the helper that has the camera open decodes them.
package com.king.zxing;

import android.graphics.Bitmap;

public final class CameraFrames {

    private static CaptureHelper sOpenedBy;

    private CameraFrames() {
    }

    /** One camera frame; with no helper holding the camera it is dropped. */
    public static void feed(Bitmap frame) {
        CaptureHelper helper;
        synchronized (CameraFrames.class) {
            helper = sOpenedBy;
        }
        if (helper != null) {
            helper.onFrame(frame);
        }
    }

    static synchronized void open(CaptureHelper helper) {
        sOpenedBy = helper;
    }

    static synchronized void close(CaptureHelper helper) {
        if (sOpenedBy == helper) {
            sOpenedBy = null;
        }
    }
}
