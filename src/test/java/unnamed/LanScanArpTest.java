package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ellevik.whois.WhoisActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: a LAN scan worker takes a host that does not answer ping from its own ARP line. */
@RunWith(RobolectricTestRunner.class)
public class LanScanArpTest {

    @Test
    public void aHostThatDoesNotAnswerTakesOnlyItsOwnArpLine() {
        WhoisActivity activity = Robolectric.buildActivity(WhoisActivity.class).setup().get();
        LanScanTask scan = new LanScanTask(activity, new SubnetRange("127.0.0.0/30"));
        // The limited broadcast, written as an IPv4-mapped address so that another address can
        // start with its text: ping refuses a broadcast at once, before it sends anything.
        String host = "::ffff:ffff:ffff";
        List<String> arp = Arrays.asList(
                "::ffff:ffff:ffff:1  0x1  0x2  00:0c:29:11:22:33  *  wlan0",
                host + "  0x1  0x2  00:1c:b3:aa:bb:cc  *  wlan0");
        SQLiteDatabase nic = new NicDatabaseOpener(activity).open();
        try {
            new PingRunnable(scan, host, nic, arp).run();
        } finally {
            nic.close();
        }
        List<String> found = new ArrayList<String>(scan.hostsFound);
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0), found.get(0).startsWith("&#9660; " + host)
                && found.get(0).contains("00:1C:B3:AA:BB:CC&nbsp;&nbsp;Apple, Inc."));
        assertEquals(1, scan.scannedCount.get());
    }
}
