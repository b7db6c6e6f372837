/*
 * Callbacks for web view events: closing or opening sub web views, load progress, and named view
 * changes reported with their URL.
 */
package com.syrorex.lib.ui.control.webview;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;

public interface SwingWebViewChangeInterface {
    void closeSubWebView();

    void createPopupWindow(WebView webView, boolean dialog, Message resultMsg);

    void onProgressChanged(WebView webView, int newProgress);

    void webViewChange(View view, String url, String eventName);
}
