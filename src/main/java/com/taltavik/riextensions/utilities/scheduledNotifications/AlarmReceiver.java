/*
 * Turns a scheduled broadcast into a status-bar notification built from the intent's title,
 * content and integer ID extras, but only when ExtensionManager.resumed is false. Tapping the
 * notification opens the app's launch activity with the same ID attached, and dismissing it sends
 * that ID to DeleteBroadcastReceiver. A toast is shown in either case.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Logger;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys the sender must put on the broadcast; the ID also becomes the notification ID, so
     * a repeated ID replaces the earlier notification.
     */
    public static String titleExtra = "title";
    public static String contentExtra = "content";
    public static String idExtra = "ID";

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("Received pending intent with context = " + context + " and intent = " + intent);
        // The 999 default here only marks a missing ID in the log; the posting code below falls
        // back to 0 instead.
        Logger.log("ID = " + intent.getIntExtra(idExtra, 999));

        // Masking keeps the low 28 bits of the clock, so the cast is never negative; both pending
        // intents share this code.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);

        Logger.log("ExtensionManager.isAppInForeground = " + ExtensionManager.resumed);
        // Only post a notification while the app is in the background
        if (!ExtensionManager.resumed) {
            android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setContentTitle(intent.getStringExtra(titleExtra));
            builder.setColor(Color.GRAY);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra(contentExtra)));
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentText(intent.getStringExtra(contentExtra));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

            Intent intentToLaunch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The ID is attached only when the package has a launch activity.
            if (intentToLaunch != null) {
                intentToLaunch.putExtra(idExtra, intent.getIntExtra(idExtra, 0));
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), requestCode, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true);

            Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
            deleteIntent.putExtra(idExtra, intent.getIntExtra(idExtra, 0));
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(deletePendingIntent);

            builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(intent.getIntExtra(idExtra, 0), builder.build());
            }
        }

        // The toast is shown even while the app is in the foreground, when no notification is
        // posted.
        Toast.makeText(context, "Notification Received", Toast.LENGTH_LONG).show();
    }
}
