/*
 * Provides a runnable whose run does nothing; it also has a constant false flag.
 */
package com.taltavik.riextensions.webview;

public final class NoOpRunnable implements Runnable
{
    final boolean flag = false;

    @Override
    public final void run()
    {

    }
}
