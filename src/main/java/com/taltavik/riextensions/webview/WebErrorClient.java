/*
 * A WebViewClient that only logs when a page load fails, through the onReceivedError overload that
 * takes an error code and the failing URL. It also holds a no-op runnable passed in by its
 * creator.
 */
package com.taltavik.riextensions.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Logger;

final class WebErrorClient extends WebViewClient
{
    final NoOpRunnable noOpRunnable;

    WebErrorClient(NoOpRunnable runnable)
    {
        noOpRunnable = runnable;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Logger.log("OMGGGGGGGGGGGGGGGG error occured");
    }
}
