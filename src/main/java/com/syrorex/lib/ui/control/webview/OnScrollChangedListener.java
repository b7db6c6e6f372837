/*
 * Callbacks for scroll position changes and for scrolling coming to rest.
 */
package com.syrorex.lib.ui.control.webview;

import android.view.View;

public interface OnScrollChangedListener {
    void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop);

    void onScrollIdle();
}
