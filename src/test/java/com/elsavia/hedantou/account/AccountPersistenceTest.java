/*
 * Robolectric tests that imitate a restart of the app process by clearing AccountManager's static
 * instance through reflection, so that the next getInstance builds a new manager from the
 * account_pref preferences. They show that a login survives a restart, that its password is not
 * written to disk, that auto-login then keeps the stored token, and that after logout nothing is
 * restored. A token without a phone number is restored as well.
 */
package com.elsavia.hedantou.account;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account token kept across a restart of the app process. */
@RunWith(RobolectricTestRunner.class)
public class AccountPersistenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process has no AccountManager yet: the first getInstance() reads the preferences. */
    private static AccountManager restart() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target, so its value becomes null, as in a new
        // process. The preferences stay, because the Robolectric application lives for the whole
        // test.
        instance.set(null, null);
        return AccountManager.getInstance();
    }

    private static AccountToken token(String phone) {
        AccountToken t = new AccountToken();
        t.uid = 42;
        t.player_id = 7;
        t.username = "u42";
        t.account = "13800000042";
        t.passportToken = "pp-42";
        t.token = "tk-42";
        t.expiresAt = "1900000000";
        t.expires_at = "2030-03-17 17:46:40";
        t.pwdstatus = "1";
        t.type = "user";
        t.password = "secret";
        t.phone = phone;
        return t;
    }

    @Test
    public void tokenKeptAcrossRestartAndAutoLogin() throws Exception {
        restart().loginAccount(token("13800000042"));
        // The check scans every stored value, so the password must not appear anywhere in the
        // file, under any key.
        assertFalse("no password on disk", context.getSharedPreferences("account_pref", 0).getAll().containsValue("secret"));

        AccountManager manager = restart();
        assertTrue(manager.isLogined());
        assertEquals("tk-42", manager.getToken());
        assertEquals(42, manager.getUid());
        assertEquals("u42", manager.getAccountToken().username);

        // Auto-login runs from the restored token alone, and the token it leaves in place is still
        // the same.
        manager.tryAutoLogin(context);
        assertTrue(manager.isAutoLogining(context));
        assertEquals("tk-42", manager.getToken());
    }

    @Test
    public void logoutIsNotRestoredButATokenWithoutPhoneIs() throws Exception {
        AccountManager manager = restart();
        manager.loginAccount(token("13800000042"));
        // Logout must clear the stored token as well, or the restart below would restore the
        // login.
        manager.logout(context);
        assertFalse(manager.isLogined());
        manager = restart();
        assertFalse(manager.isLogined());
        manager.tryAutoLogin(context);
        assertFalse(manager.isAutoLogining(context));
        // With no token, getToken gives an empty string, not null.
        assertEquals("", manager.getToken());

        // a guest has no phone: its token is still restored
        restart().loginAccount(token(null));
        // Each restart() call builds a new manager, so this one reads only what the previous line
        // stored.
        assertTrue(restart().isLogined());
    }
}
