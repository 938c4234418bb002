/*
 * The start command (see README): starts AndroidLauncher under Robolectric with the host
 * stand-ins and the server stand-in, then plays an input script (-Dscript=FILE) or waits
 * -Dtime=MS, printing each screen the game shows and the game's log.
 * Optional: -Dnotification=FILE (the launching intent's "notification" extra),
 * -Dadconfig=FILE (the ad config the server stand-in answers with), -Dcountry=CODE (the device's
 * network country, which the SDK's country check reads), -Dalarm=MS|TITLE|CONTENT (the broadcast
 * a scheduled alarm delivers to the SDK's AlarmReceiver, MS ms after the start).
 */
package com.taltavik.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.scheduledNotifications.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        String adConfig = System.getProperty("adconfig");
        if (adConfig != null) {
            ServerStandIn.adConfig = read(adConfig);
            ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        }
        String country = System.getProperty("country");
        if (country != null) {
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
        String notification = System.getProperty("notification");
        if (notification != null) intent.putExtra("notification", read(notification));
        String script = System.getProperty("script");
        List<String> lines = script != null ? Files.readAllLines(Paths.get(script))
                : Collections.singletonList("wait " + System.getProperty("time", "8000"));
        GameHost host = GameHost.start(intent);
        String alarm = System.getProperty("alarm");
        if (alarm != null) {
            String[] part = alarm.split("\\|", 3);
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(() -> {
                host.activity.sendBroadcast(new Intent(host.activity, AlarmReceiver.class)
                        .putExtra("title", part[1]).putExtra("content", part[2]).putExtra("ID", 1));
                main.post(() -> {
                    StatusBarNotification[] shown = ((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
                    Bundle posted = shown.length > 0 ? shown[shown.length - 1].getNotification().extras : new Bundle();
                    System.out.println("[alarm] toast: " + ShadowToast.getTextOfLatestToast() + "; notification: "
                            + (shown.length > 0 ? posted.getString(Notification.EXTRA_TITLE) + " / " + posted.getString(Notification.EXTRA_TEXT) : "none"));
                });
            }, Long.parseLong(part[0]));
        }
        host.run(lines);
        host.stop();
        ServerStandIn.stop();
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
