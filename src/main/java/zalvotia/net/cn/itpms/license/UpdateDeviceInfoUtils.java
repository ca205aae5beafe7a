/*
 * Keeps the license rules and the upload record in step with the server.
 * getLicenseConditionAndSwitch fetches the product rules, saves them under PRODUCT_RULES and
 * rebuilds CheckLicenseUtils from them. setDeviceInfo uploads each MAC once and records the
 * uploaded MACs under UPDATE_MAC, so they are skipped after a restart too. Both paths share the
 * retry counter mUpdateNumber: each response increments it, a success resets it, and a response
 * without a 200 sends another request only while it is below 10.
 */
package zalvotia.net.cn.itpms.license;

import zalvotia.net.cn.itpms.utils.BleStrUtils;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;
import android.text.TextUtils;

import com.solretro.httplibrary.AppInfoHttpUtils;
import com.solretro.httplibrary.BaseHttpBean;
import com.solretro.httplibrary.HttpBaseUtils;
import com.solretro.httplibrary.bean.HttpProductRulesAllBean;
import com.solretro.httplibrary.listener.OnResponseListenerBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateDeviceInfoUtils {
    private Context mContext;
    private int mUpdateNumber;
    private Gson mGson;
    /**
     * MACs already uploaded or being uploaded, loaded from UPDATE_MAC. They are matched as exact
     * strings, so letter case and separators must be the same on every call.
     */
    private List<String> mList;
    private AppInfoHttpUtils mAppInfoHttpUtils;

    public UpdateDeviceInfoUtils(Context context) {
        mUpdateNumber = 0;
        this.mContext = context;
        mList = new ArrayList<>();
        String update_mac = (String) SPUtils.get(mContext, "UPDATE_MAC", "");
        mGson = new Gson();
        if (!TextUtils.isEmpty(update_mac)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            mList.addAll(mGson.fromJson(update_mac, type));
        }
        mAppInfoHttpUtils = new AppInfoHttpUtils(1,
                "YOUR_APP_KEY",
                "YOUR_APP_SECRET");
    }

    //  请求当前app的限制条件
    public void getLicenseConditionAndSwitch(long time) {
        // Category 73 is also sent with each device upload, and only the first page of rules is
        // requested.
        int category = 73;
        int product = 3;
        int pageIndex = 1;
        mAppInfoHttpUtils.postGetProductRules(time, category, product, pageIndex, new OnResponseListenerBase<HttpProductRulesAllBean>() {
            @Override
            public void onSuccess(HttpProductRulesAllBean bean) {
                try {
                    // Starting from 0, nine responses in a row without a 200 each trigger a retry
                    // and the tenth stops, so at most ten requests are sent unless a success or
                    // clearTime resets the count.
                    mUpdateNumber++;
                    // A code or a message equal to "200" counts as success.
                    if (bean.getCode().equalsIgnoreCase("200") || bean.getMsg().equalsIgnoreCase("200")) {
                        mUpdateNumber = 0;
                        // 请求列表成功
                        String productRules = mGson.toJson(bean);
                        SPUtils.put(mContext, "PRODUCT_RULES", productRules);
                        CheckLicenseUtils.init(mContext);
                    } else if (mUpdateNumber < 10) {
                        // Retries use the time held by HttpBaseUtils instead of the time passed
                        // in.
                        getLicenseConditionAndSwitch(HttpBaseUtils.mServerTime);
                    }
                    L.i(bean.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(HttpProductRulesAllBean bean) {

            }
        });
        //  先用本地保存的规则初始化
        CheckLicenseUtils.init(mContext);
    }

    /**
     * Resets the shared counter so that a new round of up to ten attempts can follow.
     */
    public void clearTime() {
        mUpdateNumber = 0;
    }

    /**
     * Returns true when an upload was started, and false when this MAC is already in the list.
     */
    public boolean setDeviceInfo(long time, int vid, int pid, String deviceType, String versionSoft, String versionHard, String mac, byte[] broadcastData) {
        boolean b = isNewMac(mac);
        if (b) {
            //  不包含，是新mac，需要加到列表中请求
            mList.add(mac);
            // The MAC was added before the request, so repeat calls for it return false while the
            // upload is in flight.
            String dataHex = BleStrUtils.byte2HexStrComma(broadcastData);
            mAppInfoHttpUtils.postSaveDevice(time, 73, vid, pid, mac, deviceType,
                    versionHard, versionSoft, dataHex, new OnResponseListenerBase<BaseHttpBean>() {
                        @Override
                        public void onSuccess(BaseHttpBean bean) {
                            mUpdateNumber++;
                            if (bean.getCode().equalsIgnoreCase("200") || bean.getStatus().equalsIgnoreCase("200")) {
                                mUpdateNumber = 0;
                                // 上传成功，保存已上传的mac
                                String productRules = mGson.toJson(mList);
                                // The whole list is saved, so every MAC in it is skipped on later
                                // runs.
                                SPUtils.put(mContext, "UPDATE_MAC", productRules);
                            } else if (mUpdateNumber < 10) {
                                // 移除后重试，否则会被当成已上传的mac
                                mList.remove(mac);
                                // The MAC was just removed, so this call adds it again and starts
                                // a new upload.
                                setDeviceInfo(HttpBaseUtils.mServerTime, vid, pid, deviceType, versionSoft, versionHard, mac, broadcastData);
                            } else {
                                // Out of retries: removed, or it would count as uploaded.
                                mList.remove(mac);
                            }
                            L.i(bean.toString());
                        }

                        @Override
                        public void onFail(BaseHttpBean bean) {
                            // Not uploaded: removed, or it would count as uploaded.
                            mList.remove(mac);
                        }
                    });

        }
        return b;
    }

    /**
     * Uses List.contains, a linear scan with exact, case-sensitive string comparison.
     */
    private boolean isNewMac(String mac) {
        return !mList.contains(mac);
    }

}
