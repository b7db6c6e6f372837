/*
 * Creates top-level or sub web views, each either as a popup or not.
 */
package com.syrorex.lib.ui.control.webview;

import android.webkit.WebView;

public interface WebViewFactory {
    WebView createSubWebView(boolean isPopup);

    WebView createWebView(boolean isPopup);
}
