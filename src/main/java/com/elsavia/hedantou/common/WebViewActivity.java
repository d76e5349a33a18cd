/*
 * Displays a web page whose title and address arrive as intent extras, inside the
 * com.tencent.smtt.sdk WebView. Before each load, both the first one and every followed link, the
 * address goes through getPackUrl to add the app parameter, and through synCookies so the request
 * carries the srctype cookie. BrowseClient takes over all navigation. ProgressClient drives the
 * progress bar and opens file choosers. DownloadClient sends downloads to an outside viewer.
 * Chooser state lives in mUploadMessage and mUploadHandler: it is set when a chooser opens and
 * consumed in onActivityResult, and onDestroy cancels a handler that is still waiting.
 */
package com.elsavia.hedantou.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import cn.bd.aide.lib.utils.IntentUtils;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.utils.StringUtils;

import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.valdavel.hedantou.R;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class WebViewActivity extends AbsTitleActivity {

	/**
	 * Intent extra keys: startActivity writes them and readIntentData reads them back.
	 */
	public static final String WEBVIEW_TITLE = "title";
	public static final String WEBVIEW_URL = "url";

	private WebSettings ws;
	private WebView wv;

	private ProgressBar pb;

	private String loadUrl;

	private String title = "";
	private String shareUrl = "";

	/**
	 * Cookie string that synCookies sets for each URL just before it is loaded.
	 */
	private String cookies = "srctype=android";

	/**
	 * Query parameter that getPackUrl appends. Its presence in a URL is also the test that stops
	 * it being added a second time.
	 */
	private static final String parameter = "app=MobileGameForum";
	/**
	 * Callback from the one- and two-argument choosers; it is set when a chooser opens and cleared
	 * once onActivityResult answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Serves the three-argument chooser; its results come back under UploadHandler.REQUEST_CODE.
	 */
	private UploadHandler mUploadHandler;

	public static void startActivity(Context context, String title, String url) {
		Pair<String, String> pair1 = new Pair<String, String>(WEBVIEW_TITLE,
				title);
		Pair<String, String> pair2 = new Pair<String, String>(WEBVIEW_URL, url);
		IntentUtils.start_activity(context, WebViewActivity.class, pair1, pair2);
	}

	@Override
	protected void readIntentData() {
		super.readIntentData();
		Intent intent = this.getIntent();
		if (intent != null) {
			title = intent.getStringExtra(WEBVIEW_TITLE);
			// The raw address is filtered here, then packed with the app parameter in initLoadUrl.
			shareUrl = intent.getStringExtra(WEBVIEW_URL);
			shareUrl = StringUtils.filterUrl(shareUrl);
		}
	}

	@Override
	protected String titleName() {
		return title;
	}

	@Override
	protected int resContentViewId() {
		return R.layout.activity_web_view_layout;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onInitView(View view) {
		pb = (ProgressBar) this.findViewById(R.id.progressbar_layout);
		wv = (WebView) this.findViewById(R.id.web_view_layout);
		ws = wv.getSettings();
		// 允许访问文件
		ws.setAllowFileAccess(true);
		// Pages may read local files, but scripts running from file URLs can reach neither other
		// files nor other origins.
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		// 支持js
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		// 使用localStorage则必须打开
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		// App cache lives in a private "cache" app directory, capped at 1024*1024*8 = 8388608
		// bytes.
		String appCachePath = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		ws.setAppCacheEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setAppCachePath(appCachePath);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setPluginState(WebSettings.PluginState.ON);
		// Clients are attached before the first load, so the initial page already reports progress
		// and has its links routed.
		wv.setWebViewClient(new BrowseClient());
		wv.setDownloadListener(new DownloadClient());
		wv.setWebChromeClient(new ProgressClient());
		initLoadUrl(shareUrl);
	}

	private void initLoadUrl(String url) {
		this.loadUrl = getPackUrl(url);
		LogUtils.print_e(WebViewActivity.class, "src loadUrl:" + loadUrl);
		// The cookie is set before loadUrl so the very first request carries it.
		synCookies(loadUrl, cookies);
		wv.loadUrl(loadUrl);
	}

	public void synCookies(String url, String cookies) {
		// Does nothing when either the URL or the cookie string is empty. Otherwise it accepts
		// cookies, sets the string for the URL and syncs it to the WebView's store.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookies)) {
			LogUtils.print_i(WebViewActivity.class, "synCookies:" + url);
			CookieSyncManager.createInstance(this);
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
			LogUtils.print_i(WebViewActivity.class, "cookie:" + cookies);
			manager.setCookie(url, cookies);
			CookieSyncManager.getInstance().sync();
			LogUtils.print_i(WebViewActivity.class,
					"cookie:" + manager.getCookie(url));
		}
	}

	public static String getPackUrl(String url) {
		// Null or "" becomes "". "page.php" becomes "page.php?app=MobileGameForum", which is then
		// filtered. "page.php?id=3" becomes "page.php?id=3&app=MobileGameForum". A URL that
		// already holds the parameter is returned unchanged.
		if (url == null || "".equals(url)) {
			url = "";
		} else {
			if (!url.contains(parameter)) {
				if (url.contains("?")) {
					url = url + "&" + parameter;
				} else {
					url = url + "?" + parameter;
					url = StringUtils.filterUrl(url);
				}
			}
		}
		return url;
	}

	private void print_heads(Map<String, String> extraHeaders) {
		if (extraHeaders != null) {
			Iterator<String> iter = extraHeaders.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = extraHeaders.get(key);
				LogUtils.i(WebViewActivity.class.getSimpleName(), key + ":"
						+ value);
			}
		}
	}

	private void showProgress(int newProgress) {
		// Called on each update below 100 and makes the bar visible again. hideProgress removes it
		// once loading reaches 100.
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(newProgress);
		}
	}

	private void hideProgress() {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results for the three-argument chooser go only to mUploadHandler and end here, leaving
		// mUploadMessage untouched.
		if (requestCode == UploadHandler.REQUEST_CODE) {
			if (mUploadHandler != null) {
				mUploadHandler.onResult(resultCode, intent);
			}
			return;
		}
		if (mUploadMessage != null) {
			// A cancelled or empty pick yields null. Null is still delivered below, so the page's
			// chooser always gets an answer.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			// From KitKat on, a documents-provider URI is resolved to a file: the part after ':'
			// in the document id is looked up as an external image _ID. For example, id "image:42"
			// queries _ID = 42.
			if (result != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					if (DocumentsContract.isDocumentUri(this, result)) {
						String _id = DocumentsContract.getDocumentId(result)
								.split(":")[1];
						String[] proj = { MediaStore.Images.Media.DATA };
						String selection = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										proj, selection, new String[] { _id },
										null);
						try {
							// 此处获取真实路径
							int column_index = cursor.getColumnIndex(proj[0]);
							if (cursor.moveToFirst()) {
								String filePath = cursor.getString(column_index);
								File file = new File(filePath);
								// The result is replaced by a file URI only if that path exists on
								// disk; otherwise the content URI is passed on unchanged.
								if (file.exists()) {
									result = Uri.fromFile(new File(filePath));
								}
							}
						} finally {
							cursor.close();
						}
					}
				} catch (Exception e) {
					// Any failure during the lookup is logged, and the unresolved URI is kept.
					LogUtils.print_e(WebViewActivity.class.getSimpleName(),
							e.getMessage());
				}
			}
			// 媒体库的 content uri 转换为文件路径
			if (result != null
					&& result.toString().startsWith(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI
									.toString())) {
				// Also runs after the document branch, but a file URI from that branch does not
				// start with the media prefix, so it is not looked up again.
				try {
					String[] pro = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = MediaStore.Images.Media.query(
							getContentResolver(), result, pro);
					try {
						if (actualimagecursor.moveToFirst()) {
							int actual_image_column_index = actualimagecursor
									.getColumnIndex(pro[0]);
							String filePath = actualimagecursor
									.getString(actual_image_column_index);
							File file = new File(filePath);
							if (file.exists()) {
								result = Uri.fromFile(new File(filePath));
							}
						}
					} finally {
						actualimagecursor.close();
					}
				} catch (Exception e) {
					LogUtils.print_e(WebViewActivity.class.getSimpleName(),
							e.getMessage());
				}
			}
			mUploadMessage.onReceiveValue(result);
			// Cleared after answering, so a later activity result is not sent to a callback that
			// has already been used.
			mUploadMessage = null;
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity pauses, and resumed after the activity
		// resumes.
		wv.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wv.onResume();
	}

	@Override
	public void onDestroy() {
		if (mUploadHandler != null) {
			// A handler that never received a result is sent RESULT_CANCELED, so the page's
			// pending chooser is answered before the activity goes away.
			if (!mUploadHandler.handled()) {
				mUploadHandler.onResult(RESULT_CANCELED, null);
				mUploadHandler = null;
			}
		}
		super.onDestroy();
	}

	public class BrowseClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.clearFocus();
			LogUtils.print_e(WebViewActivity.class.getSimpleName(), "url:"
					+ url);
			if (url.indexOf("member.php?mod=logging&action=login") > 0
					|| url.indexOf("member.php?mod=register") > 0) {
			} else {
				shareUrl = url;
				synCookies(url, cookies);
				view.loadUrl(getPackUrl(url));
			}
			return true;
		}
	}

	public class ProgressClient extends WebChromeClient {

		/**
		 * The one-argument form accepts images only, while the two-argument form accepts any type.
		 * Both use request code 0, so their results reach the mUploadMessage branch of
		 * onActivityResult.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			WebViewActivity.this.startActivityForResult(
					Intent.createChooser(i,
							getString(R.string.share_choose)), 0);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			WebViewActivity.this.startActivityForResult(
					Intent.createChooser(i,
							getString(R.string.share_choose)), 0);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// Each request creates a new handler, replacing any earlier one.
			mUploadHandler = new UploadHandler(WebViewActivity.this);
			mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress >= 100) {
				hideProgress();
			} else {
				showProgress(newProgress);
			}
			// Focus returns to the WebView after every progress change.
			wv.requestFocus();
		}
	}

	public class DownloadClient implements DownloadListener {

		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				// Files are not fetched in the app: the URL is passed to whatever activity handles
				// ACTION_VIEW. A failure, such as no matching activity, is printed and ignored.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
