/*
 * Runs for an "exit" action. When no exit listener is registered it finishes the app's activity;
 * otherwise it only logs.
 */
package com.taltavik.riextensions.push;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;

final class ExitRunnable implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            PushMessageManager.log("inside exit");
            if (PushMessageManager.exitListener != null)
            {
                PushMessageManager.log("ExitListener NOT NULL");
            }
            else
            {
                // Finishing requires ExtensionManager.context to be an Activity; any other context
                // makes the cast throw, and the catch logs it.
                PushMessageManager.log("ExitListener NULL");
                ((Activity) ExtensionManager.context).finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
