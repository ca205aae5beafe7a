/*
 * Gets the device ready for Bluetooth use. On API 31 (S) and later it asks for the three Bluetooth
 * runtime permissions; below that it asks for fine location and also needs a location provider to
 * be on. checkPermissions hands the request to CheckPermissionUtils. On older releases its success
 * callback then checks the providers, and when both are off it shows a prompt that opens the
 * system location settings through the nested PermissionRequestFragment, which calls the caller's
 * listener once a provider is on. requestBluetooth chains these steps and, once everything passes,
 * asks the system to switch Bluetooth on.
 */
package zalvotia.net.cn.itpms.permission;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.dialog.HintDataDialogFragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class CheckBluetoothPermissionUtils {

    /**
     * Request code passed to startActivityForResult in requestBluetooth; the host activity's
     * onActivityResult receives the answer to the enable-Bluetooth prompt under it.
     */
    public final static int REQUEST_BLUETOOTH = 1500;
    /**
     * Used below API 31, where checkPermissionIsOk and checkPermissions also require an enabled
     * location provider.
     */
    private static final String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Runtime permissions used from API 31 on; all three must be granted for checkPermissionIsOk
     * to pass.
     */
    private static final String[] BLUETOOTH_PERMISSION = new String[]{Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Null if initPermissions threw; checkPermissions then returns without calling the listener.
     */
    private CheckPermissionUtils mCheckPermissionUtils;
    private FragmentActivity mActivity;
    private Context mContext;
    /**
     * Created only below API 31, where it handles the return from the location settings screen;
     * null on newer releases.
     */
    private PermissionRequestFragment mPermissionRequestFragment;
    /**
     * The same activity serves as host and as context; initPermissions runs here so the nested
     * fragment is attached before any request is made.
     */
    public CheckBluetoothPermissionUtils(FragmentActivity activity) {
        mActivity = activity;
        mContext = activity;
        initPermissions();
    }

    private void initPermissions() {
        try {
            String[] permissions;
            String permissionDescription;
            // From API 31 (S) the Bluetooth permissions are requested, below it location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = BLUETOOTH_PERMISSION;
                permissionDescription = mContext.getString(R.string.request_permission_bluetooth);
            } else {
                permissionDescription = mContext.getString(R.string.open_local_permission);
                permissions = LOCATION_PERMISSION;
                // Constructing the fragment attaches it to the activity at once, so its settings
                // launcher is registered before any prompt can open the settings screen.
                mPermissionRequestFragment = new PermissionRequestFragment(mActivity, permissions);
            }
            // The description is the text CheckPermissionUtils shows in its prompt before
            // launching the system request.
            mCheckPermissionUtils = new CheckPermissionUtils(mActivity, permissions, permissionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请权限
     */
    public void checkPermissions(OnPermissionListener listener) {
        // Construction failed, so the listener is never called.
        if (mCheckPermissionUtils == null) {
            return;
        }
        // On API 31 and later a grant alone counts as success, so the caller's listener goes
        // straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mCheckPermissionUtils.requestPermission(listener);
        } else {
            // Below API 31 the grant is wrapped: location permission is reported as success only
            // once a location provider is also enabled.
            mCheckPermissionUtils.requestPermission(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] permissions) {
                    if (mPermissionRequestFragment != null) {
                        // Set before the provider check, so the fragment's settings-result
                        // callback, which fires later, can reach the caller's listener.
                        mPermissionRequestFragment.setOnPermissionListener(listener);
                        // GPS and network both off: offer the settings screen; success then comes
                        // from the fragment's callback, not from here.
                        if (!isLocServiceEnable(mContext)) {
                            HintDataDialogFragment.newInstance()
                                    .setTitle(mContext.getString(R.string.deactivate_tips_title))
                                    .setContent(mContext.getString(R.string.open_location), true)
                                    .setCancel(mContext.getString(R.string.turn_down), 0)
                                    .setOk(mContext.getString(R.string.carry_on), 0)
                                    .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                        @Override
                                        public void onSucceedListener(View view) {
                                            // Launches ACTION_LOCATION_SOURCE_SETTINGS through the
                                            // fragment's launcher; its callback checks the
                                            // providers again on return.
                                            mPermissionRequestFragment.startLocationActivity();
                                        }

                                        // Declining the prompt ends the flow without calling the
                                        // listener.
                                        @Override
                                        public void onCancelListener(View view) {
                                        }
                                    })
                                    .show(mActivity.getSupportFragmentManager());
                        } else {
                            // A provider is already on, so success is reported at once with the
                            // permissions that were granted.
                            if (listener != null) {
                                listener.onPermissionsSuccess(permissions);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 检查权限是否申请成功
     */
    public static boolean checkPermissionIsOk(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return CheckPermissionUtils.checkPermissionIsOk(context, BLUETOOTH_PERMISSION);
        } else {
            // Below API 31 a granted permission is not enough; a provider must also be on,
            // matching what checkPermissions waits for.
            return CheckPermissionUtils.checkPermissionIsOk(context, LOCATION_PERMISSION) && isLocServiceEnable(context);
        }
    }

    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Only both providers off gives false; for example GPS off and network on returns true.
        if (gps || network) {
            return true;
        }
        return false;

    }

    /**
     * Returns the on/off state of the default Bluetooth adapter.
     */
    public static boolean hasBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    public static void requestBluetooth(FragmentActivity activity) {
        // The check is repeated on every call, including the recursive one from the success
        // listener below.
        if (checkPermissionIsOk(activity)) {
            // System prompt asking the user to enable Bluetooth; the answer arrives in the
            // activity's onActivityResult under REQUEST_BLUETOOTH.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
        } else {
            // Built for the activity passed, and reused while later calls come from that activity.
            if (sInstance == null || sInstance.mActivity != activity) {
                sInstance = new CheckBluetoothPermissionUtils(activity);
            }
            sInstance.checkPermissions(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] permissions) {
                    // Re-enters requestBluetooth, so the enable prompt appears only if
                    // checkPermissionIsOk now passes.
                    requestBluetooth(activity);
                }
            });
        }
    }

    /**
     * Holds the helper, and through it the last activity passed to requestBluetooth.
     */
    private static CheckBluetoothPermissionUtils sInstance;

    /**
     * Fragment added with container id 0, so it has no view. It opens the system location settings
     * and, on return, either prompts again or reports success.
     */
    public static class PermissionRequestFragment extends Fragment {
        private ActivityResultLauncher<Intent> mActivityResultLauncher;
        /**
         * Records that a settings launch was asked for; if that happens before onCreate registered
         * the launcher, onCreate performs the launch.
         */
        private boolean mStartLocation = false;
        private Context mContext;
        private OnPermissionListener mOnPermissionListener;
        private String[] mPermissions;

        public PermissionRequestFragment(){}
        /**
         * Adding itself and executing pending transactions runs onCreate, and with it the launcher
         * registration, before the constructor returns.
         */
        public PermissionRequestFragment(FragmentActivity activity, String[] permissions) {
            if (!isAdded() && activity != null) {
                activity.getSupportFragmentManager().beginTransaction().add(0, this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
            // Kept so the success callback can pass the same permission list on.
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
            // Registered in onCreate because AndroidX requires registerForActivityResult to be
            // called before the fragment is started.
            mActivityResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The result object is ignored; the location providers are queried
                        // directly each time the settings screen returns.
                        if (!isLocServiceEnable(mContext)) {
                            HintDataDialogFragment.newInstance()
                                    .setTitle(mContext.getString(R.string.deactivate_tips_title))
                                    .setContent(mContext.getString(R.string.open_location), true)
                                    .setCancel(mContext.getString(R.string.turn_down), 0)
                                    .setOk(mContext.getString(R.string.carry_on), 0)
                                    .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                        @Override
                                        public void onSucceedListener(View view) {
                                            // Confirming opens settings again, so the loop repeats
                                            // until a provider is on or the user declines.
                                            startLocationActivity();
                                        }

                                        @Override
                                        public void onCancelListener(View view) {
                                        }
                                    })
                                    .show(getChildFragmentManager());
                        } else {
                            // A provider is on: report success with the permissions given at
                            // construction.
                            if (mOnPermissionListener != null) {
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
    }


}
