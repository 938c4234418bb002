/*
 * Checks what the SDK's PromoInstaller and promo_anim actions leave on disk and in preferences
 * across launches. Preferences are seeded so consent is already stored, ServerStandIn serves
 * whatever ServerStandIn.adConfig holds, and the packages registered with Robolectric's package
 * manager count as installed games. The first test follows one notification from registration to
 * expiry; the second shows that a failed file copy does not block the next promo registration.
 */
package com.taltavik.riextensions.config.promoanim;

import static com.taltavik.riextensions.SdkLog.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.taltavik.host.GameHost;
import com.taltavik.host.ServerStandIn;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.SdkLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PromoInstallerTest {

    /** The launch stages the first game not installed and shown under 10 times; promo_anim registers and unregisters files. */
    @Test
    public void launchStagesAPromoAndPromoAnimActionsRegisterAndUnregisterTheirFiles() throws Exception {
        // ja2 starts at 10 shows and is expected to stay unchanged, so it is passed over; together
        // with alphaguns being installed, this leaves jungleadventures (ja1) as the promo to
        // stage.
        prefs().edit().putString("launchCount", "1").putString("unknownCountry", "true").putString("userConsent", "true")
                .putString("ja2_promo_count", "10").commit();
        PackageInfo alphaguns = new PackageInfo();
        alphaguns.packageName = "com.taltavik.alphaguns";
        alphaguns.applicationInfo = new ApplicationInfo();
        alphaguns.applicationInfo.packageName = alphaguns.packageName;
        // Once the package is registered, alphaguns counts as installed and no
        // alphaguns_promo_count is ever written.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alphaguns);
        ServerStandIn.start();
        // The JSON is written with single quotes for readability in Java, then swapped for double
        // quotes; the single promo_anim action lists two of the bmxkid files.
        ServerStandIn.adConfig = ("{'notification':{'signature':'p1','notification_type':'STICKY','maximum_launch_count':'5',"
                + "'expire_on_time':'4102444800000','actions':[{'type':'promo_anim','files':["
                + "'assets/promoanimoffline/bmxkid/skeleton.atlas','assets/promoanimoffline/bmxkid/skeleton.json'],"
                + "'actions':[],'spots':[],'import_scale':'1'}]}}").replace('\'', '"');
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        GameHost host = GameHost.start(new Intent());

        // These checks run right after start returns, without waiting, so staging into
        // promoanimoffline must complete during the activity's setup.
        assertEquals("jungleadventures", PromoInstaller.currentPromo);
        assertEquals("1", prefs().getString("ja1_promo_count", null));
        assertEquals("10", prefs().getString("ja2_promo_count", null));
        assertNull(prefs().getString("alphaguns_promo_count", null));
        String[] staged = new File(PromoAnimationManager.getDirPath("promoanimoffline")).list();
        Arrays.sort(staged);
        assertArrayEquals(new String[] {"actions.json", "skeleton.atlas", "skeleton.json", "skeleton.png"}, staged);

        File promoDir = new File(PromoAnimationManager.getDirPath("promoAnim"));
        // Registration happens later, on the looper. Its marker appears inside the JSON stored
        // under promo_action_json, after which the action's listed files must exist in promoAnim.
        assertTrue(host.waitFor(() -> prefs().getString("promo_action_json", "").contains("promo_action_isregistered"), 20000));
        assertTrue(new File(promoDir, "skeleton.atlas").exists() && new File(promoDir, "skeleton.json").exists());
        host.stop();

        // the stored notification's time runs out: the next launch drops it with its promo files
        JSONObject stored = new JSONObject(prefs().getString("notification", null));
        // Only expire_on_time is rewritten, to 1, so the stored notification is expired at the
        // next launch. The empty ad config below keeps the server from bringing a fresh
        // notification.
        prefs().edit().putString("notification", stored.put("expire_on_time", "1").toString()).commit();
        ServerStandIn.adConfig = "{}";
        ExtensionManager.adConfig = null;
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> prefs().getString("notification", null) == null, 20000));
        assertNull(prefs().getString("promo_action_json", null));
        // Unregistering deletes the copied files but keeps the directory, since list() on a
        // missing directory would give null here.
        assertEquals(0, new File(PromoAnimationManager.getDirPath("promoAnim")).list().length);
        // ja1's count rises from 1 to 2 because the second launch stages it again.
        assertEquals("2", prefs().getString("ja1_promo_count", null));
        host.stop();
        ServerStandIn.stop();
    }

    /** A promo file that cannot be copied undoes that registration, and a later promo still registers. */
    @Test
    public void aPromoFileThatFailsToCopyLeavesTheNextRegistrationFree() throws Exception {
        SdkLog.tap();
        prefs().edit().putString("launchCount", "1").putString("unknownCountry", "true").putString("userConsent", "true").commit();
        ServerStandIn.start();
        // One template serves both launches: SIG and FILE are replaced each time, so each
        // notification has its own signature and its own promo file.
        String config = ("{'notification':{'signature':'SIG','notification_type':'STICKY','maximum_launch_count':'5',"
                + "'expire_on_time':'4102444800000','actions':[{'type':'promo_anim','files':['assets/promoanimoffline/bmxkid/FILE'],"
                + "'actions':[],'spots':[],'import_scale':'1'}]}}").replace('\'', '"');
        // The copy of missing.png is expected to fail, and the wait is on the SDK's log line for
        // that failure.
        ServerStandIn.adConfig = config.replace("SIG", "p1").replace("FILE", "missing.png");
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> SdkLog.has("Failed to copy file assets/promoanimoffline/bmxkid/missing.png"), 20000));
        host.stop();

        // The new signature makes this a different notification from p1. Its registration must
        // still go through, so the failed one left nothing in the way.
        ServerStandIn.adConfig = config.replace("SIG", "p2").replace("FILE", "skeleton.json");
        ExtensionManager.adConfig = null;
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> prefs().getString("promo_action_json", "").contains("promo_action_isregistered"), 20000));
        assertTrue(new File(PromoAnimationManager.getDirPath("promoAnim"), "skeleton.json").exists());
        host.stop();
        ServerStandIn.stop();
        // adConfig is static, so it is left null, as a new process would start.
        ExtensionManager.adConfig = null;
    }
}
