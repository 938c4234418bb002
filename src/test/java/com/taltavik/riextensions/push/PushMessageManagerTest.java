/*
 * Exercises PushMessageManager on full launches: a notification passed in the launch intent, one
 * stored in preferences by an earlier launch, and notifications and dialogs that arrive in the ad
 * config. Every test starts with stored consent, launch count 1, a null ad config and a running
 * ServerStandIn, which also records error reports. Results are read from the shown DialogBox, the
 * stored JSON, the files under promoAnim and the SoundPool shadow.
 */
package com.taltavik.riextensions.push;

import static com.taltavik.riextensions.SdkLog.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.host.GameHost;
import com.taltavik.host.ServerStandIn;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.SdkLog;
import com.taltavik.riextensions.config.promoanim.PromoAnimationManager;
import com.taltavik.riextensions.ui.dialog.box.DialogBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {
    private static final String LATER = "4102444800000"; // 2100-01-01

    @Before
    public void consentedLaterLaunch() throws Exception {
        SdkLog.tap();
        // With consent already stored, the launch completes at once instead of waiting on the
        // country dialog.
        prefs().edit().putString("launchCount", "1").putString("unknownCountry", "true").putString("userConsent", "true").commit();
        ExtensionManager.adConfig = null;
        ServerStandIn.start();
    }

    @After
    public void stopServer() {
        ServerStandIn.stop();
    }

    /**
     * Only the latest dialog Robolectric recorded is examined, so a dialog still showing beneath
     * it does not count; the title comes from the SDK layout's R.id.title view.
     */
    private static boolean showing(GameHost host, String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogBox && dialog.isShowing()
                && title.equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    /** The launch intent's notification runs after its delay: url post, dialog, button url and exit. */
    @Test
    public void launchNotificationRunsItsActionsAfterItsDelay() {
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        // An empty ad config leaves the intent's notification as the only source of actions.
        ServerStandIn.adConfig = "{}";
        // The delay of 1500 ms holds back every action. The first url action has no thread key and
        // is expected at ServerStandIn as an empty error report. The Open button's url carries
        // thread ui and is expected as a view intent, followed by exit.
        String notification = "{'delay':'1500','actions':["
                + "{'type':'url','url':'http://www.studio.example/misc/reporterror.php'},"
                + "{'type':'dialogbox','dialogbox':{'title':'News','body':'A new level','buttons':["
                + "{'text':'Open','actions':[{'type':'url','url':'http://example.com/new','thread':'ui'},{'type':'exit'}]},"
                + "{'text':'Later','actions':[]}]}}]}";
        // The clock is read before start because GameHost advances the looper by 10 ms per step
        // while sleeping at least 10 ms, so the delay cannot pass in less real time than it names.
        long start = System.currentTimeMillis();
        GameHost host = GameHost.start(new Intent().putExtra("notification", notification.replace('\'', '"')));
        assertTrue(host.waitFor(() -> showing(host, "News"), 20000));
        assertTrue(System.currentTimeMillis() - start >= 1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new level", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildCount());
        assertTrue(host.waitFor(() -> ServerStandIn.errorReports.contains(""), 10000));

        // Open runs its actions in order: the ui-thread url starts the browser intent, then exit
        // finishes the activity, and the dialog must close too.
        host.press("Open");
        assertTrue(host.waitFor(() -> host.activity.isFinishing(), 10000));
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/new", browser.getDataString());
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 5000));
        host.stop();
    }

    /** A stored notification replays on a later launch while its count and expiry allow. */
    @Test
    public void storedNotificationReplaysWhileItsCountAndExpiryAllow() throws Exception {
        // maximum_launch_count 2 drops by one on the launch that shows the dialog, and the stored
        // copy is rewritten with 1.
        String stored = "{'signature':'n1','notification_type':'STICKY','maximum_launch_count':'2','expire_on_time':'" + LATER + "',"
                + "'actions':[{'type':'dialogbox','dialogbox':{'title':'Stored','body':'Again'}}]}";
        prefs().edit().putString("notification", stored.replace('\'', '"')).commit();
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> showing(host, "Stored"), 20000));
        assertEquals(1, new JSONObject(prefs().getString("notification", null)).getInt("maximum_launch_count"));
        // the launch after that: the count is used up
        assertNull(PushMessageManager.filterNotification(null));
        assertEquals(0, new JSONObject(prefs().getString("notification", null)).getInt("maximum_launch_count"));
        // an expired one is dropped
        prefs().edit().putString("notification", stored.replace('\'', '"').replace(LATER, "1")).commit();
        // With expire_on_time at 1, the notification is expired, and it is deleted from
        // preferences rather than only skipped.
        assertNull(PushMessageManager.filterNotification(null));
        assertNull(prefs().getString("notification", null));
        host.stop();
    }

    /** A dialog past its time is dropped from the store; the stored notification stays. */
    @Test
    public void expiredDialogIsDroppedAndTheStoredNotificationStays() throws Exception {
        // The stored notification is seeded so the test can prove that processing the expired
        // dialog touches only the dialog key.
        prefs().edit().putString("notification", ("{'signature':'n1','notification_type':'STICKY','maximum_launch_count':'3',"
                + "'expire_on_time':'" + LATER + "','actions':[]}").replace('\'', '"')).commit();
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        // expire_on_time 1 makes the dialog expired on arrival; it is expected to be processed and
        // then dropped.
        ServerStandIn.adConfig = ("{'dialog':{'signature':'d1','notification_type':'STICKY','maximum_launch_count':'2',"
                + "'expire_on_time':'1','title':'Old','body':'Gone','actions':[]}}").replace('\'', '"');
        GameHost host = GameHost.start(new Intent());
        // The wait is on the processing log line, because the dialog key is also absent before
        // processing, so checking that key alone would prove nothing.
        assertTrue(host.waitFor(() -> SdkLog.has("String to be Processed : dialog"), 20000));
        assertNull(prefs().getString("dialog", null));
        assertEquals("n1", new JSONObject(prefs().getString("notification", null)).getString("signature"));
        host.stop();
    }

    /** A STICKY notification in the ad config is stored and preloaded; a STICKY dialog shows after its delay. */
    @Test
    public void adConfigStoresItsNotificationAndShowsItsDialog() throws Exception {
        ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        // The notification's promo_anim action copies a skeleton image and click.ogg, and its
        // sound action plays click.ogg; the dialog waits 1000 ms and has a single OK button.
        ServerStandIn.adConfig = ("{'notification':{'signature':'promo-1','notification_type':'STICKY','maximum_launch_count':'3',"
                + "'expire_on_time':'" + LATER + "','actions':["
                + "{'type':'promo_anim','files':['assets/promoanimoffline/bmxkid/skeleton.png','assets/Audio/click.ogg'],"
                + "'actions':[],'spots':[],'import_scale':'1'},"
                + "{'type':'sound','file':'click.ogg'}]},"
                + "'dialog':{'signature':'d1','notification_type':'STICKY','maximum_launch_count':'2','expire_on_time':'" + LATER + "',"
                + "'delay':'1000','title':'Offer','body':'Try it','buttons':[{'text':'OK','actions':[]}]}}").replace('\'', '"');
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> showing(host, "Offer"), 20000));
        // Showing the dialog uses one of its launches: 2 becomes 1.
        assertEquals(1, new JSONObject(prefs().getString("dialog", null)).getInt("maximum_launch_count"));

        // The sound action is expected to play the copy of click.ogg in promoAnim, so that path
        // must be both played and present on disk.
        String sound = PromoAnimationManager.getDirPath("promoAnim") + "/click.ogg";
        // soundPool is a private static field. Reading it again on every poll lets the wait pick
        // it up once it has been created.
        Field pool = PushMessageManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(host.waitFor(() -> shadowOf((SoundPool) get(pool)).wasPathPlayed(sound), 10000));
        assertTrue(new File(sound).exists());
        assertTrue(new File(PromoAnimationManager.getDirPath("promoAnim"), "skeleton.png").exists());
        JSONObject stored = new JSONObject(prefs().getString("notification", null));
        assertEquals("promo-1", stored.getString("signature"));
        // The stored notification's count goes from 3 to 2 after this launch.
        assertEquals(2, stored.getInt("maximum_launch_count"));

        // one without a signature is turned away, its problems logged
        ExtensionManager.adConfig = new JSONObject("{'notification':{'notification_type':'STICKY','actions':[]}}");
        PushMessageManager.checkServerNotifications();
        assertTrue(SdkLog.has("signature key is missing."));
        assertTrue(SdkLog.has("maximum_launch_count and/or expire_on_time keys is missing."));
        assertEquals("promo-1", new JSONObject(prefs().getString("notification", null)).getString("signature"));
        host.stop();
    }

    /**
     * Wraps the checked exception so the reflective read can be used inside the BooleanSupplier
     * lambda.
     */
    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
