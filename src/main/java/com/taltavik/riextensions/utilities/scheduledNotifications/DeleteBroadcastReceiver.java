/*
 * Logs the id of a dismissed notification and does nothing else.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Receives the broadcast sent when the user swipes away a notification posted by AlarmReceiver.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra logs the getIntExtra default of 0, which reads the same as an id of 0.
        Logger.log("Notification dismissed, ID = " + intent.getIntExtra(AlarmReceiver.idExtra, 0));
    }
}
