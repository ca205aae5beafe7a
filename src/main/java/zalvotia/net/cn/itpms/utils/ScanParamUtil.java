/*
 * Sends three POST requests with Volley and saves what comes back in preferences through SPUtils.
 * getParam stores a scan duration under SCAN_DURATION, postInfo reports device and app details and
 * sets IS_POST, and getTime stores a no-signal time under NO_SIGN_TIME. Each call builds its own
 * RequestQueue and returns at once; responses arrive later in the listeners. Errors are only
 * logged, so stored values stay as they were. getMD5 produces the signature postInfo sends.
 */
package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.entity.NoSignTime;
import zalvotia.net.cn.itpms.entity.RequestResult;
import zalvotia.net.cn.itpms.entity.ScanParam;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanParamUtil {
    private static final String SCAN_PARAM_URL = "http://api.vendor.example/tire/getParam";
    private static final String POST_INFO_URL = "http://api.vendor.example/bluetooth/addParam";
    private static final String GET_TIME_URL = "http://api.vendor.example/getSingleTime";
    private static final String TAG = "ScanParamUtil";


    public static void getParam(final Context context) {
        Map<String, String> params = new HashMap<>();
        // The server chooses the scan parameter by device maker and model.
        params.put("company", Build.MANUFACTURER);
        params.put("device_model", Build.MODEL);


        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST,
                SCAN_PARAM_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e(TAG, "getParam: " + response.toString());
                        try {
                            L.e(TAG, "getParam data: " + response.getString("data"));
                            // An empty "data" string clears any saved duration and stops; if
                            // "data" is missing, getString throws first, the exception is printed
                            // and parsing goes on with Gson.
                            if (response.has("data") && TextUtils.isEmpty(response.getString("data"))) {
                                SPUtils.remove(context, "SCAN_DURATION");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Gson gson = new Gson();
                        ScanParam scanParam = gson.fromJson(response.toString(), ScanParam.class);
                        // Code 0 saves the returned parameter; any other code removes the saved
                        // one so no old duration stays in use.
                        if (scanParam.getCode() == 0) {
                            ScanParam.DataBean data = scanParam.getData();
                            L.e(TAG, "getParam data: " + data);
                            SPUtils.put(context, "SCAN_DURATION", data.getParam());
                        } else {
                            SPUtils.remove(context, "SCAN_DURATION");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(TAG, "getParam: " + error.toString());
            }
        }

        );

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }

    public static void postInfo(final Context context) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("t", timeStamp);
        // The sign is the lowercase MD5 hex of the timestamp text minus its first five characters;
        // a 13-digit millisecond value leaves its last 8 digits to hash.
        params.put("sign", getMD5(timeStamp.substring(5, timeStamp.length())));
        params.put("model", Build.MODEL);
        String androidOsVersion = "Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT;
        params.put("system_version", androidOsVersion);
        // Sent as height, then width, joined by " * ".
        String dpi = ScreenUtils.getScreenHeight(context) + " * " + ScreenUtils.getScreenWidth(context);
        params.put("dpi", dpi);
        params.put("bundle_id", context.getPackageName());
        params.put("app_version", AppUtils.getVersionName(context));
        params.put("manufacture", Build.MANUFACTURER);
        params.put("product", Build.PRODUCT);
        params.put("brand", Build.BRAND);
        params.put("board", Build.BOARD);
        params.put("language", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST,
                POST_INFO_URL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.e(TAG, "postInfo jsonObject: " + jsonObject.toString());
                        Gson gson = new Gson();
                        RequestResult requestResult = gson.fromJson(jsonObject.toString(), RequestResult.class);
                        // IS_POST is set only here, and only when code is 0 and the message is
                        // exactly "success".
                        if (requestResult.getCode() == 0 && TextUtils.equals(requestResult.getMessage(), "success")) {
                            SPUtils.put(context, "IS_POST", true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG, "postInfo error: " + error.toString());
                    }
                }
        );

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }

    public static void getTime(final Context context) {
        // getTime sends an empty form.
        Map<String, String> params = new HashMap<>();

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST,
                GET_TIME_URL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.e(TAG, "getTime: " + jsonObject.toString());
                        Gson gson = new Gson();
                        NoSignTime noSignTime = gson.fromJson(jsonObject.toString(), NoSignTime.class);
                        // Only code 0 stores the value; any other code leaves the previous
                        // NO_SIGN_TIME in place.
                        if (noSignTime.getCode() == 0) {
                            SPUtils.put(context, "NO_SIGN_TIME", noSignTime.getData().getSingleTime());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG, "getTime: " + error.toString());
                    }
                }
        );

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or null when
     * hashing fails, a null input included.
     */
    public static String getMD5(String val) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f'};
        try {
            byte[] bytes = val.getBytes("utf-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            char[] chars = new char[bytes.length * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // b is sign-extended to int before the shift, so the mask keeps just the high
                // nibble: byte 0xA3 (-93) shifts to a large value whose low four bits are 0xA, and
                // with the next line gives "a3".
                chars[k++] = hexDigits[b >>> 4 & 0xf];
                chars[k++] = hexDigits[b & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
