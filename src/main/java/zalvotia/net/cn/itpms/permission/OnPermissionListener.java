package zalvotia.net.cn.itpms.permission;

/*
 * 描述: 权限申请回调
 */
public interface OnPermissionListener {

    /**
     * 当所有申请的权限都允许时，回调这个方法
     *
     * @param permissions 所有已经允许的权限
     */
    void onPermissionsSuccess(String[] permissions);

    /**
     * 当拒绝某项权限时，回调这个方法
     */
    default void onPermissionsFailure() {
    }
}
