/*
 * Callbacks a web view's chrome client can forward for page title and load-progress changes.
 */
package com.syrorex.lib.ui.control.webview.handler;

import android.webkit.WebView;

public interface WebViewChromeEventInterface {
    public void onReceivedTitle(WebView view, String title);
    public void onProgressChanged(WebView view, int newProgress);
}
