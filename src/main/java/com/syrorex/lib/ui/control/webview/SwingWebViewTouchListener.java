/*
 * Touch listener that passes each touch event to an abstract handler taking integer coordinates
 * and returns that handler's result as whether the event was consumed. Subclasses also supply
 * double-click and long-click handlers keyed by a string id.
 */
package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

public abstract class SwingWebViewTouchListener implements View.OnTouchListener {
    protected GestureDetector mGestureDetector;
    protected GestureDetector.OnGestureListener mGestureListener;
    protected ScaleGestureDetector mScaleDetector;
    protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
    private WebView webView;

    public abstract void onDoubleClick(String clickWebviewId);

    public abstract void onLongClick(String clickWebviewId);

    public abstract boolean onTouch(int x, int y, MotionEvent motionEvent);

    public SwingWebViewTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The casts truncate toward zero, so a touch at x 12.7 reaches the handler as 12.
        return onTouch((int) event.getX(), (int) event.getY(), event);
    }
}
