/*
 * Holds a web view bridge and, when run, reports launch completion to ExtensionManager with the
 * shared context.
 */
package com.taltavik.riextensions.webview;

import com.taltavik.riextensions.ExtensionManager;

final class ShowWebRunnable implements Runnable
{
    final WebViewBridge bridge;

    ShowWebRunnable(WebViewBridge webViewBridge)
    {
        bridge = webViewBridge;
    }

    @Override
    public final void run()
    {
        ExtensionManager.onLaunchComplete(ExtensionManager.context);
    }
}
