/*
 * Runs whois lookups end to end through the app's screen against small whois servers on loopback
 * port 43. Each server records the query line it gets and sends a fixed reply. The tests cover
 * following a referral, raw text and error messages, filtering and sorting the server list, and
 * adding and keeping servers. They also cover the registry query form for IP block info and
 * domains that go through the HTTP gateway. The helpers share one order: addServer adds to the
 * list, type fills the domain, pickServer selects by name in the list as it then stands, and
 * search starts the lookup.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ellevik.stubs.WebServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

/** Jobs 3, 4 and 5: whois lookups, the whois server list, IP block info (and the .gr gateway). */
@RunWith(RobolectricTestRunner.class)
public class WhoisTest {
    /**
     * Server handler threads add to this list while the test thread reads it, hence a concurrent
     * list; its order is the order in which the queries arrived.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    /** A whois server on address:43 that records each query line and answers the reply. */
    private LoopbackServer whois(String address, String reply) throws Exception {
        // readLine drops the line end, so each recorded query is the bare text sent before its
        // CRLF; the reply goes out whatever the query was.
        return new LoopbackServer(address, 43, client -> {
            queries.add(new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.UTF_8)).readLine());
            client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static AlertDialog addServer(Screen screen, String name) {
        assertTrue(shadowOf(screen.activity).clickMenuItem(R.id.menu_add_server));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Whois Server", shadowOf(dialog).getTitle().toString());
        ((TextView) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the queued main-looper work, so the list update and any toast can be seen once
        // this returns.
        screen.idle();
        // Returned so a caller can tell whether a later dialog is a new one.
        return dialog;
    }

    private static List<String> servers(Screen screen) {
        SpinnerAdapter adapter = ((Spinner) screen.activity.findViewById(R.id.server_spinner)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WhoisServerDefinition) adapter.getItem(i)).getServerName());
        }
        return names;
    }

    /**
     * The index is taken from the spinner's current, possibly filtered, list, so the name has to
     * be in that list.
     */
    private static void pickServer(Screen screen, String name) {
        ((Spinner) screen.activity.findViewById(R.id.server_spinner)).setSelection(servers(screen).indexOf(name));
        screen.idle();
    }

    /**
     * The domain is typed first because typing filters the list again, and an index taken before
     * that would point into a different list.
     */
    private void lookup(Screen screen, String domain, String server) {
        screen.type(domain);
        pickServer(screen, server);
        screen.search();
    }

    @Test
    public void whoisFollowsTheReferralAndShowsTheParsedRecords() throws Exception {
        try (LoopbackServer registry = whois("127.0.0.1", "Domain Name: EXAMPLE.TEST\r\n"
                + "Name Server: NS1.EXAMPLE.TEST\r\nName Server: NS2.EXAMPLE.TEST\r\n"
                + "Whois Server: whois2.test.example\r\n");
                LoopbackServer registrar = whois("127.0.0.2", "% registrar data\r\n"
                        + "Registrant Name: Jane Tester\r\n  Example Street 1\r\n"
                        + "Registrar URL: https://registrar.test.example\r\n")) {
            Screen screen = Screen.launch();
            addServer(screen, "127.0.0.1");
            lookup(screen, "example.test", "127.0.0.1");
            // replace drops a space that may come before a label's colon, so the checks below hold
            // either way.
            String result = screen.waitForResult("Whois results for example.test").replace(" :", ":");
            // Two equal queries mean the app asked the first server and then followed its Whois
            // Server referral to the second.
            assertEquals(List.of("example.test", "example.test"), queries);
            // The indented line continues the last labelled record, so the street joins the name
            // under one label.
            assertTrue(result, result.contains("Registrant Name:\nJane Tester\nExample Street 1"));
            // The URL's colon is followed by //, so it stays inside the value and does not start a
            // label.
            assertTrue(result, result.contains("Registrar URL:\nhttps://registrar.test.example"));
            // Only the referred server's records are shown, and its % comment line is dropped.
            assertFalse(result, result.contains("NS1.EXAMPLE.TEST") || result.contains("registrar data"));
        }
    }

    @Test
    public void rawTextWhenNothingParsesAndErrorMessages() throws Exception {
        // The reply has no colon, so nothing parses and the raw reply is shown.
        try (LoopbackServer server = whois("127.0.0.1", "NO MATCH FOR \"NOTHING.TEST\"\r\n")) {
            Screen screen = Screen.launch();
            addServer(screen, "127.0.0.1");
            addServer(screen, "127.0.0.3");
            lookup(screen, "nothing.test", "127.0.0.1");
            assertTrue(screen.waitForResult("Whois results for nothing.test").contains("NO MATCH FOR \"NOTHING.TEST\""));

            lookup(screen, "", "127.0.0.1");
            screen.waitForResult(screen.activity.getString(R.string.invalid_domain));

            lookup(screen, "nothing.test", "127.0.0.3"); // nothing listens there
            screen.waitForResult(screen.activity.getString(R.string.lookup_error));
        }
    }

    @Test
    public void typingNarrowsTheServerListSortedByName() {
        Screen screen = Screen.launch();
        addServer(screen, "aaa.whois.test");
        screen.type("example.de");
        // A known country suffix leaves only that registry's server, and the added server is
        // filtered out.
        assertEquals(List.of("DENIC"), servers(screen));
        screen.type("example.com");
        assertEquals(List.of("Verisign"), servers(screen));
        screen.type("example.unknowntld");
        // An unknown suffix leaves the general server and the added one.
        assertEquals(List.of("IANA", "aaa.whois.test"), servers(screen));
        screen.type("");
        List<String> all = servers(screen);
        // That is the 16 built-in servers plus the one added above.
        assertEquals(17, all.size());
        List<String> sorted = new ArrayList<>(all);
        // sort(null) uses natural String order, so the shown list must already be in that order.
        sorted.sort(null);
        assertEquals(sorted, all);
    }

    @Test
    public void addedServerShowsAtOnceAndAfterRestart_emptyNameAsksAgain() {
        Screen screen = Screen.launch();
        AlertDialog first = addServer(screen, "");
        // An empty name is refused with a toast, and a new dialog opens in place of the first, so
        // the list keeps its 16 built-in servers.
        assertEquals("Server name is required.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(16, servers(screen).size());

        addServer(screen, "whois.one.test");
        addServer(screen, "whois.two.test");
        assertEquals("Server Added.", ShadowToast.getTextOfLatestToast());
        assertTrue(servers(screen).containsAll(List.of("whois.one.test", "whois.two.test")));

        // A new launch reads the servers back, so 18 shows that both added servers were stored.
        Screen restarted = Screen.launch();
        List<String> names = servers(restarted);
        assertEquals(18, names.size());
        assertTrue(names.containsAll(List.of("whois.one.test", "whois.two.test")));
    }

    @Test
    public void ipBlockInfoAsksTheRegistryInItsQueryForm() throws Exception {
        try (LoopbackServer arin = whois("127.0.0.1", "NetRange: 192.0.2.0 - 192.0.2.255\r\nOrgName: Test Net\r\n")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_ip_block_info);
            assertEquals("whois.arin.net", ((Spinner) screen.activity.findViewById(R.id.rir_spinner)).getSelectedItem());
            screen.type("192.0.2.1");
            screen.search();
            String result = screen.waitForResult("Whois results for 192.0.2.1").replace(" :", ":");
            // The address goes out with the registry's "n + " prefix, not as typed.
            assertEquals(List.of("n + 192.0.2.1"), queries);
            assertTrue(result, result.contains("NetRange:\n192.0.2.0 - 192.0.2.255"));
            assertTrue(result, result.contains("OrgName:\nTest Net"));
        }
    }

    @Test
    public void grDomainGoesThroughTheWebService() throws Exception {
        // The service relays whois queries to loopback port 43, where the whois server below
        // answers.
        WebServiceStandIn service = new WebServiceStandIn(443, 80, "target/stub-tls.p12",
                "changeit".toCharArray(), "127.0.0.1", 43);
        service.start();
        try (LoopbackServer server = whois("127.0.0.1", "domain: example.gr\r\nregistrar: GR Test\r\n")) {
            Screen screen = Screen.launch();
            screen.type("example.gr");
            screen.search();
            String result = screen.waitForResult("Whois results for example.gr");
            // The .gr lookup reaches the whois server exactly once, with the bare domain.
            assertEquals(List.of("example.gr"), queries);
            assertTrue(result, result.contains("registrar: GR Test"));
        } finally {
            // Stopped in finally so the fixed ports are free for later tests even when an assert
            // fails.
            service.stop();
        }
    }

    @Test
    public void grGatewayAnsweringAnEmptyBodyShowsAnEmptyResult() throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        gateway.createContext("/", exchange -> {
            // A length of -1 tells HttpExchange there is no body, so the app gets a 200 with
            // nothing in it.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
        try {
            Screen screen = Screen.launch();
            screen.type("example.gr");
            screen.search();
            // With an empty body, the trimmed result is the title alone.
            assertEquals("Whois results for example.gr", screen.waitForResult("Whois results for example.gr").trim());
        } finally {
            gateway.stop(0);
        }
    }
}
