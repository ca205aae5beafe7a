/*
 * Shows a web page whose address, title and optional script data arrive as Intent extras, both at
 * creation and when the activity is reused through onNewIntent. initData applies the WebView
 * settings and cache mode before the first load. When a page finishes loading, the page client
 * calls JavaScript functions in it, chosen by the jsCode extra. Links stay inside the same
 * WebView, the back key walks its history, and the view is released when the screen finishes or is
 * destroyed.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.NetUtils;
import zalvotia.net.cn.itpms.view.LollipopFixedWebView;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

/**
 *
 * WebView加载界面。
 *
 *
 * @see AppBaseActivity
 */
public class WebViewActivity extends AppBaseActivity {
    private LollipopFixedWebView mWebView;
    /**
     * Values for the jsCode extra: PRIVACY_CODE fills in the language, app name and company names;
     * HELP_CODE passes the JS_STR_DATA extra to setOptions.
     */
    public static final int PRIVACY_CODE = 1;
    public static final int HELP_CODE = 2;

    //JS调用的标志
    private int mJsCode = 0;
    //JS调用需要的数据
    private String mJsStrData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_web;
    }

    /**
     * The page client attached here is what triggers the script calls once each page has finished
     * loading.
     */
    @Override
    protected void initListener() {
        //添加webView监听
        mWebView.setOnKeyListener(new WebOnKey());

        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                L.i(TAG, "加载进度:" + newProgress + "%");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new Intent's URL, title and script settings and loads that
        // page in the same WebView.
        initUrlTitle(intent);
    }

    @Override
    protected void initData() {
        //初始化
        WebSettings settings = mWebView.getSettings();
        // These settings are applied once, before the first load; the cache mode chosen from
        // connectivity below is not checked again when onNewIntent loads another page.
        settings.setDefaultTextEncodingName("utf-8");
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);//不使用内置缩放控件
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);//加载网络图片
        settings.setAllowFileAccess(true);//设置允许访问文件数据
        settings.setJavaScriptEnabled(true);//设置启用js, 也就是支持HTML或者js中的事件能够响应
        settings.setDomStorageEnabled(true);
        //设置缓存
        if (NetUtils.isConnected(mContext)) {
            // 根据cache-control获取数据。
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网，则从本地获取，即离线加载
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置只显示一列,在手机上合适
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


        //得到传递的跳转URL和Title
        initUrlTitle(getIntent());
        //设置图标
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.btn_back_press);
        }

    }

    /**
     *  初始化Title和Url
     * @param intent Intent
     */
    private void initUrlTitle(Intent intent) {
        // With missing extras, a null or empty url loads nothing, a null title keeps the current
        // heading, and jsCode falls back to 0, for which initJs sends no script.
        if (intent != null) {
            //获取跳转的URL
            String urlPath = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            //获取JS调用的标志
            mJsCode = intent.getIntExtra("jsCode", 0);
            mJsStrData = intent.getStringExtra("JS_STR_DATA");
            if (mTvTopTitle != null && title != null) {
                //设置标题
                mTvTopTitle.setText(title);
            }
            L.e(TAG, "访问的URL:" + urlPath);

            if (urlPath != null && !urlPath.equals("")) {
                if (urlPath.startsWith("http")) {
                    mWebView.loadUrl(urlPath);
                } else {
                    mWebView.loadUrl("http://" + urlPath);
                }
            }
        }
    }

    /**
     * 设置JS方法
     */
    private void initJs() {
        // Stays empty for an unknown code or for help data that is empty, and then nothing is
        // evaluated.
        String jsCode = "";
        switch (mJsCode) {
            //隐私协议需要的JS调用
            case PRIVACY_CODE:
                String appName = mContext.getString(R.string.app_name);
                String simple = mContext.getString(R.string.company_simple_name);
                String all = mContext.getString(R.string.company_all_name);
                // Each value goes inside single quotes as a JS string argument, and the four calls
                // are joined with commas into one expression, e.g. beginning
                // javascript:setLanguage('en'),setAppName(...).
                jsCode = String.format("javascript:setLanguage('%1$s'),setAppName('%2$s'),setCompanySimple('%3$s'),setCompanyAll('%4$s')", getLanguage(), appName, simple, all);
                break;
            //帮助页需要的JS调用
            case HELP_CODE:
                if (!TextUtils.isEmpty(mJsStrData)) {
                    // The data is inserted without quotes, so it has to be a JavaScript literal
                    // already, such as a JSON object or array.
                    jsCode = String.format("javascript:setOptions(%1$s)", mJsStrData);
                }
                break;

        }
        if (!TextUtils.isEmpty(jsCode)) {
            // An exception here is logged and sent to the crash reporter instead of escaping the
            // page callback.
            try {
                //进行JS调用
                mWebView.evaluateJavascript(jsCode, s -> L.i(TAG, "此处为 js 返回的结果:" + s));
            } catch (Exception e) {
                L.e(TAG, "JS调用异常");
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Maps the device's system locale, not an app-level one, to the tag the page expects: zh_CN
     * gives zh-Hans, zh_TW or plain zh gives zh-Hant, and anything else, e.g. en_US or fr_FR,
     * gives en.
     */
    public static String getLanguage() {
        String language = Resources.getSystem().getConfiguration().locale.toString();
        if (language.startsWith(Locale.CHINESE.toString())) {
            //我们暂且定义，语言出现zh-cn,为中文（简体），zh_tw或者非cn为中文（繁体）
            if (language.startsWith(Locale.SIMPLIFIED_CHINESE.toString())) {
                language = "zh-Hans";
            } else {
                language = "zh-Hant";
            }
        } else {
            //其他语言一律设置为英文。
            language = "en";
        }
        return language;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_public_web);
    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }


    @Override
    protected void myFinish() {
        // Pauses and destroys the WebView after the base finish; onDestroy runs the same release,
        // and in both an exception is only printed.
        super.myFinish();
        try {
            if (mWebView != null) {
                // 释放 WebView
                mWebView.onPause();
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                // 释放 WebView
                mWebView.onPause();
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class WebClient extends WebViewClient {
        //开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every navigation is loaded into this same WebView and reported as handled, so links do
         * not leave the screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView.HitTestResult hr = view.getHitTestResult();
            hr.getType();
            view.loadUrl(url);
            return true;

        }

        //结束加载
        @Override
        public void onPageFinished(WebView view, String url) {//页面结束加载
            super.onPageFinished(view, url);
            // Runs after every finished load, so pages reached later by links also get the script
            // calls when jsCode is set.
            initJs();

        }
    }

    /**
     *  监听webView按键
     */
    private class WebOnKey implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only key-down is examined. At the first page canGoBack is false, so the back key
                // is not consumed and the activity's normal back handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && mWebView.canGoBack()) { // 表示按返回键 时的操作
                    mWebView.goBack(); // 后退
                    return true; // 已处理
                }
            }
            return false;
        }
    }
}
