/*
 * Wraps one WhoisActivity built by Robolectric and offers the steps a user takes: picking a tool,
 * typing, tapping the button and reading the button and the result. Each step drains the main
 * looper afterwards, so work the activity posts has already run when the test checks the screen.
 * waitUntil polls a condition while idling, for results delivered from background threads.
 */
package com.ellevik.whois;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives WhoisActivity the way a user does: the tool menu, the input, the buttons, the result. */
final class Screen {
    /**
     * The controller is kept beside the activity so a test can drive further lifecycle steps.
     */
    final ActivityController<WhoisActivity> controller;
    final WhoisActivity activity;

    private Screen(ActivityController<WhoisActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    static Screen launch() {
        // setup() takes the activity through create, start and resume before the first idle.
        Screen screen = new Screen(Robolectric.buildActivity(WhoisActivity.class).setup());
        screen.idle();
        return screen;
    }

    /**
     * Opens the tool popup, then calls its menu listener directly with the chosen item, as a tap
     * on that item would.
     */
    void pickTool(int menuId) {
        activity.findViewById(R.id.tool_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(menuId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    TextView input() {
        return (TextView) activity.findViewById(R.id.domain_input);
    }

    void type(String text) {
        input().setText(text);
        idle();
    }

    void search() {
        activity.findViewById(R.id.search_button).performClick();
        idle();
    }

    String buttonText() {
        return ((TextView) activity.findViewById(R.id.search_button)).getText().toString();
    }

    String result() {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    /** Waits (up to 30 s) for the result to hold the text, and returns the result. */
    String waitForResult(String text) {
        waitUntil(() -> result().contains(text));
        return result();
    }

    void idle() {
        // Runs only the tasks queued on the main looper; background threads keep running on their
        // own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 30 s, idling first each round so results posted from worker
     * threads reach the views; fail throws, which ends the loop on timeout with the current result
     * in the message.
     */
    void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; the screen shows: " + result());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
