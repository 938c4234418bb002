/*
 * Runs a server notification's actions in preparation mode on a worker thread. If the app is
 * resumed, it then displays the stored notification.
 */
package com.taltavik.riextensions.push;

import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class ActionsRunnable implements Runnable
{
    final JSONObject notification;

    ActionsRunnable(JSONObject jsonObject)
    {
        notification = jsonObject;
    }

    @Override
    public final void run()
    {
        try
        {
            final JSONArray actions = notification.getJSONArray("actions");

            PushMessageManager.doActions(actions, true);

            if(ExtensionManager.resumed)
            {
                // null makes filterNotification fall back to the item stored under "notification".
                PushMessageManager.processNotifications(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
