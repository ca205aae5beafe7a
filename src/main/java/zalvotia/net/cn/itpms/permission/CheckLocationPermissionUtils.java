/*
 * Requests fine and coarse location, then requires a location provider to be on before it reports
 * success. checkPermissions passes the request to CheckPermissionUtils. Once that grants, a
 * provider check follows, and if GPS and network are both off, a prompt offers to open the system
 * location settings through the nested PermissionRequestFragment. That fragment is attached to the
 * activity at construction. It checks the providers again whenever the settings screen returns,
 * and only then calls the caller's listener or prompts again.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.dialog.HintDataDialogFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 位置权限检测
 */
public class CheckLocationPermissionUtils {

    /**
     * Both permissions must be granted before CheckPermissionUtils reports success.
     */
    private String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private CheckPermissionUtils mCheckPermissionUtils;
    private AppCompatActivity mActivity;
    private Context mContext;
    private PermissionRequestFragment mPermissionRequestFragment;

    public CheckLocationPermissionUtils(AppCompatActivity activity) {
        mActivity = activity;
        mContext = activity;
        initPermissions();
    }

    private void initPermissions() {
        try {
            String[] permissions;
            String permissionDescription;
            permissionDescription = mContext.getString(R.string.open_local_permission);
            permissions = LOCATION_PERMISSION;
            // Constructing the fragment attaches it and registers its settings launcher before any
            // request is made.
            mPermissionRequestFragment = new PermissionRequestFragment(mActivity, LOCATION_PERMISSION);
            // Built after the fragment; if the fragment constructor throws, this line is skipped
            // and checkPermissions returns at once.
            mCheckPermissionUtils = new CheckPermissionUtils(mActivity, permissions, permissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请位置权限
     */
    public void checkPermissions(OnPermissionListener listener) {
        if (mCheckPermissionUtils == null) {
            return;
        }
        // This lambda runs only after CheckPermissionUtils found every permission granted.
        mCheckPermissionUtils.requestPermission(permissions -> {
            if (mPermissionRequestFragment != null) {
                // Set before the provider check, so the fragment's later settings-result callback
                // can reach the caller's listener.
                mPermissionRequestFragment.setOnPermissionListener(listener);
                // Both providers off: success is reported later from the fragment's callback, not
                // from here.
                if (!mPermissionRequestFragment.isLocServiceEnable(mContext)) {
                    HintDataDialogFragment.newInstance()
                            .setTitle(mContext.getString(R.string.deactivate_tips_title))
                            .setContent(mContext.getString(R.string.open_location), true)
                            .setCancel(mContext.getString(R.string.turn_down), 0)
                            .setOk(mContext.getString(R.string.carry_on), 0)
                            .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                @Override
                                public void onSucceedListener(View view) {
                                    // Opens location settings; on return the fragment checks the
                                    // providers again.
                                    mPermissionRequestFragment.startLocationActivity();
                                }

                                // Declining ends the flow without calling the listener.
                                @Override
                                public void onCancelListener(View view) {

                                }
                            }).show(mActivity.getSupportFragmentManager());
                } else {
                    if (listener != null) {
                        // A provider is already on, so success is reported at once with the
                        // granted permissions.
                        listener.onPermissionsSuccess(permissions);
                    }
                }
            }
        });
    }

    /**
     * Fragment added with container id 0, so it has no view. It opens location settings and, on
     * return, prompts again or reports success.
     */
    public static class PermissionRequestFragment extends Fragment {
        private ActivityResultLauncher<Intent> mActivityResultLauncher;
        /**
         * Records a requested settings launch so that onCreate can perform it if it was asked for
         * before the launcher existed.
         */
        private boolean mStartLocation = false;
        private Context mContext;
        private OnPermissionListener mOnPermissionListener;
        private String[] mPermissions;

        public PermissionRequestFragment(){}
        /**
         * Executing pending transactions runs onCreate, and so registers the launcher, before the
         * constructor returns.
         */
        public PermissionRequestFragment(AppCompatActivity activity, String[] permissions) {
            if (!isAdded() && activity != null) {
                activity.getSupportFragmentManager().beginTransaction().add(0, this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
            mPermissions = permissions;
        }

        public void setOnPermissionListener(OnPermissionListener listener) {
            mOnPermissionListener = listener;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getContext();
            initLocationActivity();
        }

        private void initLocationActivity() {
            // Registered in onCreate because AndroidX requires registerForActivityResult before
            // the fragment is started.
            mActivityResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The result object is ignored; the providers are queried directly on
                        // every return from settings.
                        if (!isLocServiceEnable(mContext)) {
                            HintDataDialogFragment.newInstance()
                                    .setTitle(mContext.getString(R.string.deactivate_tips_title))
                                    .setContent(mContext.getString(R.string.open_location), true)
                                    .setCancel(mContext.getString(R.string.turn_down), 0)
                                    .setOk(mContext.getString(R.string.carry_on), 0)
                                    .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                        @Override
                                        public void onSucceedListener(View view) {
                                            // Each confirmation starts another round trip to
                                            // settings until a provider is on or the user
                                            // declines.
                                            startLocationActivity();
                                        }

                                        @Override
                                        public void onCancelListener(View view) {
                                        }
                                    })
                                    .show(getChildFragmentManager());
                        } else {
                            if (mOnPermissionListener != null) {
                                // Success carries the permission list given at construction.
                                mOnPermissionListener.onPermissionsSuccess(mPermissions);
                            }
                        }
                    });
            if (mStartLocation) {
                startLocationActivity();
            }
        }

        private void startLocationActivity() {
            // Flag set before the null check, so a call made before onCreate is replayed there.
            mStartLocation = true;
            if (mActivityResultLauncher != null) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mActivityResultLauncher.launch(intent);
            }
        }


        /**
         * True when GPS or network is enabled; for example GPS off and network on returns true.
         */
        public boolean isLocServiceEnable(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            if (gps || network) {
                return true;
            }
            return false;

        }
    }
}
