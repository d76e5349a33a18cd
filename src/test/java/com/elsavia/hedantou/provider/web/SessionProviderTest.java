package com.elsavia.hedantou.provider.web;

import android.content.Context;

import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.utils.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The session id from the server, kept in memory and preferences, deprecated, cleared. */
@RunWith(RobolectricTestRunner.class)
public class SessionProviderTest {

    @BeforeClass
    public static void stub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void sessionFetchedCachedDeprecatedCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SessionProvider sessions = SessionProvider.getInstance();
        // First the fetch the application starts in the background (AppContext) ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("session".equals(t.getName())) {
                t.join();
            }
        }
        sessions.clearSession(app);
        String id = new String(sessions.getSessionId(app));
        assertEquals(32, id.length());
        assertEquals(id, SharedPreferencesUtil.readConfig(app, SessionProvider.KEY_SESSIONID, ""));

        // Memory comes before preferences; deprecating an older id leaves the current one.
        SharedPreferencesUtil.writeConfig(app, SessionProvider.KEY_SESSIONID, "kept on disk");
        sessions.deprecateSession(app, "older".getBytes());
        assertEquals(id, new String(sessions.getSessionId(app)));
        // deprecating the current id forgets it on disk too: the server gives a new one
        sessions.deprecateSession(app, id.getBytes());
        String renewed = new String(sessions.getSessionId(app));
        assertEquals(32, renewed.length());
        assertNotEquals(id, renewed);

        sessions.clearSession(app);
        assertEquals("", SharedPreferencesUtil.readConfig(app, SessionProvider.KEY_SESSIONID, ""));
        String fresh = new String(sessions.getSessionId(app));
        assertEquals(32, fresh.length());
        assertNotEquals(id, fresh);
    }

    @Test
    public void sessionAesKeepsUtf8TextWhole() throws Exception {
        // type 4 fills with zeros; only those come off, by bytes
        byte[] text = "{\"error\":\"该手机号已绑定\"}".getBytes("UTF-8");
        byte[] sent = EncryptHelper.encrypt(RuntimeEnvironment.getApplication(), text, 4);
        assertArrayEquals(text, EncryptHelper.decodeBody(sent, (byte) 4));
    }
}
