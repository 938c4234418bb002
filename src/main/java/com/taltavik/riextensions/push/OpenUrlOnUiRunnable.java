package com.taltavik.riextensions.push;

/**
 * Posted to the main thread, so startURL opens the url directly.
 */
final class OpenUrlOnUiRunnable implements Runnable
{
    final String url;

    OpenUrlOnUiRunnable(String s)
    {
        url = s;
    }

    @Override
    public final void run()
    {
        PushMessageManager.startURL(url);
    }
}
