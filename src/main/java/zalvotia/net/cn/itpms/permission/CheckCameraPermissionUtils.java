/*
 * Requests the camera permission for QR-code scanning from either an activity or a fragment. It
 * wraps CheckPermissionUtils with a fixed one-element permission list and a prompt text read from
 * resources. The text is read in each constructor before initPermissions, because the wrapped
 * helper receives it when it is built.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;

import android.Manifest;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 相机权限检查
 */
public class CheckCameraPermissionUtils {

    private static final String[] CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
    /**
     * Null if construction threw; checkPermissions then does nothing and the listener is not
     * called.
     */
    private CheckPermissionUtils mCheckPermissionUtils;
    private String mPermissionDescription = "";

    public CheckCameraPermissionUtils(AppCompatActivity activity) {
        mPermissionDescription = activity.getString(R.string.scan_qrcode_permission_tips);
        initPermissions(activity);
    }

    public CheckCameraPermissionUtils(Fragment fragment) {
        mPermissionDescription = fragment.getString(R.string.scan_qrcode_permission_tips);
        initPermissions(fragment);
    }

    private void initPermissions(Fragment fragment) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(fragment, CAMERA_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissions(AppCompatActivity activity) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(activity, CAMERA_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception during the request is caught and printed, and the listener is not called.
     */
    public void checkPermissions(OnPermissionListener listener) {
        try {
            if (mCheckPermissionUtils != null) {
                mCheckPermissionUtils.requestPermission(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only checks the grant; never shows a prompt or requests anything.
     */
    public static boolean checkPermissionIsOk(Context context) {
        return CheckPermissionUtils.checkPermissionIsOk(context, CAMERA_PERMISSION);
    }
}
