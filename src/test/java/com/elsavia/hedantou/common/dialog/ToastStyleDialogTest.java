/*
 * Drives ToastStyleDialog's auto-close on Robolectric's paused main looper. Virtual time is
 * advanced by hand, so each pair of assertions falls one millisecond either side of the close. A
 * second dialog checks that a delay set below the floor is raised to it.
 */
package com.elsavia.hedantou.common.dialog;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ToastStyleDialog closes itself after its delay (2 s by default, at least 500 ms). */
@RunWith(RobolectricTestRunner.class)
public class ToastStyleDialogTest {

    @Test
    public void closesItselfAfterDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastStyleDialog dialog = new ToastStyleDialog(activity);
        dialog.show();
        // Idling 1999 ms runs only the tasks due by then, so the dialog must still show; one more
        // millisecond reaches the 2000 ms close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());

        ToastStyleDialog quick = new ToastStyleDialog(activity);
        quick.setDelay(100);
        quick.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(quick.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(quick.isShowing());
    }
}
