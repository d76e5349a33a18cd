/*
 * Checks the account screens' local behaviour that needs no server: empty-field toasts, the
 * password show and clear buttons, WeChat login without WeChat installed, and the intents between
 * screens. emptyFieldToasts takes triples of field id, value and toast id; for each triple it
 * clicks the form's button, checks the toast, then fills that field. The fields must therefore be
 * listed in the order the form validates them.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.valdavel.hedantou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native account screens as far as they go without a server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes each screen through creation to a visible, resumed state before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Clicks okId with the fields still empty: each click toasts the first empty field's message,
     * then that field is filled and the next click names the next one.
     */
    private static void emptyFieldToasts(Activity a, int okId, Object... fieldValueToast) {
        // Arguments must come in whole triples, since each round reads i, i + 1 and i + 2; two
        // triples mean two clicks, the second toasting the second field's message.
        for (int i = 0; i < fieldValueToast.length; i += 3) {
            a.findViewById(okId).performClick();
            assertEquals(a.getString((Integer) fieldValueToast[i + 2]), ShadowToast.getTextOfLatestToast());
            edit(a, (Integer) fieldValueToast[i]).setText((String) fieldValueToast[i + 1]);
        }
    }

    @Test
    public void loginEmptyFieldToasts() {
        LoginActivity a = open(LoginActivity.class, null);
        emptyFieldToasts(a, R.id.login_btn,
                R.id.passport_name_et, "user", R.string.login_username_error_not_empty,
                R.id.psw_et, "secret", R.string.login_password_not_empty);
    }

    @Test
    public void loginPasswordShowHideAndClear() {
        LoginActivity a = open(LoginActivity.class, null);
        EditText psw = edit(a, R.id.psw_et);
        View clear = a.findViewById(R.id.delete_psw_btn);
        psw.setText("secret");
        // The clear button appears once the field has text, and after clearing it turns INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, clear.getVisibility());
        a.findViewById(R.id.visable_btn).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), psw.getTransformationMethod());
        // Switching the transformation keeps the cursor at the end of the six-character text.
        assertEquals(6, psw.getSelectionStart());
        a.findViewById(R.id.visable_btn).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), psw.getTransformationMethod());
        clear.performClick();
        assertEquals("", psw.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void weChatLoginWithoutWeChatFails() {
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.wechat_login_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The login screen opens WeChatLoginActivity for a result, which the shadow records.
        assertEquals(WeChatLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        WeChatLoginActivity weChat = open(WeChatLoginActivity.class, started.intent);
        // With no WeChat package installed, the WeChat screen toasts and finishes as cancelled
        // during setup.
        assertEquals(a.getString(R.string.can_not_find_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(weChat).getResultCode());
        // The cancelled result is fed back to the login screen, which must then show its own
        // failure toast.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.login_wechat_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerEmptyFieldToasts() {
        // The triples follow the form's order of checks: phone, then code, then password.
        emptyFieldToasts(open(RegisterActivity.class, null), R.id.next_btn,
                R.id.phone_num_et, "13812345678", R.string.reg_hint_phone_num,
                R.id.code_et, "123456", R.string.reg_hint_code_num,
                R.id.password_et, "abc123", R.string.toast_password_error);
    }

    @Test
    public void retrievePasswordNextThenEmptyFieldToasts() {
        RetrievePasswordActivity first = open(RetrievePasswordActivity.class, null);
        // Next on the first screen must open the confirm screen, and that intent is used to open
        // it.
        first.findViewById(R.id.next_btn).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(RetrievePasswordConfirmActivity.class.getName(), next.getComponent().getClassName());
        emptyFieldToasts(open(RetrievePasswordConfirmActivity.class, next), R.id.ok_btn,
                R.id.phone_num_et, "13812345678", R.string.reg_hint_phone_num,
                R.id.code_et, "123456", R.string.reg_hint_code_num,
                R.id.password_et, "abc123", R.string.toast_password_error);
    }

    @Test
    public void bindMobileEmptyFieldToasts() {
        // "true" is the value that shows the password field, so all three fields are checked.
        BindMobileActivity.startActivity(RuntimeEnvironment.getApplication(), "true");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BindMobileActivity a = open(BindMobileActivity.class, intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.password_et).getVisibility());
        emptyFieldToasts(a, R.id.ok_btn,
                R.id.phone_num_et, "13812345678", R.string.reg_hint_phone_num,
                R.id.code_et, "123456", R.string.reg_hint_code_num,
                R.id.password_et, "abc123", R.string.toast_password_error);
    }

    @Test
    public void articlesOpensWithItsType() {
        Activity from = open(RetrievePasswordActivity.class, null);
        ArticlesActivity.startActivity(from, ArticlesActivity.ARTICLE_ELSAVIA);
        ArticlesActivity a = open(ArticlesActivity.class, shadowOf(from).getNextStartedActivity());
        // The requested type is read back from the ARTICLE field by reflection.
        assertEquals(ArticlesActivity.ARTICLE_ELSAVIA, (int) ReflectionHelpers.getField(a, "ARTICLE"));
        assertFalse(a.isFinishing());
    }
}
