/*
 * Checks on a background thread whether the server offers a newer version name than the local one,
 * then passes the result to CheckVersionTask on the UI thread. doInBackground calls whetherUpdate,
 * which calls checkVersion, which calls getServerVerName to read one line from a fixed URL, parse
 * it as a JSON array and take "verName" from its first object. The result map always has a single
 * Boolean key: true with both version names when the server version compares greater, false
 * otherwise, possibly with an empty inner map. onPostExecute uses checkMode to decide whether to
 * start the next task.
 */
package zalvotia.net.cn.itpms.utils.update;

import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.NetUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程更新检测
 */
public class CheckUpdateTask extends AsyncTask<Void,Void,Map<Boolean,Map<String,String>>>{

    private static final String TAG = "CheckUpdateTask";
    private Context context;
    private String localVerName;
    private int checkMode;

    /**
     * A null or empty verName falls back to the installed app's version name from AppUtils.
     */
    public CheckUpdateTask(Context context,int checkMode,String verName){
        this.context=context;
        this.checkMode=checkMode;
        if(TextUtils.isEmpty(verName)){
            localVerName= AppUtils.getVersionName(context);
        }else {
            localVerName=verName;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected Map<Boolean, Map<String,String>> doInBackground(Void... params) {
        return whetherUpdate(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Map<Boolean, Map<String,String>> map) {
        // 1：手动检测，总是显示结果；0：自动检测，只在需要升级时显示
        if(checkMode==1){
            new CheckVersionTask(map,context).execute();
        }else if(checkMode==0){
            if (map.containsKey(true)){
                new CheckVersionTask(map,context).execute();
            }
        }
    }

    /**
     * 检测服务器版本号与当前版本号
     * @return 服务器与本地版本名称，无法获取时为空
     */
    private Map<String,String> checkVersion(Context context) {
        Map<String,String>verMap=new HashMap<>();
        L.e(TAG,"checkVersion localVerName = "+localVerName);
        // With no network the empty map is returned, and whetherUpdate turns it into {false: {}}.
        if(!NetUtils.isConnected(context)){
            return verMap;
        }
        String jsonUrl="http://updates.example/app/update.txt";
        String serverVerName=getServerVerName(jsonUrl);
        L.e(TAG,"checkVersion jsonUrl = "+jsonUrl);
        L.e(TAG,"checkVersion serverVerName = "+serverVerName);
        // A failed fetch gives a null serverVerName, which also leaves the map empty; the keys
        // below are the same ones read by whetherUpdate and CheckVersionTask, spelled
        // "SEVER_VER_NAME".
        if(TextUtils.isEmpty(localVerName)||TextUtils.isEmpty(serverVerName)){
            return verMap;
        }
        verMap.put("SEVER_VER_NAME",serverVerName);
        verMap.put("LOCAL_VER_NAME",localVerName);
        return verMap;
    }

    /**
     * 获取服务器版本号
     */
    private String getServerVerName(String verJsonUrl){
        try {
            URL url = new URL(verJsonUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            //超时时间
            httpURLConnection.setConnectTimeout(1500);
            httpURLConnection.setReadTimeout(1500);
            //建立http连接
            httpURLConnection.connect();
            InputStream in = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // Only the first line is read, so the whole JSON must sit on one line, e.g.
            // [{"verName":"1.2.0"}] yields "1.2.0".
            String verJson = reader.readLine();
            reader.close();
            L.e(TAG,"verJson = "+verJson);
            JSONArray jsonArray = new JSONArray(verJson);
            // An empty array skips the return and ends in null.
            if(jsonArray.length()>0){
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                return jsonObject.getString("verName");
            }
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            L.e(TAG,e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG,e.toString());
        }
        return null;
    }

    /**
     * 是否需要更新：根据版本名称
     */
    private Map<Boolean,Map<String,String>> whetherUpdate(Context context){
        Map<Boolean,Map<String,String>>versionMap=new HashMap<>();
        Map<String,String>verMap=checkVersion(context);
        if(!verMap.isEmpty()){
            String localVer=verMap.get("LOCAL_VER_NAME");
            String serverVer=verMap.get("SEVER_VER_NAME");
            // The server version must be strictly greater; an equal or older server version takes
            // the false branch.
            if(AppUtils.compareVersion(serverVer,localVer)>0){
                L.i(TAG,"localVerName = "+localVer);
                L.i(TAG,"serverVerName = "+serverVer);
                versionMap.put(true,verMap);
                return versionMap;
            }
        }
        // The false entry still carries verMap, so a manual check can pass on both names.
        versionMap.put(false,verMap);
        return versionMap;
    }

}
