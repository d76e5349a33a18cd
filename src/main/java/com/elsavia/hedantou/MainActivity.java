/*
 * Hosts a web portal in an activity with two web views, one for the portal page and one for
 * payment pages. On creation it asks for runtime permissions, reads a Base64 line from a META-INF
 * entry in the app's own package file, and starts an update check. initView then parses that text
 * as JSON to choose the start URL, and it records that URL's host in mPortalHost. Page scripts
 * reach login, logout, exit and payment through hedantouInterface, whose calls run on the UI
 * thread only while the main view shows a page on that host.
 */
package com.elsavia.hedantou;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.bd.aide.lib.utils.Base64;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.utils.StringUtils;
import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.abs.AbsActivity;
import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.account.AccountToken;
import com.elsavia.hedantou.account.Du91Loginer;
import com.elsavia.hedantou.login.RegisterActivity;
import com.elsavia.hedantou.update.UpdateUtils;
import com.elsavia.hedantou.update.utils.LoadCallback;
import com.elsavia.hedantou.utils.UmengUtils;
import com.elsavia.hedantou.utils.Utils;
import com.valdavel.hedantou.R;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class MainActivity extends AbsActivity {

    /**
     * Request code passed to requestPermissions, so the permission result callback can tell this
     * request apart from others.
     */
    public static final int REQUEST_READ_MEDIA_STATE = 321;

    /**
     * Separate view for payment pages loaded through goPay; its client sends the payment-app URL
     * schemes to external apps instead of loading them.
     */
    private WebView mPayWebView;
    private WebView mWebView;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//统计时长
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permissions, the title feature and the metadata are all handled before super.onCreate;
        // readMetaInfo fills meta, which initView parses to choose the start URL.
        checkPermission();
        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readMetaInfo();
        try {
            // Build.VERSION.SDK is a string, so it is parsed before being compared with HONEYCOMB
            // (API 11); the empty catch leaves the window unaccelerated if parsing or setFlags
            // throws.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, //当前窗口是否可以使用硬件加速技术。
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        doChkUpdate();
        // 关闭日志
        LogUtils.setIsDebug(false);
        LogUtils.d("UmengUtils", UmengUtils.getDeviceInfo(this));
        LogUtils.d("UmengUtils", UmengUtils.getMac(this));
    }

    private void doChkUpdate() {
        // 检查更新
        UpdateUtils.instance(this, false).chkSelfUpdate(new LoadCallback() {

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadEnd(boolean success) {
                if (success) {
                    // After a successful update check, the page switches to a fixed portal address
                    // and mPortalHost is refreshed, so bridge calls keep working on the new host.
                    meta = "http://m.h5portal.example/2018iosapp/index_andr.html";
                    mPortalHost = Uri.parse(meta).getHost();
                    Utils.synCookies(MainActivity.this, meta, "source=AndroidH5uc_183");
                    mWebView.loadUrl(meta);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // 加载布局
        setContentView(R.layout.activity_main_layout);
        mWebView = (WebView) findViewById(R.id.web_view);
        mPayWebView = (WebView) findViewById(R.id.pay_view);

        // 设置WebView
        initWebViewSettings(mWebView);
        initWebViewSettings(mPayWebView);

        // 处理页面的加载，跳转等
        mWebView.setWebViewClient(new WebViewClient());
        // Returning true for the two payment schemes stops the view from trying to load them
        // itself; any other URL returns false and loads in the pay view.
        mPayWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent in = new Intent();
                        in.setAction("android.intent.action.VIEW");
                        in.setData(Uri.parse(url));
                        // If no app handles the scheme, startActivity throws, and the catch shows
                        // a toast instead.
                        startActivity(in);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "未安装微信，支付失败", Toast.LENGTH_LONG).show();
                    }
                    result = true;
                } else if (url.startsWith("alipays://")) {
                    try {
                        Intent in = new Intent();
                        in.setAction("android.intent.action.VIEW");
                        in.setData(Uri.parse(url)); //url为返回的字符串链接
                        startActivity(in);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "未安装支付宝，支付失败", Toast.LENGTH_LONG)
                                .show();
                    }
                    result = true;
                }

                return result;
            }
        });

        // 设置WebView的交互接口
        mWebView.addJavascriptInterface(new hedantouInterface(), "hedantouInterface");

        // 加载的URL地址
        String url = "http://game.h5portal.example/19";
        // meta must be JSON with the keys type, ext and app_secret; a missing key or text that is
        // not JSON throws, is caught, and the default URL is kept. Example:
        // {"type":1,"ext":"U",...} loads U.
        if(!StringUtils.isEmptyOrNull(meta)){
            JSONObject jObj;
            try {
                jObj = new JSONObject(meta);
                int type = jObj.getInt("type");
                String ext = jObj.getString("ext");
                jObj.getString("app_secret");
                switch (type){
                    case 1:
                        if(!StringUtils.isEmptyOrNull(ext)){
                            url = ext;
                            ToastUtils.show(this, url);
                        }
                        // For type 1 the flag is set even when ext is empty, so later launches
                        // skip readMetaInfo and meta stays null.
                        AppConfig.set(AppConfig.META_FINISH, true);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The host of whichever URL is loaded first becomes the only host allowed to call the JS
        // interface.
        mPortalHost = Uri.parse(url).getHost();
        Utils.synCookies(this, url, "source=AndroidH5uc_183");
        mWebView.loadUrl(url);
    }

    /**
     * Holds the decoded metadata text, later replaced by the portal address after a successful
     * update check; null if nothing was read.
     */
    private String meta;

    /** 应用自己加载的门户页面的主机，只有它的页面能调用 hedantouInterface */
    private String mPortalHost;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void readMetaInfo() {
        new AppConfig(this);
        // Once META_FINISH is stored, the package is not scanned again and initView falls back to
        // its default URL.
        if((Boolean)AppConfig.get(AppConfig.META_FINISH, false)){
            return;
        }
        String sourceDir = getApplicationInfo().sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                String prefix = "META-INF/md5config";
                // Only the first entry whose name starts with the prefix is used, and only the
                // first line of that entry is read.
                if (entryName.startsWith(prefix)) {
                    if(entry.getSize() > 0){
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));

                        String line = br.readLine();
                        if(null != line){
                            ret += line;
                        }
                        br.close();
                    } else {
                        // An entry of zero or unknown size ends the method without setting meta.
                        return;
                    }
                    break;
                }

            }
            ret = ret.trim();
            try {
                // If decoding fails, meta gets the trimmed raw line instead of the decoded text.
                ret = new String(Base64.decode(ret, 0));
            } catch(Exception  e){
                e.printStackTrace();
            }
            meta = ret;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The game and channel ids are stored before the login UI opens; if an account is already
     * logged in, only a toast is shown.
     */
    public void login(final int gameId, final int channelId){
        if (!AccountManager.getInstance().isLogined()) {
            AppConfig.set(AppConfig.LOGIN_GAME_ID, gameId);
            AppConfig.set(AppConfig.LOGIN_CHANNEL_ID, channelId);
            AccountManager.getInstance().createUILoginer().login(this, new Du91Loginer.LoginerListener() {
                @Override
                public void onSuccess(final AccountToken token) {
                    // Cookies are synced for the current page before the token is pushed to the
                    // page as JSON through a JavaScript call.
                    Utils.synCookies(MainActivity.this, mWebView.getUrl(), "source=AndroidH5uc_183");
                    Gson gson = new Gson();
                    mWebView.loadUrl("javascript:h5uc.utils.postLogin('" + gson.toJson(AccountManager.getInstance().getAccountToken()) + "')");
                    // The page is reloaded when the token is null or its type is anything other
                    // than "guest"; for guests the page only receives the postLogin call.
                    if(AccountManager.getInstance().getAccountToken() == null || !AccountManager.getInstance().getAccountToken().type.equals("guest")){
                        mWebView.reload();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            ToastUtils.show(this, "已登录！");
        }
    }

    public void reg(View view){
        RegisterActivity.startActivity(this);
    }
    public void reload(View view){
        mWebView.reload();
    }

    /**
     * Clears the account, rewrites the account cookies, then reloads so the page sees the
     * logged-out state.
     */
    public void logout(){
        AccountManager.getInstance().logout(this);
        Utils.synAccountCookies(this);
        mWebView.reload();
    }

    /**
     * Both views get the same settings; where a setter is called twice, as with
     * setBuiltInZoomControls, the later call wins.
     */
    private void initWebViewSettings(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(false);// webView不可缩放，此功能会隐藏缩放按钮，且出现缩放无效。
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);// 设置可以访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        webSetting.setSupportZoom(true);// 支持缩放
        webSetting.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);// 扩大比例的缩放
        webSetting.setSupportMultipleWindows(true);// 设置是否开启多窗口。js window.open 默认值（false）。
        webSetting.setAppCacheEnabled(true);// 设置是否开启应用缓存
        webSetting.setDomStorageEnabled(true);// 设置DOM Storage是否可用。//启用DOM标签 ,能够使用DOM 本地储存 localStorage
        webSetting.setGeolocationEnabled(true);// 设置允许webview获取地理信息
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);// 最大的缓存空间
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);// 这个属性是启动插件
        // LOAD_NO_CACHE makes the view load pages from the network instead of its cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history; the default handling runs only when
        // there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The web views are destroyed before super.onDestroy so their resources are released while
        // the activity still exists.
        if (mWebView != null)
            mWebView.destroy();
        if (mPayWebView != null)
            mPayWebView.destroy();
        super.onDestroy();
    }

    /**
     * 接口方法在 JS 桥线程上调用：转到 UI 线程，且只在当前页面属于门户时执行
     */
    private void runForPortal(final Runnable call) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The host is checked when the runnable runs on the UI thread, not when the script
                // calls, so a page that has navigated away by then is refused.
                String url = mWebView.getUrl();
                if (url != null && TextUtils.equals(Uri.parse(url).getHost(), mPortalHost)) {
                    call.run();
                }
            }

        });
    }

    /**
     * 下面就给出了webView和js的交互接口类
     */
    public class hedantouInterface {

        /**
         * Each bridge method wraps its action in runForPortal, because script calls arrive off the
         * UI thread and only pages on the portal host are served.
         */
        @android.webkit.JavascriptInterface
        public void requestLogin(final int gameId, final int channelId) {
            runForPortal(new Runnable() {

                @Override
                public void run() {
                    login(gameId, channelId);
                }

            });
        }

        @android.webkit.JavascriptInterface
        public void requestLogout() {
            runForPortal(new Runnable() {

                @Override
                public void run() {
                    logout();
                }

            });
        }

        /**
         * Ends the activity rather than stepping back in the web history.
         */
        @android.webkit.JavascriptInterface
        public void goBack() {
            runForPortal(new Runnable() {

                @Override
                public void run() {
                    finish();
                }

            });
        }

        @android.webkit.JavascriptInterface
        public void goPay(final String url) {
            runForPortal(new Runnable() {

                @Override
                public void run() {
                    // The payment URL opens in the pay view, whose client hands the payment
                    // schemes to external apps.
                    mPayWebView.loadUrl(url);
                }

            });

        }
    }

    private void checkPermission(){
        // Runtime permissions exist only from API 23; a request is made if either the phone-state
        // permission or the first entry of Constant.permissions is missing, and it asks for the
        // whole Constant.permissions array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            int hasPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int hasExternalPermission = ContextCompat.checkSelfPermission(this, Constant.permissions[0]);
            if (hasPhonePermission != PackageManager.PERMISSION_GRANTED || hasExternalPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, Constant.permissions, REQUEST_READ_MEDIA_STATE);
            }
        }
    }
}
