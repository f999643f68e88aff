/*
 * Drives the main screen through Screen the way a user would: picking tools from the menu, typing,
 * searching, and using the share and About menu items. Each test launches its own activity, and
 * each check follows an idle() inside the Screen helpers, so main-thread work has run. Intents
 * started by the activity are read back from Robolectric's shadow and unwrapped from their
 * chooser.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 20 and 21: pick a tool, run it with history, share, About. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void toolMenuSetsButtonSpinnersAndInput() {
        Screen screen = Screen.launch();
        // Whois is the tool picked at launch; it shows the server spinner and hides the registry
        // spinner.
        assertEquals("Whois", screen.buttonText());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.server_spinner).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.rir_spinner).getVisibility());

        screen.pickTool(R.id.action_ip_block_info);
        assertEquals("IP Block Info", screen.buttonText());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.server_spinner).getVisibility());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.rir_spinner).getVisibility());

        screen.pickTool(R.id.action_lan_scan);
        // The LAN scan takes no typed input, so its input field stops being focusable; QOTD makes
        // it focusable again.
        assertFalse(screen.input().isFocusable());

        screen.pickTool(R.id.action_qotd);
        assertTrue(screen.input().isFocusable());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.qotd_spinner).getVisibility());
        assertEquals(screen.activity.getString(R.string.qotd_hint), screen.input().getHint().toString());

        screen.pickTool(R.id.action_telnet);
        // For telnet the button shows no label, only the hint "reply".
        assertEquals("", screen.buttonText());
        assertEquals("reply", ((android.widget.TextView) screen.activity.findViewById(R.id.search_button)).getHint());
    }

    @Test
    public void searchRunsTheToolKeepsHistoryAndSuggestsIt() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_cidr);
        screen.type("192.168.1.10/24");
        screen.search();
        assertTrue(screen.result().contains("Network: 192.168.1.0"));

        // Searching with an empty input runs nothing and shows the tool's hint as a toast.
        screen.type("");
        screen.search();
        assertEquals(screen.activity.getString(R.string.cidr_hint), ShadowToast.getTextOfLatestToast());

        // the history drops down what was typed before
        AutoCompleteTextView input = (AutoCompleteTextView) screen.input();
        // "168.1" sits in the middle of the earlier entry, so history suggestions match anywhere
        // in the text, not only at its start.
        screen.type("168.1");
        // AutoCompleteTextView filters off the main thread, so the suggestion count is polled
        // instead of read at once.
        screen.waitUntil(() -> input.getAdapter().getCount() == 1);
        ListAdapter suggestions = input.getAdapter();
        assertEquals("192.168.1.10/24", suggestions.getItem(0));

        // the keyboard's search action runs the tool too; the clear button empties the input
        screen.type("10.0.0.0/8");
        // The keyboard action is sent straight to the view; the idle that follows runs the search
        // it posts.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.idle();
        assertTrue(screen.result().contains("Broadcast: 10.255.255.255"));
        screen.activity.findViewById(R.id.clear_button).performClick();
        assertEquals("", screen.input().getText().toString());
    }

    @Test
    public void shareSendsTheLastResult() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_cidr);
        screen.type("10.1.2.3/30");
        screen.search();
        assertTrue(shadowOf(screen.activity).clickMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        // The chooser intent wraps the real ACTION_SEND intent in EXTRA_INTENT, so the assertions
        // read that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("First host: 10.1.2.1"));
    }

    @Test
    public void aboutOpensAndSendsFeedbackByMail() {
        Screen screen = Screen.launch();
        shadowOf(screen.activity).clickMenuItem(R.id.menu_about);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());

        // About is built from the intent the menu started, so it sees the same extras a real
        // launch would.
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        about.findViewById(R.id.send_feedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Network Toolbox feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
