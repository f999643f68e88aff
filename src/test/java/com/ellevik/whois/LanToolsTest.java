/*
 * Covers three LAN tools (CIDR errors, LAN scan and Wake-on-LAN) by giving Robolectric's
 * WifiManager a loopback address and netmask as DHCP info, and reading what the screen shows.
 * setWifi must run after Screen.launch, because it reaches the WifiManager through the launched
 * activity. recordResults keeps every text the result view takes, so progress lines the final text
 * overwrites can still be checked. The Wake-on-LAN tests bind a UDP receiver on port 9 at the
 * broadcast address they expect, then check the packet's layout byte by byte.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.NicDatabaseOpener;

/** Jobs 10, 18 and 19: CIDR errors, LAN scan and Wake-on-LAN on a loopback "Wi-Fi" subnet. */
@RunWith(RobolectricTestRunner.class)
public class LanToolsTest {

    /** Wi-Fi DHCP info as Formatter.formatIpAddress reads it (first octet in the low byte). */
    private static void setWifi(Screen screen, String address, String netmask) {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds addresses as ints with the first octet in the lowest byte, so a dotted
        // string is packed in reverse octet order.
        dhcp.ipAddress = littleEndian(address);
        dhcp.netmask = littleEndian(netmask);
        shadowOf((WifiManager) screen.activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private static int littleEndian(String dotted) {
        String[] octets = dotted.split("\\.");
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(octets[i]);
        }
        return value;
    }

    /**
     * waitForResult sees only the latest text, so this listener records each text set on the
     * result view, including progress lines replaced later.
     */
    private static List<String> recordResults(Screen screen) {
        List<String> shown = new ArrayList<String>();
        screen.activity.<android.widget.TextView>findViewById(R.id.result).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        return shown;
    }

    private static void tapSearch(Screen screen) {
        screen.activity.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void lanScanShowsProgressThenTheHostsFound() {
        Screen screen = Screen.launch();
        setWifi(screen, "127.0.0.1", "255.255.255.252");
        screen.pickTool(R.id.action_lan_scan);
        List<String> shown = recordResults(screen);
        tapSearch(screen); // no idling: a loopback scan may end at once
        assertEquals("Cancel", screen.buttonText());

        String result = screen.waitForResult("Scanned 2 of 2 hosts.");
        assertTrue(result, result.contains("127.0.0.1 (localhost)") && result.contains("127.0.0.2"));
        assertFalse(result.contains("partial"));
        // (?s) lets . match newlines, so the progress line may sit anywhere in a multi-line text.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("(?s).*Scanning host [12] of 2.*")));
        assertEquals("LAN Scan", screen.buttonText());
    }

    @Test
    public void cancellingTheScanShowsThePartialList() {
        Screen screen = Screen.launch();
        setWifi(screen, "127.0.0.1", "255.255.255.252");
        screen.pickTool(R.id.action_lan_scan);
        tapSearch(screen);
        assertEquals("Cancel", screen.buttonText());
        tapSearch(screen); // the "Cancel" tap
        screen.waitForResult("LAN Scan (partial)");
        assertEquals("LAN Scan", screen.buttonText());
    }

    @Test
    public void wakeOnLanSendsTheMagicPacketToTheSubnetBroadcast() throws Exception {
        // lo holds 127.0.0.1/8, so the packet goes to 127.255.255.255; bound there, the socket
        // receives only what was sent to that address
        try (DatagramSocket receiver = new DatagramSocket(new InetSocketAddress("127.255.255.255", 9))) {
            receiver.setSoTimeout(10000);
            Screen screen = Screen.launch();
            setWifi(screen, "127.0.0.1", "255.255.255.252");
            screen.pickTool(R.id.action_wol);
            // Mixed ':' and '-' separators and mixed letter case check that the MAC parser accepts
            // both.
            screen.type("00:1c:B3:0a-0B:ff");
            screen.search();
            screen.waitUntil(() -> "Magic WOL packet sent successfully.".equals(ShadowToast.getTextOfLatestToast()));

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            // A magic packet is 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC: 6 + 16 ×
            // 6 = 102.
            assertEquals(102, packet.getLength());
            byte[] mac = { 0x00, 0x1c, (byte) 0xb3, 0x0a, 0x0b, (byte) 0xff };
            assertArrayEquals(new byte[] { -1, -1, -1, -1, -1, -1 }, Arrays.copyOfRange(packet.getData(), 0, 6));
            // Offsets 6, 12, …, 96 give the 16 MAC copies that follow the 0xFF header.
            for (int offset = 6; offset < 102; offset += 6) {
                assertArrayEquals(mac, Arrays.copyOfRange(packet.getData(), offset, offset + 6));
            }
        }
    }

    @Test
    public void wakeOnLanForAnAddressNoInterfaceHoldsUsesPrefix31() throws Exception {
        // no interface holds 127.0.0.2 (lo has 127.0.0.1), so 127.0.0.2/31 broadcasts to 127.0.0.3
        try (DatagramSocket receiver = new DatagramSocket(new InetSocketAddress("127.0.0.3", 9))) {
            receiver.setSoTimeout(10000);
            Screen screen = Screen.launch();
            setWifi(screen, "127.0.0.2", "255.255.255.0");
            screen.pickTool(R.id.action_wol);
            screen.type("00:1c:b3:0a:0b:ff");
            screen.search();
            screen.waitUntil(() -> "Magic WOL packet sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            assertEquals(102, packet.getLength());
        }
    }

    @Test
    public void badInputAndNoWifiShowTheirMessages() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_cidr);
        // The octet 300 is out of range, so the whole notation is rejected and echoed back in the
        // message.
        screen.type("10.0.0.300/8");
        screen.search();
        assertTrue(screen.result().contains("Invalid CIDR notation: 10.0.0.300/8"));

        screen.pickTool(R.id.action_wol);
        // Only five groups, one short of a MAC, so the tool shows a toast and does not send.
        screen.type("00:11:22:33:44");
        screen.search();
        assertEquals("Invalid MAC address.", ShadowToast.getTextOfLatestToast());

        screen.pickTool(R.id.action_lan_scan); // no Wi-Fi address yet
        screen.search();
        assertEquals("Connect to a Wi-Fi network first.", ShadowToast.getTextOfLatestToast());
        setWifi(screen, "127.0.0.1", "255.0.255.0");
        screen.search();
        assertEquals("Invalid netmask.", ShadowToast.getTextOfLatestToast());
        // When the scan refuses to start, the button keeps its tool label instead of turning into
        // "Cancel".
        assertEquals("LAN Scan", screen.buttonText());
    }

    @Test
    public void describeHostNamesTheVendorOfACompleteMac() {
        Screen screen = Screen.launch();
        SQLiteDatabase nic = new NicDatabaseOpener(screen.activity).open();
        try {
            // The expected string joins host, upper-cased MAC and vendor with two non-breaking
            // spaces each, in HTML entity form.
            assertEquals("127.0.0.2 (whois2.test.example)&nbsp;&nbsp;00:1C:B3:01:02:03&nbsp;&nbsp;Apple, Inc.",
                    WhoisActivity.describeHost(nic, "127.0.0.2", "00:1c:b3:01:02:03"));
            assertTrue(WhoisActivity.describeHost(nic, "127.0.0.1", "fe:ed:00:01:02:03").endsWith("Unknown vendor"));
            // With this MAC the expected line is just the address and host name, with neither MAC
            // nor vendor part.
            assertEquals("127.0.0.1 (localhost)", WhoisActivity.describeHost(nic, "127.0.0.1", "00:00:00:00:00:00"));
        } finally {
            // Closed in finally so the database is released even when an assertion fails.
            nic.close();
        }
    }
}
