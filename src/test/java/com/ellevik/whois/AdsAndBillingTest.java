/*
 * Drives the app's main screen through the Screen helper under Robolectric to check the ad banner
 * and the Remove Ads purchase path. Each test launches a fresh screen and then reads state from
 * three places: the visibility of the filler and ad views, the failure counter in the
 * application's AdStatsTable component, and the NO_ADS and NO_ADS_COUNT preferences that
 * PrefsHelper stores. The main looper's clock is moved forward by hand to reach timed retries, and
 * waitUntil polls until background work, such as a billing check, has written its result.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdStatsTable;
import unnamed.PrefsHelper;

/** Jobs 22 and 23: the ad banner with its filler and retries, and the Remove Ads (Pro) checks. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {
    /**
     * The activity keeps NO_ADS and NO_ADS_COUNT in a preference file named after WhoisActivity's
     * class, so the tests read and seed that same file.
     */
    private static final String PREFS = WhoisActivity.class.getName();

    /**
     * Looks the counter up through the application's AdStatsTable component on every call, so each
     * assertion sees the count as it stands at that moment.
     */
    private static int failures(Screen screen) {
        return ((NetworkToolboxApplication) screen.activity.getApplication()).getComponent(AdStatsTable.class)
                .getStat().getFailureCount();
    }

    private static String pref(String key) {
        return PrefsHelper.getPreference(RuntimeEnvironment.getApplication(), PREFS, key);
    }

    private static void setPref(String key, String value) {
        PrefsHelper.putPreference(RuntimeEnvironment.getApplication(), PREFS, key, value);
    }

    private static int visibility(Screen screen, int id) {
        return screen.activity.findViewById(id).getVisibility();
    }

    @Test
    public void failedBannerShowsTheFillerAndRetriesOnTapAndAfter30s() {
        // No NO_ADS preference and no billing stub are set, so launch tries the banner, which
        // fails once here: the filler takes the ad view's place and the counter reads 1.
        Screen screen = Screen.launch();
        assertEquals(View.VISIBLE, visibility(screen, R.id.ad_filler));
        assertEquals(View.GONE, visibility(screen, R.id.ad_view));
        assertEquals(1, failures(screen));

        // The tap retries at once, which is the second failure; idle() lets that retry run before
        // the count is read.
        screen.activity.findViewById(R.id.ad_filler).performClick();
        screen.idle();
        assertEquals(2, failures(screen));

        // The retry after the tap fails and schedules the next one 30 s later. Idling 29 s shows
        // nothing fires early, and the 30th second brings the third failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(2, failures(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, failures(screen));
    }

    @Test
    public void unpaidKeepsTheGraceCountThenBringsAdsBack() {
        // With NO_ADS at 1 and no billing stub, launch hides both ad views and records one launch
        // in NO_ADS_COUNT, while the flag itself stays.
        setPref("NO_ADS", "1");
        Screen screen = Screen.launch();
        screen.waitUntil(() -> "1".equals(pref("NO_ADS_COUNT")));
        assertEquals(View.GONE, visibility(screen, R.id.ad_filler));
        assertEquals(View.GONE, visibility(screen, R.id.ad_view));
        assertEquals("1", pref("NO_ADS"));
        // The first activity is torn down, so the next launch starts afresh from the stored
        // preferences.
        screen.controller.pause().stop().destroy();

        // At a count of 1 the flag was kept. Seeded at 20, the next launch brings the count to 21
        // and clears NO_ADS, so ads come back.
        setPref("NO_ADS_COUNT", "20");
        Screen next = Screen.launch();
        next.waitUntil(() -> "21".equals(pref("NO_ADS_COUNT")));
        assertEquals("", pref("NO_ADS"));
    }

    @Test
    public void paidProMarksNoAds() {
        // A billing stub that reports the pro item as owned with response code 0. No buy is made
        // in this test, so getBuyIntent just returns null.
        IInAppBillingService paid = new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                        new ArrayList<String>(Arrays.asList("com.ellevik.whois.pro")));
                return owned;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return null;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for the Play Store's billing
        // component, so the activity's purchase check talks to the stub.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), paid.asBinder());
        // A leftover grace count, which the assertions below expect to be cleared once the
        // purchase is confirmed.
        setPref("NO_ADS_COUNT", "5");

        Screen screen = Screen.launch();
        screen.waitUntil(() -> "1".equals(pref("NO_ADS")));
        assertEquals("", pref("NO_ADS_COUNT"));
        assertEquals(View.GONE, visibility(screen, R.id.ad_filler));
    }

    @Test
    public void purchaseAndItsValidationAreRefused() {
        Screen screen = Screen.launch();
        // With no billing stub, the remove-ads request opens a dialog that closes again, no buy
        // activity is started and NO_ADS stays unset.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_remove_ads);
        screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        assertEquals("", pref("NO_ADS"));

        // a buy result handed back is still checked with the purchase server, which cannot be reached
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        // The buy result is fed straight into onActivityResult with 30600 as the request code and
        // RESULT_OK, so only the activity's own validation stands between it and NO_ADS.
        screen.activity.onActivityResult(30600, Activity.RESULT_OK, bought);
        screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", pref("NO_ADS"));
        // The test checks for "not GONE" rather than VISIBLE, so it holds whether the filler is
        // visible or only invisible.
        assertFalse(View.GONE == visibility(screen, R.id.ad_filler));
    }
}
