/*
 * Drives the login flows against the server StubServerProcess starts, checking both the token a
 * screen returns and the copies AccountManager and AccountPreference keep. Its static helpers are
 * shared with AccountScreensTest: await pumps the main looper while background requests answer,
 * type fills a field, and loginResult waits for a screen to finish with RESULT_OK and unpacks its
 * token. Robolectric does not launch started activities, so flows that span several screens are
 * chained by hand, passing each started intent and result on through the shadows.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.AppConfig;
import com.elsavia.hedantou.MainActivity;
import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.account.AccountPreference;
import com.elsavia.hedantou.account.AccountToken;
import com.elsavia.hedantou.account.AssistActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.valdavel.hedantou.R;
import com.valdavel.hedantou.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login by password, one key, QQ and WeChat, and the page login, against the stub server, through
 * LoginActivity as a user works it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void stub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /** The JVM keeps AccountManager between tests: each starts and ends logged out. */
    @Before
    @After
    public void loggedOut() {
        AccountManager.getInstance().logout(app);
    }

    /** Runs the main looper until the condition holds (requests answer on a background thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of idling and a 100 ms sleep, about ten seconds in all; idling runs
        // callbacks the background thread has posted, and the sleep gives that thread time to
        // answer.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The condition is checked once more, so a timeout fails with an assertion rather than
        // returning quietly.
        assertTrue(condition.call());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until the screen closes with RESULT_OK, and returns the token it hands back. */
    static AccountToken loginResult(Activity a) throws Exception {
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The token comes back as a Parcelable extra named "token" on the result intent.
        return shadowOf(a).getResultIntent().getParcelableExtra("token");
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static AccountToken login(String user, String password) throws Exception {
        LoginActivity a = loginScreen();
        type(a, R.id.passport_name_et, user);
        type(a, R.id.psw_et, password);
        a.findViewById(R.id.login_btn).performClick();
        return loginResult(a);
    }

    static AccountToken oneKeyLogin(LoginActivity a) throws Exception {
        a.findViewById(R.id.simple_login_btn).performClick();
        return loginResult(a);
    }

    private void assertStored(AccountToken token) {
        // The token must match both AccountManager's copy in memory and the one AccountPreference
        // persisted.
        assertEquals(token.token, AccountManager.getInstance().getToken());
        assertEquals(token.token, AccountPreference.getAccountToken(app).token);
    }

    @Test
    public void oneKeyLoginGivesAGuestAccount() throws Exception {
        AccountToken token = oneKeyLogin(loginScreen());
        assertEquals("guest", token.type);
        // The guest account's username and password are reused by loginByAccountAndPassword.
        assertTrue(token.uid > 0);
        assertStored(token);
    }

    @Test
    public void loginByAccountAndPassword() throws Exception {
        AccountToken guest = oneKeyLogin(loginScreen());
        LoginActivity a = loginScreen();
        type(a, R.id.passport_name_et, guest.username);
        // Appending one character makes the password wrong; the screen must show the server's
        // error toast and stay open.
        type(a, R.id.psw_et, guest.password + "x");
        a.findViewById(R.id.login_btn).performClick();
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        type(a, R.id.psw_et, guest.password);
        a.findViewById(R.id.login_btn).performClick();
        AccountToken token = loginResult(a);
        assertEquals(guest.uid, token.uid);
        // Logging in again keeps the uid but issues a new token.
        assertNotEquals(guest.token, token.token);
        assertStored(token);
    }

    @Test
    public void qqLoginOnceThePageReturnsItsToken() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.qq_login_btn).performClick();
        Intent qqIntent = shadowOf(login).getNextStartedActivity();
        LoginWebQQActivity qq = Robolectric.buildActivity(LoginWebQQActivity.class, qqIntent).setup().get();
        WebView page = qq.findViewById(R.id.myWebview);
        assertEquals(ApiUtils.getRootUrl(ApiUtils.UrlType.WEBQQ_URL), shadowOf(page).getLastLoadedUrl());

        // nanoTime makes the passport differ on each run.
        String passport = "qq" + System.nanoTime();
        // The test calls the page's JavaScript bridge, registered as GameBox, directly.
        LoginWebQQActivity.jsInterface gameBox = (LoginWebQQActivity.jsInterface) shadowOf(page).getJavascriptInterface("GameBox");
        // a page outside the login site, reached by a link, gets no answer from the bridge
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
        gameBox.return4QQNew(7, "forged", "forged", "");
        assertFalse(qq.isFinishing());
        // Once the client has been handed a URL built on the login root, the same call with a new
        // passport finishes the screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ApiUtils.getRootUrl(ApiUtils.UrlType.WEBQQ_URL) + "&step=2");
        gameBox.return4QQNew(7, "qq user", passport, "");
        assertTrue(qq.isFinishing());
        // The QQ screen's result is delivered to LoginActivity by hand, since nothing restarts it.
        shadowOf(login).receiveResult(qqIntent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        AccountToken token = loginResult(login);
        assertEquals(passport, token.passportToken);
        assertEquals("qq", token.type);
        assertStored(token);
    }

    @Test
    public void weChatLoginWithWeChatPresent() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under the WeChat name makes the app see WeChat as present;
        // LoginScreensTest covers its absence.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        LoginActivity login = loginScreen();
        login.findViewById(R.id.wechat_login_btn).performClick();
        Intent wxIntent = shadowOf(login).getNextStartedActivity();
        ActivityController<WeChatLoginActivity> wx = Robolectric.buildActivity(WeChatLoginActivity.class, wxIntent).setup();
        Intent ask = shadowOf(wx.get()).getNextStartedActivity();
        // The auth request must be addressed to the WeChat package.
        assertEquals("com.tencent.mm", ask.getPackage());

        // WeChat answers at the app's entry with the user's consent, then the login screen is back.
        Intent answer = new Intent(app, WXEntryActivity.class)
                .putExtra(SendAuth.EXTRA_ERR_CODE, 0)
                .putExtra(SendAuth.EXTRA_CODE, "wx" + System.nanoTime())
                .putExtra(SendAuth.EXTRA_STATE, ask.getStringExtra(SendAuth.EXTRA_STATE))
                .putExtra(SendAuth.EXTRA_TRANSACTION, ask.getStringExtra(SendAuth.EXTRA_TRANSACTION));
        // The answer copies state and transaction from the request; WXEntryActivity must take it
        // and finish straight away.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        // The pause and resume mirror the user coming back to the WeChat screen, which must then
        // finish with RESULT_OK and a token extra.
        wx.pause().resume();
        await(wx.get()::isFinishing);
        Intent passport = shadowOf(wx.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(wx.get()).getResultCode());

        shadowOf(login).receiveResult(wxIntent, Activity.RESULT_OK, passport);
        AccountToken token = loginResult(login);
        // The token handed to LoginActivity reappears as the account's passportToken.
        assertEquals(passport.getStringExtra("token"), token.passportToken);
        assertEquals("wechat", token.type);
        assertStored(token);
    }

    @Test
    public void requestLoginRoundTripPostsTheToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The layout's web_view is a wrapper whose getView gives the Android WebView that carries
        // the JavaScript interface.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getView();
        ((MainActivity.hedantouInterface) shadowOf(web).getJavascriptInterface("hedantouInterface")).requestLogin(19, 3);
        // requestLogin(19, 3) stores game id 19 under LOGIN_GAME_ID before any login takes place.
        assertEquals(19, AppConfig.get(AppConfig.LOGIN_GAME_ID, 0));

        Intent assistIntent = shadowOf(main).getNextStartedActivity();
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, assistIntent).setup().get();
        Intent loginIntent = shadowOf(assist).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        AccountToken token = oneKeyLogin(login);
        // AssistActivity passes the login result on and finishes; AccountManager then holds the
        // token, and the page gets it through a javascript: URL calling postLogin with the account
        // token as JSON.
        shadowOf(assist).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        assertTrue(assist.isFinishing());
        assertEquals(token.token, AccountManager.getInstance().getToken());
        assertEquals("javascript:h5uc.utils.postLogin('" + new Gson().toJson(AccountManager.getInstance().getAccountToken()) + "')",
                shadowOf(web).getLastLoadedUrl());
    }
}
