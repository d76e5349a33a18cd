/*
 * Sends requests through ApiUtils.postAsync to the stub server, to a small socket server built in
 * the test, or over a faked offline network, and checks which ResultCode and entity reach the
 * listener. Every request except the cancelled one goes through post(), which runs the main looper
 * until the listener is called and asserts exactly one call. Recorder routes success and failure
 * into the same fields. The stub process is started once before the tests run.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.abs.AbsUserAction;
import com.elsavia.hedantou.account.LoginResponse;
import com.elsavia.hedantou.login.action.LoginAction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error paths under every request: what RequestTask hands its listener. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    /**
     * This name must resolve to a local address, because the retry test binds its server socket to
     * it.
     */
    private static final String HOST = "api-sdk.vendor-two.example";

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void stub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /**
     * Counts callbacks and keeps the last code and entity; onSucceed goes through onError with
     * ResultCode.OK, so every outcome lands in the same three fields.
     */
    private static class Recorder extends OnResponseListener<LoginResponse> {
        int calls;
        ResultCode code;
        LoginResponse entity;

        @Override
        public void onSucceed(LoginResponse entity, ProtocolResponse response) {
            onError(entity, response, ResultCode.OK);
        }

        @Override
        public void onError(LoginResponse entity, ProtocolResponse response, ResultCode resultCode) {
            calls++;
            code = resultCode;
            this.entity = entity;
        }
    }

    /**
     * Results are posted to the main looper from a worker thread, so this idles it and sleeps 100
     * ms for up to 100 rounds, about ten seconds; no callback or a second one fails the assert.
     */
    private Recorder post(RequestBean bean) throws Exception {
        Recorder r = new Recorder();
        ApiUtils.postAsync(app, bean, r);
        for (int i = 0; i < 100 && r.calls == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, r.calls);
        return r;
    }

    /** A user-centre request of this action, sent to url when one is given. */
    private static RequestBean action(int action, String url) {
        // An empty anonymous subclass gives a request with any action number; a null url keeps the
        // bean's own mRequestUrl.
        RequestBean bean = new AbsUserAction(action) {
        };
        bean.mRequestUrl = url != null ? url : bean.mRequestUrl;
        return bean;
    }

    @Test
    public void serverErrorCodesWithAndWithoutMessage() throws Exception {
        // System.nanoTime() makes the name unique, so the login fails and the server's own message
        // must reach entity.error.
        Recorder wrong = post(LoginAction.newInstance("nobody" + System.nanoTime(), "x", 0, 0));
        assertEquals(ResultCode.LOGIN_FAILED, wrong.code);
        assertEquals("用户名或密码错误", wrong.entity.error);

        // For an action the server does not know, an entity still arrives, carrying the result
        // code's local errorMsg.
        Recorder unknown = post(action(4242, null));
        assertEquals(ResultCode.INVALID_ACTION, unknown.code);
        assertEquals(ResultCode.INVALID_ACTION.errorMsg, unknown.entity.error);
    }

    @Test
    public void noNetworkAndHttpErrorStatus() throws Exception {
        // This address answers with an HTTP error status, so no payload is parsed and onError gets
        // a null entity.
        Recorder notFound = post(action(1001, "http://app-reader.vendor-one.example:8088/"));
        assertEquals(ResultCode.HTTP_STATUS_ERROR, notFound.code);
        assertNull(notFound.entity);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected Wi-Fi one; the next request then ends with
        // NETWORK_DISCONNECTED and no entity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Recorder offline = post(LoginAction.newInstance("someone", "x", 0, 0));
        assertEquals(ResultCode.NETWORK_DISCONNECTED, offline.code);
        assertNull(offline.entity);
    }

    @Test
    public void retryAfterAnIoFailureSucceeds() throws Exception {
        // A server that drops the first connection and answers the next with a login payload.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(HOST));
        // The first connection is read in full and closed without an answer, and the second gets a
        // 200 reply, so the count shows how many attempts the client made.
        AtomicInteger connections = new AtomicInteger();
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        int length = 0;
                        // Reads header lines up to the blank one; 15 is the length of
                        // "content-length:", so the rest of that line is the body size.
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        // Drains the request body before answering or closing.
                        in.readFully(new byte[length]);
                        if (connections.incrementAndGet() > 1) {
                            // The body follows BaseResponse: json holds the payload as an escaped
                            // string, here uid 5.
                            byte[] body = "{\"json\":\"{\\\"uid\\\":5}\",\"error\":null}".getBytes("UTF-8");
                            ByteArrayOutputStream frame = new ByteArrayOutputStream();
                            DataOutputStream d = new DataOutputStream(frame);
                            // The frame puts 1 + 4 + 4 + 4 + 37 = 50 bytes before the body, with
                            // body.length in the second int; the HTTP Content-Length counts the
                            // whole frame.
                            d.writeByte(0);
                            d.writeInt(0);
                            d.writeInt(body.length);
                            d.writeInt(0);
                            d.write(new byte[37]);
                            d.write(body);
                            OutputStream out = s.getOutputStream();
                            out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + frame.size() + "\r\n\r\n").getBytes("UTF-8"));
                            frame.writeTo(out);
                        }
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            Recorder r = post(action(1001, "http://" + HOST + ":" + server.getLocalPort() + "/"));
            assertEquals(ResultCode.OK, r.code);
            assertEquals(5, r.entity.uid);
            // Two connections: the dropped one and the retry that succeeded.
            assertEquals(2, connections.get());
        } finally {
            // Closing the socket makes accept throw, which ends the server thread through its
            // catch.
            server.close();
        }
    }

    @Test
    public void cancelledTaskIsDropped() throws Exception {
        Recorder cancelled = new Recorder();
        // postAsync returns the task id, which is cancelled at once.
        ApiUtils.cancelTask(ApiUtils.postAsync(app, LoginAction.newInstance("someone", "x", 0, 0), cancelled));
        // A second, uncancelled request gets its normal answer from the stub while the cancelled
        // one must stay silent.
        Recorder kept = post(LoginAction.newInstance("someone", "x", 0, 0));
        assertEquals(ResultCode.LOGIN_FAILED, kept.code);
        // Gives the cancelled task time to post anything late, then runs the looper, so a
        // delivered result would show up in calls.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cancelled.calls);
    }
}
