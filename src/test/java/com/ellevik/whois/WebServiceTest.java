/*
 * Drives the GeoIP and postal code tools through the app's screen against a local web service on
 * loopback, and checks the text each lookup leaves in the result view. The service is started
 * before each test and stopped after it. lookUp is the one path from typed input to a finished
 * result. Successful answers are checked as "key: value" lines, and error answers as their short
 * message under the title.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellevik.stubs.WebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 (GeoIP / external IP) and 8 (postal code), against the web-service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own service on the same
     * fixed ports, and the after-method must release them before the next test binds them.
     */
    private final WebServiceStandIn service =
            new WebServiceStandIn(443, 80, "target/stub-tls.p12", "changeit".toCharArray(), "127.0.0.1", 43);

    @Before
    public void startService() throws Exception {
        service.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Waiting for the title alone would return too early, because the progress text already starts
     * with it; the wait also needs the trailing ellipsis gone. The title may be a prefix of the
     * shown one, as in the unresolved-name case.
     */
    private static String lookUp(Screen screen, String input, String title) {
        screen.type(input);
        screen.search();
        // the postal tool shows "title …" while it works
        screen.waitUntil(() -> screen.result().startsWith(title) && !screen.result().endsWith("\u2026"));
        return screen.result();
    }

    @Test
    public void geoIpOfAnIpOrAHostShowsTheServiceFields() throws Exception {
        try (LoopbackDns dns = new LoopbackDns("geo.test.example. A 192.0.2.7")) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_geoip);
            String result = lookUp(screen, "8.8.8.8", "GeoIP results for 8.8.8.8");
            assertTrue(result, result.contains("ip: 8.8.8.8\ncountry_code: US\n"));
            assertTrue(result, result.contains("city: Mountain View\n"));

            // The name resolves through the loopback DNS, so the result's ip field shows the
            // resolved address rather than the typed name.
            result = lookUp(screen, "geo.test.example", "GeoIP results for geo.test.example");
            assertTrue(result, result.contains("ip: 192.0.2.7\n"));
            assertTrue(result, result.contains("city: TEST-NET-1\n"));
        }
    }

    @Test
    public void emptyGeoIpInputShowsTheExternalIp() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_geoip);
        // With empty input the tool shows the caller's own address, which the service sees as
        // loopback.
        String result = lookUp(screen, "", "External IP");
        assertTrue(result, result.contains("ip: 127.0.0.1\n"));
        assertTrue(result, result.contains("country_name: Loopback network\n"));
    }

    @Test
    public void geoIpErrorAnswersShowTheirErrorText() throws Exception {
        try (LoopbackDns dns = new LoopbackDns()) {
            Screen screen = Screen.launch();
            screen.pickTool(R.id.action_geoip);
            // an address in none of the service's ranges: 404
            assertEquals("GeoIP results for 203.0.114.1\n\nNot found.",
                    lookUp(screen, "203.0.114.1", "GeoIP results for 203.0.114.1").trim());
            // a name that does not resolve goes to the service as it is: 400
            assertEquals("GeoIP results for nowhere.test.example\n\nInvalid request.",
                    lookUp(screen, "nowhere.test.example", "GeoIP results for nowhere").trim());
        }
    }

    @Test
    public void postalCodeShowsItsFieldsOrTheNotFoundHint() {
        Screen screen = Screen.launch();
        screen.pickTool(R.id.action_postal);
        String result = lookUp(screen, "sw1a 1aa", "Postal code sw1a 1aa");
        assertTrue(result, result.contains("postal_code: SW1A 1AA\ncountry_code: GB\nplace_name: London\n"));

        result = lookUp(screen, "99999", "Postal code 99999");
        // An unknown code gives no fields, only the title, a blank line and the hint string.
        assertEquals("Postal code 99999\n\n" + screen.activity.getString(R.string.postal_hint_1), result.trim());
    }
}
