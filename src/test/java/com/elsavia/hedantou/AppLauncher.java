/*
 * Starts the app so a person can look at it, without asserting anything. main makes sure the stub
 * server is running and then runs launch under JUnit, so that Robolectric can host it. launch
 * finds the launcher activity through the package manager and brings it up. It then lets the main
 * looper run for a while so that queued work and server answers arrive, and prints the visible
 * texts, web views, any dialog on screen and the latest toast.
 */
package com.elsavia.hedantou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches the app the way Android does, with Robolectric as its host. It
 * starts the stub server, opens the activity that the manifest marks LAUNCHER through the real
 * Application, and prints what the screen then holds. Run: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StubServerProcess.ensureStarted();
        // System.exit runs the shutdown hook that StubServerProcess registered, which stops the
        // stub process. The exit code is 0 only if launch ran without error.
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity this is null, and the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume to a visible state.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Fifty rounds of 100 ms give about 5 seconds. Each round runs what other threads have
        // posted to the main looper in the meantime.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Activity:    " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("Toast:       " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here also skips the view's children, so nothing under a GONE or INVISIBLE
            // view is printed.
            return;
        }
        if (view instanceof WebView) {
            // The parent's id is used when it is positive and the web view's own id otherwise. If
            // neither id names a resource, getResourceEntryName throws.
            System.out.println(indent + "WebView " + view.getResources().getResourceEntryName(((View) view.getParent()).getId() > 0 ? ((View) view.getParent()).getId() : view.getId())
                    + " loaded " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextViews too, so they print under their simple class name. Views with
            // empty text are left out.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are printed with the same indent, so the output is a flat list in tree
                // order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
