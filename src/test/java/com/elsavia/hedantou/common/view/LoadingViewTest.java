/*
 * Walks one LoadingView through every state in sequence, so each assertion depends on the state
 * the earlier calls left. At each step exactly one state layout may be visible. The loading
 * animation starts with the load state and stops when another state replaces it. The test then
 * replays clicks before and after an IClickListener is set.
 */
package com.elsavia.hedantou.common.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.valdavel.hedantou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LoadingView shows one state at a time and reports clicks. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    /**
     * Every state layout id; assertShown requires the named one to be VISIBLE and every other one
     * GONE, not merely INVISIBLE.
     */
    private static final int[] STATES = {R.id.load_layout_nonetwork, R.id.load_layout_load,
            R.id.load_layout_empty, R.id.load_message_layout, R.id.load_layout_no_found, R.id.content_layout};

    private static void assertShown(LoadingView view, int id) {
        for (int state : STATES) {
            assertEquals(state == id ? View.VISIBLE : View.GONE, view.findViewById(state).getVisibility());
        }
    }

    @Test
    public void statesAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        // Attaching the view to the activity gives it a window, which isShown needs later for the
        // added content child.
        activity.setContentView(view);
        AnimationDrawable animation = (AnimationDrawable) view.findViewById(R.id.loading_img).getBackground();

        view.showLoadLayout();
        assertShown(view, R.id.load_layout_load);
        assertTrue(animation.isRunning());
        view.showNoNetworkLayout();
        assertShown(view, R.id.load_layout_nonetwork);
        assertFalse(animation.isRunning());
        view.setEmptyText("nothing");
        view.showEmptyLayout();
        assertShown(view, R.id.load_layout_empty);
        assertEquals("nothing", ((TextView) view.findViewById(R.id.empty_no_data_text)).getText().toString());
        view.showNoFoundLayout("gone");
        assertShown(view, R.id.load_layout_no_found);
        assertEquals("gone", ((TextView) view.findViewById(R.id.load_layout_no_found).findViewById(R.id.message_text)).getText().toString());
        TextView content = new TextView(activity);
        view.addContentLayout(content);
        view.showContentView();
        assertShown(view, R.id.content_layout);
        // isShown checks the whole ancestor chain, so this proves the child sits inside the
        // visible content layout.
        assertTrue(content.isShown());
        view.showMessageLayout("error 500");
        assertShown(view, R.id.load_message_layout);

        final List<String> clicks = new ArrayList<String>();
        // Clicking before a listener is set must not throw, and the final list holds a single
        // 'error 500', which shows this click was not queued for the later listener.
        view.findViewById(R.id.load_message_layout).performClick(); // no listener yet: nothing
        view.setIClickListener(new LoadingView.IClickListener() {
            @Override
            public void onNoNetworkClicked() {
                clicks.add("network");
            }

            @Override
            public void onEmptyClicked() {
                clicks.add("empty");
            }

            @Override
            public void onMessageClicked(String message) {
                clicks.add(message);
            }
        });
        view.findViewById(R.id.load_message_layout).performClick();
        view.findViewById(R.id.load_layout_nonetwork).performClick();
        view.findViewById(R.id.load_layout_empty).performClick();
        // The no-found layout click adds nothing, so the expected list has three entries in click
        // order; the message click passes on the text given to showMessageLayout.
        view.findViewById(R.id.load_layout_no_found).performClick();
        assertEquals("[error 500, network, empty]", clicks.toString());
    }
}
