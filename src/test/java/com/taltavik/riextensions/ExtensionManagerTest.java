/*
 * Drives the SDK's ExtensionManager through full game launches and reads its effects from the
 * preferences file and the console copy that SdkLog keeps. Every launch goes through launchIn,
 * which sets the country Robolectric's TelephonyManager reports, empties the log and drops the
 * static ad config before GameHost starts the activity. Preferences are not cleared between
 * launches inside one test, so launchCount climbs 1, 2, 3 across the three launches of the first
 * test.
 */
package com.taltavik.riextensions;

import static com.taltavik.riextensions.SdkLog.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.taltavik.host.GameHost;
import com.taltavik.host.ServerStandIn;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {

    /**
     * Clearing the log first means has() only sees this launch's lines; adConfig is static, so
     * without the reset a value from an earlier launch in the same JVM would make a wait on it
     * pass at once.
     */
    private static GameHost launchIn(String country) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        SdkLog.clear();
        ExtensionManager.adConfig = null; // a new process starts without one
        return GameHost.start(new Intent());
    }

    /** Each start counts the launch; a listed or unknown country waits (NoOpRunnable), any other is consented. */
    @Test
    public void startCountsTheLaunchAndSettlesConsentByCountry() {
        // tap must run before any launch so the lines the SDK prints during start are captured;
        // repeated calls do nothing.
        SdkLog.tap();
        // A listed country: the dialog line is expected, userConsent stays unset and analytics
        // must not start, while unknownCountry is written as "true".
        GameHost host = launchIn("fr");
        assertTrue(host.waitFor(() -> SdkLog.has("Country Showing DialogView"), 20000));
        assertEquals("1", prefs().getString("launchCount", null));
        assertEquals("true", prefs().getString("unknownCountry", null));
        assertNull(prefs().getString("userConsent", null));
        assertFalse(SdkLog.has("Analytics Manager init"));
        host.stop();

        // An empty ISO code counts as unknown: the dialog shows again, launchCount becomes 2, and
        // the unknownCountry "true" left by the first launch is removed.
        host = launchIn("");
        assertTrue(host.waitFor(() -> SdkLog.has("Country Showing DialogView"), 20000));
        assertEquals("2", prefs().getString("launchCount", null));
        assertNull(prefs().getString("unknownCountry", null));
        assertNull(prefs().getString("userConsent", null));
        assertFalse(SdkLog.has("Analytics Manager init"));
        host.stop();

        // A country outside the list is consented without a dialog: userConsent becomes "true" and
        // unknownCountry is written again. Analytics init only follows after that, so it gets its
        // own shorter wait.
        host = launchIn("in");
        assertTrue(host.waitFor(() -> "true".equals(prefs().getString("userConsent", null)), 20000));
        assertEquals("3", prefs().getString("launchCount", null));
        assertEquals("true", prefs().getString("unknownCountry", null));
        assertTrue(host.waitFor(() -> SdkLog.has("Analytics Manager init"), 5000));
        host.stop();
    }

    /** With consent stored, the launch completes at once: ad config, analytics, rooted event. */
    @Test
    public void launchCompletionFetchesTheAdConfigAndLogsTheRootedEvent() throws Exception {
        SdkLog.tap();
        // Seeding userConsent lets this launch skip the country check; launchCount starts at 6 and
        // is expected in the log as 7 after the launch counts itself.
        prefs().edit().putString("launchCount", "6").putString("unknownCountry", "true").putString("userConsent", "true").commit();
        ServerStandIn.adConfig = "{\"campaign\":\"spring\"}";
        ServerStandIn.start();
        // adApiUrl has to point at ServerStandIn before the launch, because the ad config is
        // fetched during start; the server answers with the JSON set just above.
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        // It is switched off beforehand so that the later check proves this launch turned it on.
        AnalyticsManager.loggingEnabled = false;
        GameHost host = launchIn("");
        // This wait only works because launchIn reset the static adConfig to null before starting.
        assertTrue(host.waitFor(() -> ExtensionManager.adConfig != null, 20000));
        assertEquals("spring", ExtensionManager.adConfig.getString("campaign"));
        assertTrue(SdkLog.has("[server] ad config request: "));
        assertTrue(AnalyticsManager.loggingEnabled);
        assertTrue(SdkLog.has("Analytics Manager init"));
        assertTrue(SdkLog.has("Analytics Manager logEvent:RIE_isRooted"));
        assertTrue(SdkLog.has("_RIE_isRooted --> false"));
        assertTrue(SdkLog.has("launchCount --> 7"));
        host.stop();
        ServerStandIn.stop();
    }

    @Test
    public void euCountryMatchesCodeOrNameAndUnknownCounts() {
        // Codes and names are both given in upper case. Null counts as EU, so a country that
        // cannot be read is handled like a listed one; "IN" is the case outside the list.
        assertTrue(ExtensionManager.isEuCountry("FR"));
        assertTrue(ExtensionManager.isEuCountry("UNITED KINGDOM"));
        assertTrue(ExtensionManager.isEuCountry(null));
        assertFalse(ExtensionManager.isEuCountry("IN"));
    }
}
