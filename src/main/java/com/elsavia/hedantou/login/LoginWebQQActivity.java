/*
 * Hosts a web login page in a WebView and returns its outcome to the caller as an activity result.
 * onInitView binds the views and calls initWebView, which sets up the WebView, keeps every
 * navigation inside this view, ties the progress bar to load progress, registers a JavaScript
 * bridge and loads the login root URL. The page ends the flow by calling the bridge, and the
 * activity then finishes with either the account data or a cancel. onDestroy tears the WebView
 * down and nulls the field, which the bridge callback checks before using it.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.bd.aide.lib.utils.IntentUtils;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.utils.StringUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.elsavia.hedantou.common.view.ProgressTip;
import com.elsavia.hedantou.utils.Utils;
import com.valdavel.hedantou.R;

public class LoginWebQQActivity extends AbsTitleActivity {

    private WebView myWebView;
    private WebSettings myWebSettings;

    private ProgressBar myProgressBar;
    private ProgressTip tip;

    public static void startActivity(Context context) {
        IntentUtils.start_activity(context, LoginWebQQActivity.class);
    }

    @Override
    protected String titleName() {
        return getString(R.string.login);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_login_web_layout;
    }

    @Override
    protected void onInitView(View view) {
        myWebView = (WebView) view.findViewById(R.id.myWebview);
        myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressbar);
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy. The clients are detached before destroy so the dying
        // view sends no more callbacks here, and the field is nulled last so a late bridge call
        // sees null and returns early.
        myWebView.clearCache(true);
        myWebView.stopLoading();
        myWebView.setWebViewClient(null);
        myWebView.setWebChromeClient(null);
        myWebView.destroy();
        myWebView = null;
    }

    private void initWebView() {
        myWebSettings = myWebView.getSettings();
        myWebSettings.setAllowFileAccess(true);
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setBuiltInZoomControls(true);
        myWebSettings.setDomStorageEnabled(true);
        myWebSettings.setDatabaseEnabled(true);
        myWebSettings.setAppCacheEnabled(true);
        myWebSettings.setUseWideViewPort(true);
        myWebSettings.setLoadWithOverviewMode(true);
        myWebSettings.setBuiltInZoomControls(true);
        myWebSettings.setSupportZoom(true);
        // The user agent is replaced wholesale by this literal, not appended to the default
        // string.
        myWebSettings.setUserAgentString("PC");
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the navigation, and the URL is
                // then loaded in this same view, so links never leave the screen. Utils.synCookies
                // is called with the URL and a fixed value before each such load.
                Utils.synCookies(LoginWebQQActivity.this, url, "source=AndroidApp_183");
                view.loadUrl(url);
                LogUtils.print_e("Tester", "shouldOverrideUrlLoading url:" + url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown with the current value, and at 100 it is hidden. The
                // null checks cover a layout without the bar.
                if (newProgress >= 100) {
                    if (myProgressBar != null) {
                        myProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (myProgressBar != null) {
                        myProgressBar.setVisibility(View.VISIBLE);
                        myProgressBar.setProgress(newProgress);
                    }
                }
            }
        });
        // This is registered before loadUrl so that scripts on the first page can already call
        // window.GameBox.return4QQNew.
        myWebView.addJavascriptInterface(new jsInterface(), "GameBox");
        myWebView.loadUrl(ApiUtils.getRootUrl(ApiUtils.UrlType.WEBQQ_URL));
    }

    public class jsInterface {
        /** Runs on the UI thread, and only for a page of the login site itself. */
        @JavascriptInterface
        public void return4QQNew(final int uid, final String username, final String access_token, final String popinfo) {
            // Bridge methods are invoked on a WebView background thread, so the work is posted to
            // the UI thread. getUrl, setResult and finish are all called there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onDestroy myWebView is null. In that case, or when the current host
                    // differs from the host of the root URL, the call is ignored and no result is
                    // set.
                    String url = myWebView == null ? null : myWebView.getUrl();
                    if (url == null || !TextUtils.equals(Uri.parse(url).getHost(),
                            Uri.parse(ApiUtils.getRootUrl(ApiUtils.UrlType.WEBQQ_URL)).getHost())) {
                        return;
                    }
                    // A non-empty token finishes with RESULT_OK, with uid stored under the key
                    // "response" next to username, token and popinfo. A null or empty token
                    // finishes with RESULT_CANCELED and an empty intent.
                    if (!StringUtils.isEmptyOrNull(access_token)) {
                        Intent data = new Intent();
                        data.putExtra("response", uid);
                        data.putExtra("username", username);
                        data.putExtra("access_token", access_token);
                        data.putExtra("popinfo", popinfo);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        setResult(Activity.RESULT_CANCELED, data);
                        finish();
                    }
                }
            });
        }

    }
}
