/*
 * Robolectric tests that build MainActivity and drive it the way its page would: through the
 * hedantouInterface object registered on the main web view, through the pay web view's client, by
 * clicking layout buttons and by the back key. The results are checked through shadows: loaded
 * URLs, cookies, started intents, toasts, reload and go-back counts, and values in AppConfig and
 * AccountManager. A test that needs a particular APK content replaces the installed file with a
 * temporary zip through apkWith.
 */
package com.elsavia.hedantou;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.account.AccountPreference;
import com.elsavia.hedantou.account.AccountToken;
import com.elsavia.hedantou.account.AssistActivity;
import com.elsavia.hedantou.login.LoginActivity;
import com.elsavia.hedantou.login.RegisterActivity;
import com.valdavel.hedantou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's launch, its JS interface hedantouInterface, its buttons and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the URL MainActivity loads first when the APK has no md5config entry. goBack decides
     * whether to finish the activity against it.
     */
    private static final String PORTAL = "http://game.h5portal.example/19";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void loggedOut() {
        // AccountManager is a static singleton, so logging out both before and after each test
        // stops a login from reaching the next test.
        AccountManager.getInstance().logout(app);
    }

    /** The system web view inside one of the layout's X5 web views. */
    static WebView web(Activity a, int id) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(id)).getView();
    }

    private static MainActivity.hedantouInterface js(MainActivity a) {
        // Calling this object directly stands in for the page calling its JavaScript bridge.
        return (MainActivity.hedantouInterface) shadowOf(web(a, R.id.web_view)).getJavascriptInterface("hedantouInterface");
    }

    /** A zip with one entry, standing in for the installed APK (applicationInfo.sourceDir). */
    public static void apkWith(Context context, String entry, String text) throws Exception {
        // The temp file needs an .apk suffix only for its name. The zip's only content is the one
        // entry.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes("UTF-8"));
            zip.closeEntry();
        }
        // Setting sourceDir makes code that opens the installed APK read this zip for the rest of
        // the test.
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void launchLoadsPortalWithCookies() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PORTAL, shadowOf(web(a, R.id.web_view)).getLastLoadedUrl());
        // The cookie string equals this exactly, so the portal URL carries no other cookie.
        assertEquals("source=AndroidH5uc_183", CookieManager.getInstance().getCookie(PORTAL));
        assertTrue(CookieManager.getInstance().getCookie(".gameportal.example").contains("appVersionCode=111"));
    }

    @Test
    public void launchLoadsExtOfMd5configType1() throws Exception {
        String json = "{\"type\":1,\"ext\":\"http://game.h5portal.example/ext\",\"app_secret\":\"a\"}";
        // The entry holds the JSON as Base64 text. With type 1, its ext URL replaces the portal as
        // the first page.
        apkWith(app, "META-INF/md5config", Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://game.h5portal.example/ext", shadowOf(web(a, R.id.web_view)).getLastLoadedUrl());
        assertEquals("http://game.h5portal.example/ext", ShadowToast.getTextOfLatestToast());
        // The launch also records in AppConfig that the md5config step has finished.
        assertEquals(true, AppConfig.get("meta_finish", false));
    }

    @Test
    public void requestLoginReachesLoginActivityOrToastsWhenLoggedIn() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game id and channel id are stored in AppConfig before the login screen is started.
        js(a).requestLogin(7, 9);
        assertEquals(7, AppConfig.get("login_game_id", 0));
        assertEquals(9, AppConfig.get("login_channel_id", 0));
        Intent assist = shadowOf(a).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        // Building AssistActivity from the captured intent follows the chain one more step, to
        // LoginActivity, which it starts for a result.
        Activity assistActivity = Robolectric.buildActivity(AssistActivity.class, assist).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(assistActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AccountManager.getInstance().loginAccount(token("t1"));
        // Clearing the recorded intents makes the null check below see only what the second call
        // started.
        shadowOf(a).clearNextStartedActivities();
        js(a).requestLogin(7, 9);
        assertEquals("已登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static AccountToken token(String t) {
        AccountToken token = new AccountToken();
        token.username = "user";
        token.account = "user";
        token.passportToken = "passport";
        token.token = t;
        return token;
    }

    @Test
    public void requestLogoutClearsAccountAndReloads() throws Exception {
        // The login happens before the activity is built, so the launch cookies already carry the
        // token.
        AccountManager.getInstance().loginAccount(token("t1"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(CookieManager.getInstance().getCookie(".gameportal.example").contains("popidfa183=t1"));
        // the page calls the bridge on its own thread: the web view is reloaded on the UI thread
        Thread bridge = new Thread(() -> js(a).requestLogout());
        bridge.start();
        bridge.join();
        // Zero reloads right after join shows that the bridge posts the reload to the UI thread
        // instead of running it on the calling thread.
        assertEquals(0, shadowOf(web(a, R.id.web_view)).getReloadInvocations());
        // Running the main looper carries out the posted logout work, so the account, the stored
        // token, the cookie and the reload are all checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLogined());
        assertNull(AccountPreference.getAccountToken(app));
        assertTrue(CookieManager.getInstance().getCookie(".gameportal.example").contains("popidfa183=;"));
        assertEquals(1, shadowOf(web(a, R.id.web_view)).getReloadInvocations());
    }

    @Test
    public void goBackFinishesOnlyForThePortal() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        web(a, R.id.web_view).loadUrl("http://elsewhere.example/");
        // This URL is outside the portal, so the activity stays open.
        js(a).goBack();
        assertFalse(a.isFinishing());
        web(a, R.id.web_view).loadUrl(PORTAL + "/page2");
        // A URL that starts with the portal address finishes the activity.
        js(a).goBack();
        assertTrue(a.isFinishing());
    }

    @Test
    public void goPayOpensPayAppsOrToastsWhenMissing() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView pay = web(a, R.id.pay_view);
        js(a).goPay("http://pay.example/order?id=1");
        // goPay loads the payment URL in the separate pay web view, not in the main one.
        assertEquals("http://pay.example/order?id=1", shadowOf(pay).getLastLoadedUrl());

        // With checkActivities on, the shadow starts only intents that some registered activity
        // resolves. Otherwise startActivity fails, which is how a missing app is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weixin);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        // The VIEW action, DEFAULT category and weixin scheme make this fake activity resolve
        // weixin: URLs.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weixin, filter);

        String wx = "weixin://wap/pay?prepayid=1";
        shadowOf(a).clearNextStartedActivities();
        // A weixin: URL is handed to a VIEW intent carrying the same data, and true tells the web
        // view not to load it itself.
        assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, wx));
        assertEquals(wx, shadowOf(a).getNextStartedActivity().getDataString());
        // No activity resolves alipays:, so nothing is started and a toast is shown, though the
        // call still returns true.
        assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "alipays://platformapi/startApp"));
        assertEquals("未安装支付宝，支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Plain http links return false, so the pay web view loads them itself.
        assertFalse(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "http://pay.example/next"));
    }

    @Test
    public void layoutButtonsRegisterAndReload() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The register button is found by its string resource text and the refresh button by its
        // label below.
        button(a, a.getString(R.string.reg)).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        button(a, "刷新").performClick();
        assertEquals(1, shadowOf(web(a, R.id.web_view)).getReloadInvocations());
    }

    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains the string, ignoring case. Taking
        // the first match throws when nothing matches.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void backKeyGoesBackInPageHistory() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView w = web(a, R.id.web_view);
        shadowOf(w).pushEntryToHistory(PORTAL);
        shadowOf(w).pushEntryToHistory(PORTAL + "/page2");
        // With two history entries, back goes one step back in the web view, and true shows that
        // the activity consumed the key.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
    }
}
