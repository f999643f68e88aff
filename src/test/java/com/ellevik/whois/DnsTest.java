/*
 * Runs the DNS and blacklist tools end to end against a LoopbackDns server that is seeded with
 * zone-file style records for each test. Each test launches the screen, picks a tool by its id,
 * types a query and starts the search. It then waits for a marker in the result text, a closed
 * progress dialog or a toast. The assertions pin the exact result layout: a heading, then record
 * groups split by blank lines, and for the blacklist tool the listing zone followed by named TXT
 * fields.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 (DNS) and 9 (RBL check), against a DNS server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DnsTest {

    /**
     * Turns the result's non-breaking spaces into plain ones, so the patterns below can match the
     * record columns with ordinary spaces.
     */
    private static String text(Screen screen) {
        return screen.result().replace('\u00a0', ' ');
    }

    /**
     * When a search leaves the text unchanged, the closing of the latest dialog is the only sign
     * that the lookup has finished.
     */
    private static void waitForDialogToClose(Screen screen) {
        screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dnsShowsEveryAnsweringTypeGroupedWithQueryTime() throws Exception {
        // Try-with-resources closes the loopback server even when an assertion fails, so it is
        // shut before the next test starts.
        try (LoopbackDns dns = new LoopbackDns(
                "dns.test.example. A 127.0.0.5", "dns.test.example. A 127.0.0.6",
                "dns.test.example. MX 10 mail.test.example.", "dns.test.example. NS ns1.test.example.",
                "dns.test.example. TXT \"v=spf1 -all\"")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_dns);
            screen.type("dns.test.example");
            screen.search();
            screen.waitForResult("Total Query Time");
            // The two A records may come back in either order, hence [56] on both lines. Each type
            // forms its own group after a blank line, the TXT value loses its quotes, and the
            // query time may be any number of milliseconds.
            assertTrue(text(screen), text(screen).matches("(?s)DNS results for dns\\.test\\.example\n\n"
                    + "dns\\.test\\.example\\.  IN  A  127\\.0\\.0\\.[56]\n"
                    + "dns\\.test\\.example\\.  IN  A  127\\.0\\.0\\.[56]\n\n"
                    + "dns\\.test\\.example\\.  IN  MX  10  mail\\.test\\.example\\.\n\n"
                    + "dns\\.test\\.example\\.  IN  NS  ns1\\.test\\.example\\.\n\n"
                    + "dns\\.test\\.example\\.  IN  TXT  v=spf1 -all\n\n"
                    + "Total Query Time: \\d+msec\\s*"));
        }
    }

    @Test
    public void dnsOfAnIpShowsItsPtrFirstThenTheHostsRecords() throws Exception {
        try (LoopbackDns dns = new LoopbackDns("5.2.0.192.in-addr.arpa. PTR host.test.example.",
                "host.test.example. A 192.0.2.5")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_dns);
            screen.type("192.0.2.5");
            screen.search();
            screen.waitForResult("Total Query Time");
            // The PTR answer comes first, then a blank line, then the A record found by looking up
            // the PTR's target.
            assertTrue(text(screen), text(screen).contains("5.2.0.192.in-addr.arpa.  IN  PTR  host.test.example.\n\n"
                    + "host.test.example.  IN  A  192.0.2.5\n"));
        }
    }

    @Test
    public void dnsOfAnUnknownNameKeepsTheScreenAndAMalformedOneToastsTheError() throws Exception {
        try (LoopbackDns dns = new LoopbackDns("known.test.example. A 127.0.0.7")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_dns);
            screen.type("known.test.example");
            screen.search();
            // The text after a successful lookup is kept, to show that the two later searches
            // leave it untouched.
            String before = screen.waitForResult("127.0.0.7");

            // A well-formed name with no records keeps the old result and shows no toast at all.
            screen.type("unknown.test.example");
            screen.search();
            waitForDialogToClose(screen);
            assertEquals(before, screen.result());
            assertEquals(null, ShadowToast.getTextOfLatestToast());

            // Two dots in a row make a malformed name. It raises a non-empty error toast, and the
            // old result still stays.
            screen.type("bad..name");
            screen.search();
            waitForDialogToClose(screen);
            assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
            assertEquals(before, screen.result());
        }
    }

    @Test
    public void rblNamesTheListingZoneThenTheSenderbaseFields() throws Exception {
        try (LoopbackDns dns = new LoopbackDns("2.0.0.127.zen.spamhaus.org. A 127.0.0.2",
                "2.0.0.127.query.senderbase.org. TXT \"1=Example Org|47=0.2|x=skipped\"")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_blacklist_check);
            screen.type("127.0.0.2");
            screen.search();
            String result = screen.waitForResult("RBL check for");
            assertTrue(result, result.startsWith("RBL check for 127.0.0.2\n\nBlacklisted in zen.spamhaus.org\n"));
            // Splitting on the phrase gives one more piece than there are occurrences, so this
            // checks that exactly one listing is reported.
            assertEquals(result, 1, result.split("Blacklisted in").length - 1);
            // Field 1 is shown as Organization and field 47 as IP Blacklist Score, while the
            // unknown field x is left out.
            assertTrue(result, result.contains("Organization: Example Org\nIP Blacklist Score: 0.2\n"));
            assertFalse(result, result.contains("skipped"));
        }
    }

    @Test
    public void rblOfAHostNameChecksItsAddressAndMayFindNothing() throws Exception {
        // With no records served, mail.test.example still resolves to 127.0.0.1. The check then
        // runs on that address and finds no zone listing it.
        try (LoopbackDns dns = new LoopbackDns()) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_blacklist_check);
            screen.type("mail.test.example");
            screen.search();
            String result = screen.waitForResult("RBL check for");
            assertTrue(result, result.startsWith("RBL check for 127.0.0.1\n\nNot blacklisted."));

            screen.type("nosuch.test.example"); // not in the hosts file
            screen.search();
            // An unresolvable name raises this exact toast and leaves only the heading, which
            // names the host as it was typed.
            screen.waitUntil(() -> "Unable to resolve to a valid IP address.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("RBL check for nosuch.test.example", screen.result().trim());
        }
    }
}
