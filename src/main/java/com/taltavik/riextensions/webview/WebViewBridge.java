/*
 * Connects a WebView to page script and to dialog button clicks. It holds the WebView, a flag for
 * whether content shows inside it, a consent flag that starts false and a Displayable listener.
 */
package com.taltavik.riextensions.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ui.dialog.ButtonListener;
import com.taltavik.riextensions.ui.dialog.Displayable;

public final class WebViewBridge implements ButtonListener
{
    boolean inWebView;
    WebView webView;

    boolean consentGiven;

    Displayable webListener;

    public WebViewBridge(WebView webView,boolean inWebView)
    {
        this.webView = webView;
        this.inWebView = inWebView;
        this.consentGiven = false;
    }

    @JavascriptInterface
    public final void getConsentFromWebView(final boolean consent)
    {

    }

    @JavascriptInterface
    public final void openInBrowser(final String link){

    }

    @Override
    public final void onButtonClicked(int buttonIndex)
    {

    }

    @JavascriptInterface
    public final void openInWebView(final String link, final boolean playOffers) {

    }
}
