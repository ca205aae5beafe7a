// Stand-in for com.king.zxing.OnCaptureCallback: receives each scanned text.
package com.king.zxing;

public interface OnCaptureCallback {

    /** Returns true when the text is handled; false lets CaptureHelper return it and finish. */
    boolean onResultCallback(String result);
}
