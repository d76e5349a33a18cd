/*
 * Drives the self-update flow as MainActivity runs it on launch and as UpdateUtils.chkSelfUpdate
 * runs it on request, with the stub server's update settings changed per test through
 * StubServerProcess.setUpdate and put back after each test. Results come to the main looper from
 * background work, so every wait goes through await(), which idles that looper until a condition
 * holds. Dialogs are found through ShadowDialog, the installer launch through the application's
 * started intents, and a downloaded file is compared byte by byte with APK.
 */
package com.elsavia.hedantou.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bd.aide.lib.utils.FileUtils;

import com.elsavia.hedantou.MainActivity;
import com.elsavia.hedantou.StubServerProcess;
import com.elsavia.hedantou.common.dialog.AlertDialog;
import com.elsavia.hedantou.common.dialog.ConfirmDialog;
import com.elsavia.hedantou.common.dialog.ForceUpdateDialog;
import com.elsavia.hedantou.common.dialog.NormalUpdateDialog;
import com.elsavia.hedantou.update.utils.LoadCallback;
import com.valdavel.hedantou.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The update check as MainActivity starts it, against the stub server's update settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The file the stub serves in its default settings; downloads are compared with it, and it is
     * copied into place to stand for an earlier download.
     */
    public static final File APK = new File("target/update/hedantou-update.apk");

    @BeforeClass
    public static void startStub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /** Puts back the stub's own update settings (versionCode 112, normal, the built APK). */
    @After
    public void resetStub() throws Exception {
        Files.copy(Paths.get("stubs/server/update.properties"), StubServerProcess.UPDATE.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void normalUpdateLaterNotAgainTodayThenNow() throws Exception {
        Activity activity = launch();
        // The launch itself starts the check, so this dialog comes without calling check().
        NormalUpdateDialog dialog = (NormalUpdateDialog) awaitDialog(NormalUpdateDialog.class);
        assertEquals(activity.getString(R.string.text_update, "1.1.2"), text(dialog, R.id.content_dialog));
        // Choosing later closes the dialog.
        dialog.findViewById(cn.bd.aide.lib.R.id.no).performClick();
        assertFalse(dialog.isShowing());

        // A second check with the date limit kept ends with false and shows no new dialog, so only
        // the first one is counted as shown.
        Boolean[] end = check(activity, false);
        await(() -> end[0] != null);
        assertFalse(end[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With ignoreDateLimit the dialog comes again; confirming downloads to the normal-update
        // path and hands that file to the installer.
        check(activity, true);
        awaitDialog(NormalUpdateDialog.class).findViewById(cn.bd.aide.lib.R.id.yes).performClick();
        assertInstalled(FileUtils.getUpdateApkPath(activity, false));
        assertArrayEquals(Files.readAllBytes(APK.toPath()),
                Files.readAllBytes(Paths.get(FileUtils.getUpdateApkPath(activity, false))));
    }

    @Test
    public void forcedUpdateShowsProgressAndKeepsExit() throws Exception {
        // force=true makes the stub report a forced update, which shows ForceUpdateDialog and uses
        // the forced-update path.
        StubServerProcess.setUpdate("force", "true");
        Activity activity = launch();
        Dialog dialog = awaitDialog(ForceUpdateDialog.class);
        assertEquals(activity.getString(R.string.text_force_update, "1.1.2"), text(dialog, R.id.content_dialog));
        // Back leaves the forced dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.bd.aide.lib.R.id.yes).performClick();
        assertInstalled(FileUtils.getUpdateApkPath(activity, true));
        // After the download the dialog shows progress 100 and "100%", hides the confirm button
        // and keeps exit visible.
        ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb_force_update);
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals(100, pb.getProgress());
        assertEquals("100%", text(dialog, R.id.tv_curValue));
        assertEquals(View.GONE, dialog.findViewById(cn.bd.aide.lib.R.id.yes).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_exit).getVisibility());
    }

    @Test
    public void noUpdate() throws Exception {
        // With versionCode 110 the launch goes on to load the start page; the wait is for that URL
        // on the shadow of the view's inner android WebView.
        StubServerProcess.setUpdate("versionCode", "110");
        MainActivity activity = launch();
        com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.web_view);
        String page = "http://m.h5portal.example/2018iosapp/index_andr.html";
        await(() -> page.equals(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl()));

        // With 111 and the date limit ignored, the check ends with false, a no-update toast and no
        // dialog.
        StubServerProcess.setUpdate("versionCode", "111");
        Boolean[] end = check(activity, true);
        await(() -> end[0] != null);
        assertFalse(end[0]);
        assertEquals(activity.getString(R.string.text_no_update), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void notEnoughSpace() throws Exception {
        // Kept so that finally can put the real data directory back.
        File data = Environment.getDataDirectory();
        File none = new File("target/no-such-volume");
        // External storage and the data directory both point at a path that does not exist, where
        // File.getUsableSpace gives 0, so FileUtils.getAvailaleSize reports 0 bytes.
        ShadowEnvironment.setExternalStorageDirectory(none.toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", none);
        try {
            Activity activity = launch();
            String message = activity.getString(R.string.download_need_more_space);
            // A normal update with no space only shows a toast, with no dialog.
            await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());

            // A forced update with no space shows the same message in an AlertDialog instead.
            StubServerProcess.setUpdate("force", "true");
            launch();
            assertEquals(message, text(awaitDialog(AlertDialog.class), R.id.content_dialog));
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        }
    }

    @Test
    public void apkDownloadedBeforeAsksToInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Files.copy without REPLACE_EXISTING throws if a file is already at that path. An APK
        // already at the normal-update path makes the launch show ConfirmDialog asking to install
        // it.
        Files.copy(APK.toPath(), Paths.get(FileUtils.getUpdateApkPath(context, false)));
        Activity activity = launch();
        Dialog confirm = awaitDialog(ConfirmDialog.class);
        assertEquals(activity.getString(R.string.text_install_update_confirm), text(confirm, R.id.content_dialog));
        confirm.findViewById(cn.bd.aide.lib.R.id.yes).performClick();
        assertInstalled(FileUtils.getUpdateApkPath(context, false));
        assertFalse(confirm.isShowing());

        // An APK at the forced-update path makes the next check show an AlertDialog asking to
        // install it, though the stub's settings here are the defaults.
        Files.copy(APK.toPath(), Paths.get(FileUtils.getUpdateApkPath(context, true)));
        check(activity, false);
        Dialog alert = awaitDialog(AlertDialog.class);
        assertEquals(activity.getString(R.string.text_force_install_update), text(alert, R.id.content_dialog));
        alert.findViewById(cn.bd.aide.lib.R.id.yes).performClick();
        assertInstalled(FileUtils.getUpdateApkPath(context, true));
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its launch-time update
        // check starts.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Boolean[] check(Activity activity, boolean ignoreDateLimit) {
        // end[0] stays null until onLoadEnd runs; callers wait for non-null, then read whether the
        // check succeeded.
        final Boolean[] end = new Boolean[1];
        UpdateUtils.instance(activity, ignoreDateLimit).chkSelfUpdate(new LoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadEnd(boolean isSuccess) {
                end[0] = isSuccess;
            }
        });
        return end;
    }

    static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Only the newest dialog counts, and it must be of this type and showing; an older one of
        // the type is ignored.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The installer's intent for the APK at path, as PackageUtils.installPackage starts it. */
    public static void assertInstalled(String path) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        await(() -> {
            Intent next;
            // Consumes started intents until the first ACTION_VIEW; others before it are dropped
            // from the queue, and if none has started yet the next round looks again.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertEquals(Uri.fromFile(new File(path)), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /** Runs the main looper until done holds (background requests post their results to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, 100 ms apart, about ten seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                // One more idle after success runs whatever the callback that satisfied done
                // posted in turn.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
