/*
 * Minimal contract for a control that can load a URL.
 */
package com.syrorex.lib.ui.control.webview;

public interface SwingWebViewBaseControl {
    void loadUrl(String url);
}
