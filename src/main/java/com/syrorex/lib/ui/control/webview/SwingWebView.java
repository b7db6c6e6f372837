/*
 * A WebView that reports every scroll change to one optional listener, and calls the listener's
 * onScrollIdle once scrolling has paused for 300 ms. Each scroll change removes the pending idle
 * callback and posts it again, so the idle call comes only after the last change in a run.
 */
package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SwingWebView extends WebView {
    /**
     * The pause after the last scroll change before onScrollIdle fires.
     */
    private static final long SCROLL_IDLE_DELAY_MS = 300;

    private OnScrollChangedListener onScrollChangedListener;
    private final Runnable scrollIdleRunnable = new Runnable() {
        @Override
        public void run() {
            if (SwingWebView.this.onScrollChangedListener != null) {
                SwingWebView.this.onScrollChangedListener.onScrollIdle();
            }
        }
    };

    public SwingWebView(Context context) {
        super(context);
    }

    public SwingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.onScrollChangedListener != null) {
            this.onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
            // For example, scroll changes at 0, 100 and 250 ms give one idle call at 550 ms. With
            // no listener set, nothing is posted.
            removeCallbacks(this.scrollIdleRunnable);
            postDelayed(this.scrollIdleRunnable, SCROLL_IDLE_DELAY_MS);
        }
    }
}
