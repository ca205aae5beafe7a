package zalvotia.net.cn.itpms.permission

import zalvotia.net.cn.itpms.R

import android.Manifest
import android.os.Build

import androidx.fragment.app.FragmentActivity

/**
 * Asks for the notification permission (Android 13 and newer) through CheckPermissionUtils, which
 * shows the explanation dialog before the system request.
 */
class CheckNotificationPermissionUtils(activity: FragmentActivity) {

    private val NOTIFICATION_PERMISSION = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    private var mCheckPermissionUtils: CheckPermissionUtils? = null

    init {
        // Null after a failure, so checkPermission then does nothing and the listener is never called.
        try {
            mCheckPermissionUtils = CheckPermissionUtils(activity, NOTIFICATION_PERMISSION,
                    activity.getString(R.string.request_permission_notification))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 申请通知权限
     */
    fun checkPermission(listener: OnPermissionListener?) {
        try {
            mCheckPermissionUtils?.requestPermission(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * POST_NOTIFICATIONS is a runtime permission from Android 13 (API 33) on.
 */
fun isTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
