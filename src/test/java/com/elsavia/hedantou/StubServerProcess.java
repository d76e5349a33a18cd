package com.elsavia.hedantou;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs stubs/server/StubServer.java for the JVM's lifetime (started once, stopped at exit). Its
 * output, with the SMS codes it prints, goes to target/stub-server.log; its update settings are a
 * copy in target/stub-update.properties that a test may change.
 */
public final class StubServerProcess {

    public static final File LOG = new File("target/stub-server.log");
    public static final File UPDATE = new File("target/stub-update.properties");

    private StubServerProcess() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (listening()) {
            return;
        }
        Files.copy(new File("stubs/server/update.properties").toPath(), UPDATE.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final Process process = new ProcessBuilder("java", "-Dstub.update=" + UPDATE.getPath(),
                "stubs/server/StubServer.java").redirectErrorStream(true)
                .redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("stub server ended: " + new String(Files.readAllBytes(LOG.toPath())));
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last SMS code the stub printed for this phone, as a person reads it there. */
    public static String smsCode(String phone) throws Exception {
        String code = null;
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)")
                .matcher(new String(Files.readAllBytes(LOG.toPath()), "UTF-8"));
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Sets one update setting (versionCode, force, ...) for the next update check. */
    public static void setUpdate(String key, String value) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(UPDATE)) {
            props.load(in);
        }
        props.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(UPDATE)) {
            props.store(out, null);
        }
    }
}
