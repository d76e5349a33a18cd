/*
 * Robolectric test of AppConfig's typed get and set. Values of type int, boolean, String, long and
 * float are written to the appconfig preferences and read back with the same type. A double is
 * refused by set. For a key that is not in preferences, get returns text: the default turned into
 * a string, or the value from the Properties given to the instance, even when the default is null.
 */
package com.elsavia.hedantou;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppConfig keeps preference types in SharedPreferences and reads others from its file. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void getAndSet() {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is needed for set(Properties) at the end. The static get and set are only
        // called once it exists.
        AppConfig config = new AppConfig(context);
        // A fresh Robolectric application has no stored value, so the default 0 comes back.
        assertEquals(0, AppConfig.get(AppConfig.LOGIN_GAME_ID, 0));
        assertTrue(AppConfig.set(AppConfig.LOGIN_GAME_ID, 19));
        assertTrue(AppConfig.set(AppConfig.META_FINISH, true));
        assertTrue(AppConfig.set(AppConfig.AUTO_UPDATE_CHECK_DATE_PREFERENCES, "2024-05-01"));
        assertTrue(AppConfig.set("size", 5L));
        assertTrue(AppConfig.set("scale", 1.5f));
        assertEquals(19, AppConfig.get(AppConfig.LOGIN_GAME_ID, 0));
        assertEquals(true, AppConfig.get(AppConfig.META_FINISH, false));
        assertEquals("2024-05-01", AppConfig.get(AppConfig.AUTO_UPDATE_CHECK_DATE_PREFERENCES, "2000-01-01"));
        assertEquals(5L, AppConfig.get("size", 0L));
        assertEquals(1.5f, AppConfig.get("scale", 0f));
        // This reads the file directly, which shows that the key is stored as login_game_id in the
        // appconfig preferences file.
        assertEquals(19, context.getSharedPreferences("appconfig", Context.MODE_PRIVATE).getInt("login_game_id", 0));

        // other types: not written to preferences, read from the properties file as text
        assertFalse(AppConfig.set("ratio", 2.5d));
        // Nothing is stored yet, so the double default comes back as the text "2.5" and not as a
        // Double.
        assertEquals("2.5", AppConfig.get("ratio", 2.5d));
        Properties props = new Properties();
        props.setProperty("ratio", "0.75");
        config.set(props);
        assertEquals("0.75", AppConfig.get("ratio", 2.5d));
        // A null default still returns the value from the Properties.
        assertEquals("0.75", AppConfig.get("ratio", null));
    }
}
