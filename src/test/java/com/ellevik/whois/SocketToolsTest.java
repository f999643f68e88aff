package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 to 17: daytime, QOTD, time, ping, port scan, telnet, email server test. */
@RunWith(RobolectricTestRunner.class)
public class SocketToolsTest {

    /**
     * Writes the text once and returns, so the socket is closed right after and the client reads
     * to end of stream.
     */
    private static LoopbackServer.Handler says(String text) {
        return c -> c.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Answers each line read with the next reply (after writing the first one on connect). */
    private static LoopbackServer.Handler dialogue(String... replies) {
        return c -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = c.getOutputStream();
            // The first reply goes out on connect; each later one waits for a line from the
            // client. If the client closes first, readLine returns null and the loop stops. With
            // five replies: banner, then one reply per line for the next four lines read.
            for (int i = 0; i < replies.length && (i == 0 || in.readLine() != null); i++) {
                out.write(replies[i].getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            // One last read lets the client send its final line before the socket closes.
            in.readLine();
        };
    }

    @Test
    public void daytimeShowsTheLineOrTheError() throws Exception {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_daytime);
        assertEquals(screen.activity.getString(R.string.daytime_default), screen.input().getText().toString());
        screen.search();
        // Nothing listens on port 13 yet, so the first search must show the refused connection.
        screen.waitForResult("Connection refused");
        try (LoopbackServer server = new LoopbackServer("127.0.0.1", 13, says("60310 23-12-31 12:00:00 00 0 0 0.0 UTC(NIST) *\r\n"))) {
            screen.search();
            assertTrue(screen.waitForResult("60310 23-12-31 12:00:00 00 0 0 0.0 UTC(NIST) *").startsWith("Daytime"));
        }
    }

    @Test
    public void quoteComesFromTheSpinnerServerOrTheTypedHost() throws Exception {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_qotd);
        try (LoopbackServer server = new LoopbackServer("127.0.0.1", 17, says("Simplicity is prerequisite.\r\n"))) {
            screen.search();
            // The host the spinner picks by default is named in the result heading, although the
            // reply comes from the loopback server.
            assertTrue(screen.waitForResult("Simplicity is prerequisite.").startsWith("Quote from djxmmx.net"));
            screen.type("localhost");
            screen.search();
            screen.waitForResult("Quote from localhost\n\nSimplicity");
        }
        // another server picked from the spinner clears the typed host and is the one asked
        Spinner servers = screen.activity.findViewById(R.id.qotd_spinner);
        // Picking another spinner entry empties the typed host, so the next search asks the
        // spinner's server.
        servers.setSelection(1);
        screen.idle();
        assertEquals("", screen.input().getText().toString());
        screen.search();
        screen.waitForResult("Quote from " + servers.getItemAtPosition(1));
    }

    @Test
    public void timeShowsTheDateTheServiceSends() throws Exception {
        // 2208988800 s lie between 1900 and 1970, so 10^9 s after 1970 is 3208988800 since 1900;
        // this is above Integer.MAX_VALUE, hence the long.
        long rfc868 = 1000000000L + 2208988800L; // 2001-09-09 01:46:40 UTC, in seconds since 1900
        // The four bytes are sent most significant first, as RFC 868 sends its 32-bit count.
        byte[] seconds = { (byte) (rfc868 >> 24), (byte) (rfc868 >> 16), (byte) (rfc868 >> 8), (byte) rfc868 };
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_time);
        screen.type("time.nist.gov");
        screen.search();
        screen.waitForResult("Connection refused");
        try (LoopbackServer server = new LoopbackServer("127.0.0.1", 37, c -> c.getOutputStream().write(seconds))) {
            screen.search();
            // The expected text is 10^9 seconds after 1970 as milliseconds, formatted by
            // Date.toString in the JVM's default time zone.
            screen.waitForResult(new Date(1000000000000L).toString());
        }
    }

    @Test
    public void pingShowsThePingOutput() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_ping);
        screen.type("127.0.0.1");
        screen.search();
        // The result is waited on until "4 received" appears and must contain replies from
        // 127.0.0.1.
        assertTrue(screen.waitForResult("4 received").contains("bytes from 127.0.0.1"));
    }

    @Test
    public void portScanListsOnlyTheOpenPorts() throws Exception {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_port_scan);
        screen.type("localhost");
        try (LoopbackServer server = new LoopbackServer("127.0.0.1", 21, says("220 ftp\r\n"))) {
            screen.search();
            String result = screen.waitForResult("Port 21 (FTP) is open");
            // Only port 21 has a listener, so port 22 must not appear at all: closed ports are
            // left out.
            assertFalse(result.contains("Port 22"));
        }
    }

    @Test
    public void telnetConnectsThenSendsACommandAndDisconnects() throws Exception {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_telnet);
        screen.type("127.0.0.1");
        screen.search();
        // With no port typed, the tool reports an error containing "out of bounds" instead of
        // connecting.
        screen.waitForResult("out of bounds");
        // Reads one line and answers with it; returning then closes the socket, which ends the
        // session.
        try (LoopbackServer server = new LoopbackServer("127.0.0.1", 2323, c -> {
            String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
            c.getOutputStream().write(("you said " + line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        })) {
            screen.type("127.0.0.1:2323");
            screen.search();
            screen.waitForResult("Connected.");
            // After connecting, the input hint changes to the prompt for a command; after
            // disconnecting it returns to the first hint.
            assertEquals(screen.activity.getString(R.string.telnet_hint_1), screen.input().getHint().toString());
            screen.type("hello");
            screen.search();
            assertTrue(screen.waitForResult("Disconnected.").contains("you said hello"));
            assertEquals(screen.activity.getString(R.string.telnet_hint), screen.input().getHint().toString());
        }
    }

    @Test
    public void emailServerTestLogsTheDialogueAndTheFindings() throws Exception {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_test_email);
        screen.type("mail.test.example");
        LoopbackServer.Handler smtp = dialogue("220 mail.test.example ESMTP\r\n",
                "250-mail.test.example\r\n250-STARTTLS\r\n250 AUTH PLAIN\r\n", "250 OK\r\n",
                "550 relaying denied\r\n", "221 bye\r\n");
        // The first connection gets the SMTP dialogue; any later one gets an SSH banner, so the
        // second search meets a server that is not SMTP.
        AtomicInteger connections = new AtomicInteger();
        try (LoopbackDns dns = new LoopbackDns("1.0.0.127.in-addr.arpa. PTR mail.test.example.");
                LoopbackServer server = new LoopbackServer("127.0.0.1", 25, c -> (connections.getAndIncrement() == 0
                        ? smtp : says("SSH-2.0-OpenSSH_9.2\r\n")).serve(c))) {
            screen.search();
            String result = screen.waitForResult("Transaction Time");
            assertTrue(result, result.startsWith("Email server test results for mail.test.example"));
            assertTrue(result, result.contains("250-STARTTLS\n250 AUTH PLAIN"));
            assertTrue(result, result.contains("550 relaying denied"));
            assertTrue(result, result.contains("Reverse DNS Match - 127.0.0.1 resolves to mail.test.example"));
            assertTrue(result, result.contains("Reverse DNS matches SMTP Banner"));
            assertTrue(result, result.contains("Supports STARTTLS"));
            assertTrue(result, result.contains("Supports insecure AUTH"));
            assertTrue(result, result.contains("Not an open relay"));

            // a server that is not SMTP: the log ends saying so, with no error and no findings
            screen.search();
            screen.waitForResult("Does not appear to be an ESMTP server");
            // The log is waited on until it takes its final form, beginning with the results
            // heading.
            screen.waitUntil(() -> screen.result().startsWith("Email server test results"));
            // The trimmed log must end with the "not ESMTP" line and a bracketed millisecond
            // count, with nothing after it.
            assertTrue(screen.result(), screen.result().trim()
                    .matches("(?s).*Does not appear to be an ESMTP server\\. \\[\\d+ ms\\]"));
        }
    }
}
