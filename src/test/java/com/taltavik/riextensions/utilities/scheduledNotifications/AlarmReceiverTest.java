/*
 * Sends AlarmReceiver's broadcast to the running game twice: once while the activity is resumed,
 * and again after pausing it through Robolectric's controller. Both times the toast must show, but
 * a notification under the intent's ID may appear only the second time.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltavik.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /** The alarm's broadcast shows the toast, and posts its notification only while the app is not resumed. */
    @Test
    public void alarmPostsItsNotificationOnlyWhileTheAppIsNotResumed() {
        GameHost host = GameHost.start(new Intent());
        Intent alarm = new Intent(host.activity, AlarmReceiver.class)
                .putExtra("title", "Come back").putExtra("content", "Your unicorn waits").putExtra("ID", 7);
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);

        host.activity.sendBroadcast(alarm);
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("Notification Received"), 5000));
        // While the activity is resumed, nothing reaches the NotificationManager.
        assertEquals(0, shadowOf(manager).size());

        host.controller.pause();
        // The first toast is cleared so the second wait needs a new one.
        ShadowToast.reset();
        host.activity.sendBroadcast(alarm);
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("Notification Received"), 5000));
        // The notification is looked up by the ID extra, 7; the title and content extras are
        // expected as its title and text.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your unicorn waits", notification.extras.getString(Notification.EXTRA_TEXT));
        // Resumed again so that stop, which pauses and stops the controller itself, starts from
        // the same resumed state as in the other tests.
        host.controller.resume();
        host.stop();
    }
}
