/*
 * Wraps a generic permission helper for storage access. Each constructor reads the description
 * text from resources, then builds one CheckPermissionUtils for the read-external-storage
 * permission, and checkPermissions forwards a listener to it. If building the helper throws, the
 * exception is only printed and the helper stays null. After that, checkPermissions does nothing
 * and the listener is never called.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class CheckStoragePermissionUtils {
    /**
     * Only read-external-storage is requested, and this whole array is passed to the helper.
     */
    private String[] STORAGE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private String mPermissionDescription = "";
    private CheckPermissionUtils mCheckPermissionUtils;

    public CheckStoragePermissionUtils(AppCompatActivity activity) {
        // This must run before initPermissions, because the helper receives mPermissionDescription
        // when it is built; the fragment constructor keeps the same order.
        mPermissionDescription = activity.getString(R.string.write_stroge_permission);
        initPermissions(activity);
    }

    public CheckStoragePermissionUtils(Fragment fragment) {
        mPermissionDescription = fragment.getString(R.string.write_stroge_permission);
        initPermissions(fragment);
    }

    private void initPermissions(Fragment fragment) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(fragment, STORAGE_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissions(AppCompatActivity activity) {
        try {
            mCheckPermissionUtils = new CheckPermissionUtils(activity, STORAGE_PERMISSION, mPermissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请存储权限
     *
     * @param onPermissionListener 结果监听
     */
    public void checkPermissions(OnPermissionListener onPermissionListener) {
        try {
            // A null helper means construction failed, so the request is silently skipped and no
            // callback is made.
            if (mCheckPermissionUtils != null)
                mCheckPermissionUtils.requestPermission(onPermissionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
