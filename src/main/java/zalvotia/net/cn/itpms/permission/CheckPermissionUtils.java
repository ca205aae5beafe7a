/*
 * Runs a runtime-permission request for an activity or fragment through a viewless
 * PermissionRequestFragment that this helper creates and holds. requestPermission first attaches
 * that fragment, whose onCreate registers a RequestMultiplePermissions launcher when any
 * permission is still missing. It then shows an explanation prompt and launches the system request
 * when the user confirms. The result callback reports success only when every permission is
 * granted. Otherwise it prompts again or relaunches, and from the second failed attempt it opens
 * the app's settings page.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.dialog.HintDataDialogFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 权限申请
 */
public class CheckPermissionUtils {

    /**
     * Holds all request state; null only if the activity constructor caught an exception.
     */
    private PermissionRequestFragment mPermissionRequestFragment;

    public CheckPermissionUtils(FragmentActivity activity, String[] permission, String description) {
        // Short form with a single-space title.
        this(activity, permission, description, " ");
    }

    /**
     * @param activity              宿主 Activity
     * @param permission            权限列表
     * @param permissionDescription 权限介绍
     * @param permissionTitle       权限介绍标题
     */
    public CheckPermissionUtils(FragmentActivity activity, String[] permission, String permissionDescription, String permissionTitle) {
        try {
            mPermissionRequestFragment = new PermissionRequestFragment();
            mPermissionRequestFragment.setData(new WeakReference<>(activity).get(), permission, permissionDescription, permissionTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckPermissionUtils(Fragment fragment, String[] permission, String description) {
        this(fragment, permission, description, " ");
    }

    /**
     * @param fragment              宿主 Fragment
     * @param permission            权限列表
     * @param permissionDescription 权限介绍
     * @param permissionTitle       权限介绍标题
     */
    public CheckPermissionUtils(Fragment fragment, String[] permission, String permissionDescription, String permissionTitle) {
        // Unlike the activity form, exceptions here reach the caller.
        mPermissionRequestFragment = new PermissionRequestFragment();
        mPermissionRequestFragment.setData(new WeakReference<>(fragment).get(), permission, permissionDescription, permissionTitle);
    }

    /**
     * 申请权限
     */
    public void requestPermission(OnPermissionListener listener) {
        if (mPermissionRequestFragment != null) {
            // Attach first: the executePendingTransactions call in initPermissions runs onCreate,
            // which registers the launcher that requestPermission then uses.
            mPermissionRequestFragment.initPermissions();
            mPermissionRequestFragment.requestPermission(listener);
        }
    }

    public static boolean checkPermissionIsOk(Context context, String[] permission) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // With no context to check against, the permissions count as not granted.
        if (context == null) {
            return false;
        }
        // A null or empty list passes. Otherwise the first missing permission returns false; for
        // example {CAMERA, RECORD_AUDIO} with only CAMERA granted gives false.
        if (permission != null && permission.length > 0) {
            for (String per : permission) {
                if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 申请权限
     */
    public static class PermissionRequestFragment extends Fragment {
        private String[] mPermission = null;
        private Context mContext;
        /**
         * The matching setData sets either mActivity or mFragment, and that one decides which
         * fragment manager attaches this fragment and shows the prompts.
         */
        private FragmentActivity mActivity;
        /**
         * Registered only when onCreate finds a permission missing; stays null otherwise.
         */
        private ActivityResultLauncher<String[]> mActivityResultLauncher;
        private Fragment mFragment;
        private OnPermissionListener mOnPermissionListener;
        private String mPermissionDescription = "";
        private String mPermissionTitle = " ";
        /**
         * Failed attempts for this fragment instance: the first failure leads to a retry, the
         * second (count 2) opens the app settings page.
         */
        private int mErrNumber; //失败次数


        public void setData(FragmentActivity activity, String[] permission, String permissionDescription, String permissionTitle) {
            mActivity = activity;
            mPermission = permission;
            mPermissionDescription = permissionDescription;
            mPermissionTitle = permissionTitle;
            mContext = activity;
        }

        public void setData(Fragment fragment, String[] permission, String permissionDescription, String permissionTitle) {
            mFragment = fragment;
            mPermission = permission;
            mPermissionDescription = permissionDescription;
            mPermissionTitle = permissionTitle;
            // Null while the host fragment has no context yet; onCreate takes it once attached.
            mContext = fragment.getContext();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getContext();
            // Registration must happen here, before the fragment starts. When everything is
            // already granted no launcher is needed, because requestPermission then reports
            // success directly.
            if (!checkPermissionIsOk(mContext, mPermission)) {
                registerPermissionLauncher(this);
            }
        }

        public void initPermissions() {
            try {
                // Neither setData form has run, so there is no host to attach to.
                if (mFragment == null && mActivity == null) {
                    return;
                }
                // Later requests reuse the fragment that is already attached instead of adding it
                // again.
                if (!isAdded()) {
                    FragmentManager fragmentManager;
                    // An activity host uses its support manager; a fragment host gets this as a
                    // child fragment.
                    if (mActivity != null) {
                        fragmentManager = mActivity.getSupportFragmentManager();
                    } else {
                        fragmentManager = mFragment.getChildFragmentManager();
                    }
                    // A destroyed manager takes no transactions; the fragment then stays
                    // unattached and onCreate does not run.
                    if (!fragmentManager.isDestroyed()) {
                        // Container id 0 adds it without a view; executing at once runs onCreate
                        // before requestPermission continues.
                        fragmentManager.beginTransaction().add(0, this).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ActivityResultCallback<Map<String, Boolean>> mActivityResultCallback = new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // A fragment the system recreated has no request of its own to answer.
                if (mPermission == null) {
                    return;
                }
                // Every permission must be granted. A key missing from the result map, as after an
                // interrupted request, counts as denied.
                for (String key : mPermission) {
                    // Example: with {FINE, COARSE} and a result of {FINE=true, COARSE=false}, the
                    // loop stops at COARSE and no success is reported.
                    if (!Boolean.TRUE.equals(result.get(key))) {
                        // With no description there is no prompt: the first failure relaunches the
                        // request at once, and the second opens app settings.
                        if (TextUtils.isEmpty(mPermissionDescription)) {
                            mErrNumber++;
                            if (mErrNumber >= 2) {
                                startAppSettingsActivity(mContext);
                            } else {
                                mActivityResultLauncher.launch(mPermission);
                            }
                        } else {
                            // With a description, the user confirms before each retry, and the
                            // count is raised only on confirming.
                            HintDataDialogFragment.newInstance()
                                    .setTitle(mPermissionTitle)
                                    .setContent(mPermissionDescription, true)
                                    .setCancel(mContext.getString(R.string.turn_down), 0)
                                    .setOk(mContext.getString(R.string.carry_on), 0)
                                    .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                        @Override
                                        public void onSucceedListener(View view) {
                                            mErrNumber++;
                                            if (mErrNumber >= 2) {
                                                startAppSettingsActivity(mContext);
                                            } else {
                                                mActivityResultLauncher.launch(mPermission);
                                            }
                                        }

                                        @Override
                                        public void onCancelListener(View view) {
                                        }
                                    })
                                    .show(mActivity != null ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager());
                        }
                        // One missing permission is enough; the rest are not inspected.
                        return;
                    }
                }
                // Reached only when the loop found every permission granted.
                onPermissionsOk(mPermission);
            }


        };

        private void startAppSettingsActivity(Context context) {
            Intent intent = new Intent();
            // NEW_TASK lets startActivity succeed even when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI tells the settings app whose details page to open.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }

        /**
         * 初始化回调，只能在onCreate方法中调用
         */
        private void registerPermissionLauncher(Fragment fragment) {
            mActivityResultLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), mActivityResultCallback);
        }


        /**
         * 申请权限
         */
        public void requestPermission(OnPermissionListener listener) {
            // Stored before the check so the asynchronous result callback can report to it.
            mOnPermissionListener = listener;
            // Checked again because permissions may have been granted since onCreate; any missing
            // ones get the explanation prompt first.
            if (!checkPermissionIsOk(mContext, mPermission)) {
                HintDataDialogFragment.newInstance()
                        .setTitle(mPermissionTitle)
                        .setContent(mPermissionDescription, true)
                        .setCancel(mContext.getString(R.string.turn_down), 0)
                        .setOk(mContext.getString(R.string.carry_on), 0)
                        .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                            @Override
                            public void onSucceedListener(View view) {
                                // Null when onCreate saw everything granted or never ran because
                                // attaching failed; confirming then does nothing.
                                if (mActivityResultLauncher != null) {
                                    mActivityResultLauncher.launch(mPermission);
                                }
                            }

                            @Override
                            public void onCancelListener(View view) {

                            }
                        })
                        .show(mActivity != null ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager());
            } else {
                // All granted: success is reported synchronously, before requestPermission
                // returns.
                onPermissionsOk(mPermission);
            }
        }


        private void onPermissionsOk(String[] permissions) {
            if (mOnPermissionListener != null) {
                mOnPermissionListener.onPermissionsSuccess(permissions);
            }
        }

    }

}
