package com.taltavik.riextensions.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a worker thread, so startURL posts the url rather than opening it. A missing "url" key
 * is only logged.
 */
final class OpenUrlRunnable implements Runnable
{
    final JSONObject action;

    OpenUrlRunnable(JSONObject jsonObject)
    {
        action = jsonObject;
    }

    @Override
    public final void run()
    {
        try
        {
            String url = action.getString("url");
            PushMessageManager.startURL(url);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
