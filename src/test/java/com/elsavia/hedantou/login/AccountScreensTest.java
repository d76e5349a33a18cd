/*
 * Runs the register, retrieve-password and bind-phone screens end to end against the server
 * StubServerProcess starts once per class. It reuses LoginFlowTest's helpers to type, wait and log
 * in. askCode waits until the server holds a code for the phone that differs from the one it held
 * before the tap, and register chains that into a finished sign-up. Each test uses a fresh random
 * phone and starts and ends logged out.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.account.AccountToken;
import com.elsavia.hedantou.provider.web.SessionProvider;
import com.elsavia.hedantou.view.VerifyCodeView;
import com.valdavel.hedantou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import static com.elsavia.hedantou.login.LoginFlowTest.await;
import static com.elsavia.hedantou.login.LoginFlowTest.login;
import static com.elsavia.hedantou.login.LoginFlowTest.loginScreen;
import static com.elsavia.hedantou.login.LoginFlowTest.oneKeyLogin;
import static com.elsavia.hedantou.login.LoginFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Register, retrieve a password and bind a phone against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void stub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Before
    @After
    public void loggedOut() {
        AccountManager.getInstance().logout(app);
    }

    private static String newPhone() {
        // nextInt(90000000) gives 0 to 89999999, so the suffix runs from 10000000 to 99999999,
        // always eight digits, and every phone is eleven digits starting 139.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** Types the phone, taps the code button and returns the new code the stub printed for it. */
    private static String askCode(Activity a, String phone) throws Exception {
        String old = StubServerProcess.smsCode(phone);
        type(a, R.id.phone_num_et, phone);
        a.findViewById(R.id.verify_code_btn).performClick();
        // Comparing with the earlier code matters when the phone already had one, as after
        // register in retrievePasswordThenLoginWithIt; otherwise the stale code would be returned
        // at once.
        await(() -> StubServerProcess.smsCode(phone) != null && !StubServerProcess.smsCode(phone).equals(old));
        return StubServerProcess.smsCode(phone);
    }

    private static RegisterActivity register(String phone, String password) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.code_et, askCode(a, phone));
        type(a, R.id.password_et, password);
        a.findViewById(R.id.next_btn).performClick();
        await(a::isFinishing);
        return a;
    }

    @Test
    public void registerWithTheTextedCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        String code = askCode(a, phone);
        TextView codeButton = a.findViewById(R.id.verify_code_btn);
        // The test waits for the button to take text_code_color, then idles 10 ms before reading
        // its first label; one idled second lowers the number in its text from 120 to 119.
        await(() -> codeButton.getCurrentTextColor() == app.getColor(R.color.text_code_color));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("120秒后重新获取", codeButton.getText().toString());
        // While counting down, the button has no click listener, so it cannot ask for another
        // code.
        assertFalse(codeButton.hasOnClickListeners());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("119秒后重新获取", codeButton.getText().toString());

        // Picks whichever of two fixed codes differs from the real one, so the typed code is
        // always wrong.
        type(a, R.id.code_et, code.equals("123456") ? "654321" : "123456");
        type(a, R.id.password_et, "abc12!");
        // A network error leaves the screen as it was (no entity to read).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // The earlier active network info is kept and restored after the offline click, so the
        // later clicks reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.findViewById(R.id.next_btn).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The latest dialog is the tip opened by the click; waiting for it to close lets the
        // failed request finish before the screen is checked.
        await(() -> !tip.isShowing());
        assertFalse(a.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(connected);

        a.findViewById(R.id.next_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        type(a, R.id.code_et, code);
        a.findViewById(R.id.next_btn).performClick();
        await(a::isFinishing);
        assertEquals(app.getString(R.string.toast_reg_success), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server holds the account under that phone.
        assertEquals(phone, login(phone, "abc12!").phone);
    }

    @Test
    public void codeButtonWithoutAnActionCodeShowsNoTip() {
        VerifyCodeView view = new VerifyCodeView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setOnGetCodeActionListener(new VerifyCodeView.OnGetCodeActionListener() {
            public String getPhoneNumber() {
                return newPhone();
            }

            public byte getUseEncrypt() {
                return 1;
            }

            public int getActionCode() {
                return 0;
            }
        });
        view.findViewById(R.id.verify_code_btn).performClick();
        // Robolectric resets its shadows between tests, so a null here means this click opened no
        // dialog.
        assertNull("nothing is sent, so no tip waits for an answer", ShadowDialog.getLatestDialog());
    }

    @Test
    public void retrievePasswordThenLoginWithIt() throws Exception {
        String phone = newPhone();
        // register sets the first password, so askCode must wait for a second code for the same
        // phone.
        register(phone, "first1!");
        RetrievePasswordConfirmActivity a = Robolectric.buildActivity(RetrievePasswordConfirmActivity.class).setup().get();
        type(a, R.id.code_et, askCode(a, phone));
        type(a, R.id.password_et, "second2@");
        a.findViewById(R.id.ok_btn).performClick();
        await(a::isFinishing);
        assertEquals(app.getString(R.string.retrieve_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, login(phone, "second2@").phone);
    }

    private void bind(String setPassword, String password) throws Exception {
        // SET_PASSWORD is a string extra; with "true" the password field must be VISIBLE and with
        // null GONE, as the next assertion expects.
        Intent intent = new Intent(app, BindMobileActivity.class).putExtra(BindMobileActivity.SET_PASSWORD, setPassword);
        BindMobileActivity a = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        assertEquals(password == null ? View.GONE : View.VISIBLE, a.findViewById(R.id.password_et).getVisibility());
        String phone = newPhone();
        type(a, R.id.code_et, askCode(a, phone));
        if (password != null) {
            type(a, R.id.password_et, password);
        }
        a.findViewById(R.id.ok_btn).performClick();
        await(a::isFinishing);
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        AccountToken guest = AccountManager.getInstance().getAccountToken();
        // Without a new password the account is reached with the guest password the one-key login
        // created; the matching uid shows the phone was bound to that same account.
        AccountToken again = login(phone, password == null ? guest.password : password);
        assertEquals(guest.uid, again.uid);
        assertEquals(phone, again.phone);
    }

    @Test
    public void bindPhoneWithAndWithoutPassword() throws Exception {
        // Each test is a new install but the JVM keeps the process's statics: forget the last
        // install's session as a new process would, and fetch this one's as AppContext does.
        SessionProvider.getInstance().setSessionMemoryCache(null);
        SessionProvider.getInstance().getSessionId(app);

        // A guest account is logged in before each bind, and bind reads it back from
        // AccountManager to compare uids.
        oneKeyLogin(loginScreen());
        bind("true", "bind12#");
        oneKeyLogin(loginScreen());
        bind(null, null);
    }
}
