/*
 * Records the URL of the page being loaded and reports page start and finish to an optional
 * listener. It also decides which navigations stay inside the WebView: plain http and https links
 * load in place. Links in any other scheme, or ones that carry a #target=_system or #target=_blank
 * marker, are handed to the system with an ACTION_VIEW intent. getCookieString reads the cookies
 * for the last URL seen in onPageStarted or onPageFinished.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class SwingWebClient extends WebViewClient {
    /**
     * These markers are matched anywhere in the URL, with case kept as written, and they push even
     * a web link out of the WebView.
     */
    private static final String TARGET_SYSTEM = "#target=_system";
    private static final String TARGET_BLANK = "#target=_blank";

    private Activity mActivity;
    private SwingWebViewChangeInterface webViewChangeInterface;
    /**
     * Null until the first page starts, so getCookieString returns null before then.
     */
    private String currentUrl;

    public SwingWebClient(Activity activity) {
        this.mActivity = activity;
    }

    public void setWebViewChangeInterface(SwingWebViewChangeInterface webViewChangeInterface) {
        this.webViewChangeInterface = webViewChangeInterface;
    }

    public String getCookieString() {
        if (this.currentUrl == null) {
            return null;
        }
        return CookieManager.getInstance().getCookie(this.currentUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.currentUrl = url;
        if (this.webViewChangeInterface != null) {
            this.webViewChangeInterface.webViewChange(view, url, "onPageStarted");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.currentUrl = url;
        if (this.webViewChangeInterface != null) {
            this.webViewChangeInterface.webViewChange(view, url, "onPageFinished");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads route to handleUrl, so newer platforms (request form) and older ones
        // (string form) follow the same rules.
        return handleUrl(request.getUrl().toString());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    /**
     * Returns true when the URL is taken away from the WebView. For example, a plain https link
     * returns false and loads in place, the same link ending in #target=_blank returns true and
     * opens in the system, and a tel: link returns true. A null or empty URL returns false.
     */
    private boolean handleUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        boolean isWebLink = lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
        boolean hasTarget = url.contains(TARGET_SYSTEM) || url.contains(TARGET_BLANK);
        if (isWebLink && !hasTarget) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // True is still returned after this, so a URL that no app can open is not loaded in
            // the WebView either.
            Log.e("SwingWebClient", "No activity to open " + url, e);
        }
        return true;
    }
}
