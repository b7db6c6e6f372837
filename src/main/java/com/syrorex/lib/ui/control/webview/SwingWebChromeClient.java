/*
 * Forwards page progress and title changes from a WebView to an optional event handler. It also
 * shows a page's full-screen custom view, such as video, by wrapping it in a holder laid over the
 * activity's window decor. onShowCustomView and onHideCustomView share the customView,
 * fullscreenContainer and customViewCallback fields: a second show while one is up is refused, and
 * a hide with none up does nothing. Requests from the page to open or close a window are passed on
 * to the SwingWebViewControl, which creates or removes the popup.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syrorex.lib.ui.control.webview.handler.WebViewChromeEventInterface;

public class SwingWebChromeClient extends WebChromeClient {
    private SwingWebViewControl control;
    private WebViewChromeEventInterface events;
    /**
     * Optional; it is told true after a custom view is shown and false after it is hidden.
     */
    private ToggledFullscreenCallback toggledFullscreenCallback;
    /**
     * Non-null exactly while a custom view is on screen, so it serves as the flag that full screen
     * is active.
     */
    private View customView;
    private SwingWebViewControl.FullscreenHolder fullscreenContainer;
    private CustomViewCallback customViewCallback;

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public SwingWebChromeClient(SwingWebViewControl control, WebViewChromeEventInterface events) {
        this.control = control;
        this.events = events;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.events != null) {
            this.events.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (this.events != null) {
            this.events.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time: the new one is refused by telling its own
        // callback it is hidden, and the current one stays.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Activity activity = this.control.getActivity();
        // Adding the holder to the decor view puts it above all of the activity's content, so the
        // custom view covers the whole window.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        this.fullscreenContainer = new SwingWebViewControl.FullscreenHolder(activity);
        this.fullscreenContainer.addView(view, SwingWebViewControl.COVER_SCREEN_PARAMS);
        decor.addView(this.fullscreenContainer, SwingWebViewControl.COVER_SCREEN_PARAMS);
        // These are set only after the views are attached, and onHideCustomView uses them to undo
        // exactly this layout.
        this.customView = view;
        this.customViewCallback = callback;
        if (this.toggledFullscreenCallback != null) {
            this.toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.customView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout) this.control.getActivity().getWindow().getDecorView();
        // The holder leaves the decor and the custom view leaves the holder before the callback
        // runs. The fields are cleared afterwards, so a later onShowCustomView is accepted again.
        decor.removeView(this.fullscreenContainer);
        this.fullscreenContainer.removeView(this.customView);
        if (this.customViewCallback != null) {
            this.customViewCallback.onCustomViewHidden();
        }
        this.fullscreenContainer = null;
        this.customView = null;
        this.customViewCallback = null;
        if (this.toggledFullscreenCallback != null) {
            this.toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        this.control.createPopupWindow(view, isDialog, resultMsg);
        // Returning true tells the WebView that a new window is being supplied. createPopupWindow
        // must fill in and send resultMsg for that window to load.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        this.control.closeSubWebView();
    }
}
