/*
 * Runs a camera QR scanner that hands a six-character code back to the calling screen. onCreate
 * connects the capture helper to the surface and viewfinder views in continuous, non-full-screen
 * mode, then asks for camera permission if it is missing. The lifecycle overrides forward to the
 * helper only while the permission is held. After a grant the activity is recreated so setup runs
 * again with the camera allowed, and each decoded text then reaches onResultCallback.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

/**
 *
 * 扫描二维码界面。
 * 
 *
 * @see BaseActivity
 */
public class ScanQrcodeActivity extends BaseActivity implements View.OnClickListener, OnCaptureCallback {

    /**
     * Ties the permission request to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;

    private Context mContext;

    private ImageView iv_back;

    private SurfaceView surface_view;

    private ViewfinderView view_finder_view;
    private CaptureHelper mCaptureHelper;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        mContext = this;
        surface_view = findViewById(R.id.surface_view);
        view_finder_view = findViewById(R.id.view_finder_view);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // Scan mode and the result callback are set before the helper's onCreate, and the helper's
        // later lifecycle steps are driven from this activity's overrides below.
        mCaptureHelper = new CaptureHelper(this, surface_view, view_finder_view);
        mCaptureHelper.fullScreenScan(false);
        mCaptureHelper.continuousScan(true);
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        if (!hasCameraPermission()) {
            //申请权限
            requestCameraPermission();
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Skipped while permission is missing, so the helper is not resumed before the user grants
        // it; after a grant the recreated activity reaches this with permission held.
        if (mCaptureHelper != null && hasCameraPermission()) {
            mCaptureHelper.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mCaptureHelper != null && hasCameraPermission()) {
            mCaptureHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCaptureHelper != null && hasCameraPermission()) {
            mCaptureHelper.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    public boolean onResultCallback(String result) {
        if (TextUtils.isEmpty(result)) {
            return true;
        }

        // In continuous scan the helper only hands the result over, so a six-character code is
        // returned and the scanner closed here.
        if (result.length() == 6) {
            // The caller reads the code from the SCAN_RESULT extra; for example "A1B2C3" (length
            // 6) closes the screen with RESULT_OK, while a seven-character result is ignored.
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Recreating reruns onCreate and onResume with the permission now granted, so the
            // helper is started; a denial leaves the screen as it is.
            if (hasCameraPermission()) {
                recreate();
            }
        }
    }

    /**
     * 检测摄像头权限是否已授权。
     * @return 已授权返回 true
     */
    public boolean hasCameraPermission() {
        // Checked on every lifecycle call rather than cached, because the grant can change while
        // the screen exists.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请摄像头权限。
     *
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
    }
}
