/*
 * Holds process-wide HTTP settings in static fields, plus the string status codes a server
 * response may carry. init writes the API address and app id, and getHttpApi reads the address
 * back later; until init runs, the address is empty and the app id is 1. The timeout has no setter
 * here, so it changes only by assigning the field directly. All values are plain statics shared by
 * every caller.
 */
package com.solretro.httplibrary.config;

/**
 * http全局配置类
 */
public class HttpConfig {
    /**
     * 请求接口的API
     */
    public static String HTTP_API = "";

    /**
     * APP ID
     */
    public static int APP_ID = 1;

    /**
     * 超时时间
     */
    public static int HTTP_TIMEOUT = 20;

    public static final String CONTENT_TYPE = "application/json";


    /**
     * http请求status字段的状态值，此部分为公共的服务器返回code
     */
    public static final String STATUS_SUCCESS = "1";                        //用户操作成功
    /**
     * Both "1" and "200" are marked as success, so a success check has to accept either string.
     */
    public static final String STATUS_SUCCESS_CODE = "200";                 //用户操作成功
    public static final String STATUS_FAIL = "0";                           //用户操作失败
    /**
     * Codes are strings, so they must be compared as text with equals; the 99xx list is not in
     * numeric order (9915 comes after 9916).
     */
    public static final String STATUS_PARAMS_IS_NULL = "9901";              //请求参数为空
    public static final String STATUS_DB_OP_FAIL = "9902";                  //操作数据库失败或信息合法性错误
    public static final String STATUS_USER_NOT_EXISTS = "9903";             //用户名不存在
    public static final String STATUS_PWD_WRONG = "9904";                   //密码错误
    public static final String STATUS_PWD_NOT_EQUALS = "9906";              //请输入相同密码
    public static final String STATUS_VERIFY_MAX = "9908";                  //验证码多次错误，达到上限
    public static final String STATUS_VERIFY_NOT_EXISTS = "9909";           //验证码超时或不存在
    public static final String STATUS_PARAMS_UNDEFINE = "9910";             //参数不足或无效
    public static final String STATUS_DEVICE_NOT_EXISTS = "9914";           //设备不存在
    public static final String STATUS_NO_PERMISSION = "9916";               //无操作权限
    public static final String STATUS_PARAMS_NO_APPID = "9915";                //app id 不存在
    public static final String STATUS_QUERY_IS_NULL = "9998";               //查询结果为空
    public static final String STATUS_APP_DATA_IS_NULL = "9923";            //app default上报为空
    public static final String STATUS_LOGIN_TAG_IS_NULL = "9924";           //更新failTag或successTag失败
    public static final String STATUS_UNKNOWN = "9999";                     //未知错误
    public static final String STATUS_NOT_LOGIN = "9997";                   //用户未登录
    public static final String STATUS_UPDATE_FAIL = "9921";                 //参数问题,更新失败
    public static final String STATUS_UPDATE_USER_FAIL = "9922";                 //修改用户信息失败
    public static final String STATUS_TOKEN_EXPIRED = "9931";               //Token过期

    /**
     * 初始化配置，请在application中进行初始化
     * @param httpApi 请求接口的API
     * @param appid APP ID
     */
    public static void init(String httpApi,int appid){
        // Stores both arguments without checks, so a null or empty httpApi is kept as given; each
        // later call replaces the earlier values.
        HTTP_API = httpApi;
        APP_ID = appid;
    }

    /**
     * Returns the current static value, which stays the empty default until init has run.
     */
    public static String getHttpApi(){
        return HTTP_API;
    }


}
