package com.elsavia.hedantou.update.utils;

import android.content.Context;

import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.update.UpdateTest;
import com.elsavia.hedantou.update.UpdateUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update download from the stub server's plain http file host. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {

    static final String URL = "http://app-reader.vendor-one.example:8088/hedantou-update.apk";

    private final List<String> events = new ArrayList<String>();

    @BeforeClass
    public static void startStub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @After
    public void resetStub() throws Exception {
        new UpdateTest().resetStub();
    }

    @Test
    public void resumesAPartFileWithRangeAndInstalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] apk = Files.readAllBytes(UpdateTest.APK.toPath());
        int part = apk.length / 2;
        Files.write(Paths.get(UpdateUtils.getCachePath(context)), Arrays.copyOf(apk, part));

        download(context, true);
        // truncate1Byte drops the part's last byte; the download goes on from there
        assertEquals(Arrays.asList("pre", (part - 1) + "/" + apk.length), events.subList(0, 2));
        assertEquals(Arrays.asList(apk.length + "/" + apk.length, "success", "post"),
                events.subList(events.size() - 3, events.size()));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(UpdateUtils.getApkPath(context, true))));
        assertFalse(new File(UpdateUtils.getCachePath(context)).exists());
        UpdateTest.assertInstalled(UpdateUtils.getApkPath(context, true));
    }

    @Test
    public void dropsADownloadThatIsNoPackage() throws Exception {
        StubServerProcess.setUpdate("apk", "stubs/server/image.png");
        Context context = RuntimeEnvironment.getApplication();

        download(context, false);
        assertEquals(Arrays.asList("fail", "post"), events.subList(events.size() - 2, events.size()));
        assertFalse(new File(UpdateUtils.getApkPath(context, false)).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void download(Context context, boolean isForceUpdate) throws InterruptedException {
        UpdateDownloader downloader = new UpdateDownloader(context, URL, UpdateUtils.getCachePath(context),
                isForceUpdate);
        downloader.setListener(new DownloaderListener() {
            @Override
            public void onPreDownload() {
                events.add("pre");
            }

            @Override
            public void onDownload(long receivedSize, long totalSize) {
                events.add(receivedSize + "/" + totalSize);
            }

            @Override
            public void onPostDownload() {
                events.add("post");
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFail() {
                events.add("fail");
            }
        });
        downloader.start();
        UpdateTest.await(() -> events.contains("post"));
    }
}
