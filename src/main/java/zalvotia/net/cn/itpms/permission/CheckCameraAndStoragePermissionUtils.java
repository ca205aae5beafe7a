/*
 * Wraps a CheckPermissionUtils helper for the camera and external-storage read permissions, built
 * from either an activity or a fragment. The constructor creates the helper once, and
 * checkPermissions later passes the caller's listener to it.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class CheckCameraAndStoragePermissionUtils {
	private CheckPermissionUtils mCheckPermissionUtils;
	private String[] CAMERA_AND_STORAGE_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
	private String mPermissionDescription = "";

	public CheckCameraAndStoragePermissionUtils(AppCompatActivity activity) {
		// The description is read before initPermissions because the helper takes it at
		// construction; if these lines were swapped, it would receive the empty default.
		mPermissionDescription = activity.getString(R.string.write_stroge_permission);
		initPermissions(activity);
	}

	public CheckCameraAndStoragePermissionUtils(Fragment fragment) {
		mPermissionDescription = fragment.getString(R.string.write_stroge_permission);
		initPermissions(fragment);
	}

	private void initPermissions(Fragment fragment) {
		try {
			// If construction throws, the field stays null and every later checkPermissions call
			// does nothing.
			mCheckPermissionUtils = new CheckPermissionUtils(fragment, CAMERA_AND_STORAGE_PERMISSION, mPermissionDescription);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPermissions(AppCompatActivity activity) {
		try {
			mCheckPermissionUtils = new CheckPermissionUtils(activity, CAMERA_AND_STORAGE_PERMISSION, mPermissionDescription);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkPermissions(OnPermissionListener listener) {
		try {
			// The field is null here only when helper creation failed, and then this listener gets
			// no callback from this class.
			if (mCheckPermissionUtils != null){
				mCheckPermissionUtils.requestPermission(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
