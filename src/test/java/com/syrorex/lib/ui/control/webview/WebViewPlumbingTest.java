/*
 * Drives the web view wiring of a real WebActivity under Robolectric. setUp builds the activity
 * and reads its main web view, its SwingWebClient, its chrome client and its progress bar. Each
 * test then calls those clients directly and checks the visible result through shadows: started
 * intents, window flags, the children of web_container, and requests queued in DownloadManager.
 * The tests cover link routing, page start and finish, progress, fullscreen custom views, popups
 * and downloads. The fields are only set in setUp, so every test depends on it having run first.
 */
package com.syrorex.lib.ui.control.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.utils.DownloadUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** the clients, popup and download listener that WebActivity's SwingWebViewControl sets on its web view */
@RunWith(RobolectricTestRunner.class)
public class WebViewPlumbingTest {

    private WebActivity activity;
    private WebView webView;
    private SwingWebClient client;
    private WebChromeClient chrome;
    private ProgressBar progressBar;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start, resume and visible, so the web view and
        // its clients are already installed when the fields below are read.
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        webView = activity.getMainWebView();
        // The cast depends on the activity installing a SwingWebClient; any other client class
        // would make every test here fail with ClassCastException.
        client = (SwingWebClient) shadowOf(webView).getWebViewClient();
        chrome = shadowOf(webView).getWebChromeClient();
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
    }

    /**
     * Pops the oldest intent the activity started that has not been read yet, or returns null.
     * Each call consumes one entry, so the loop below reads exactly the intent each URL triggered.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webLinksStayAndOtherLinksOpenOutside() {
        // An ordinary https page returns false, so the web view loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://customer-site.example/page"));
        assertNull(nextStarted());
        // Non-http schemes, and http or https URLs whose fragment holds target=_system or
        // target=_blank, must return true. Each must start an ACTION_VIEW intent that carries the
        // URL unchanged.
        for (String url : new String[] {"tel:0123", "mailto:a@b.example", "https://x.example/a#target=_system", "http://x.example/b#target=_blank"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent opened = nextStarted();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        }
    }

    @Test
    public void controlMadeWithAThemedContextSetsItsClientsOnInit() {
        // The control is built with a themed wrapper instead of the activity, while init gets the
        // activity. The check shows that init still installs the control's own client on the view
        // it is given.
        SwingWebViewControl control = new SwingWebViewControl(new ContextThemeWrapper(activity, R.style.AppTheme));
        SwingWebView view = new SwingWebView(activity);
        control.init(activity, view);
        assertSame(control.getSwingWebClient(), shadowOf(view).getWebViewClient());
    }

    @Test
    public void pageEventsReachActivityAndCookiesComeFromThePage() {
        String url = "https://customer-site.example/cart";
        // The cookie is set before the page events so that getCookieString, read after
        // onPageFinished, finds it for that URL.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // onPageStarted shows the bar, and onPageFinished hides it with GONE, not INVISIBLE.
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertTrue(client.getCookieString().contains("session=abc"));
    }

    @Test
    public void progressShowsBarAndHidesItAtHundred() {
        // A middle value such as 40 is copied into the bar and makes it visible; 100 is the value
        // that hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void customViewCoversScreenInFullscreenAndLeavesOnHide() {
        View video = new View(activity);
        // A one-element array lets the lambda record that the callback ran, since a captured local
        // must be effectively final.
        boolean[] hidden = {false};
        // Showing a custom view wraps it in a FullscreenHolder that is added straight to the decor
        // view. It also sets keep-screen-on, and sets exactly hide-navigation plus
        // immersive-sticky as the system UI flags.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() instanceof SwingWebViewControl.FullscreenHolder);
        View holder = (View) video.getParent();
        assertSame(activity.getWindow().getDecorView(), holder.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());

        // Hiding must undo every step: the holder is detached, the callback given to
        // onShowCustomView runs, keep-screen-on is cleared, and system UI visibility returns to 0.
        chrome.onHideCustomView();
        assertNull(holder.getParent());
        assertTrue(hidden[0]);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    private WebView openPopup() {
        // WebViewTransport is an inner class of WebView, so it is created through the main view;
        // the chrome client must place the new popup into it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // onCreateWindow for a non-dialog window opened by a user gesture must return true. The
        // popup must then be the last child of web_container, which puts it above the main view.
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_container);
        assertSame(popup, container.getChildAt(container.getChildCount() - 1));
        return popup;
    }

    @Test
    public void popupOpensOverMainViewAndClosesByWindowCloseBridgeAndBack() {
        WebView popup = openPopup();
        // The popup reuses the main view's client and chrome client instances.
        assertSame(client, shadowOf(popup).getWebViewClient());
        assertSame(chrome, shadowOf(popup).getWebChromeClient());
        // Three ways of closing a popup are checked in turn. The first is onCloseWindow, which
        // must both detach the popup and destroy it.
        chrome.onCloseWindow(popup);
        assertNull(popup.getParent());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        popup = openPopup();
        ((SwingJavaScriptModule) shadowOf(webView).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE_NAME)).doClosePopup();
        // doClosePopup does its work through the main looper, so the popup is only detached after
        // idle() runs the posted task.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup.getParent());

        popup = openPopup();
        // The main view can go back, yet the first back press must only close the popup without
        // calling goBack. Only the second press, with no popup left, reaches goBack.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertNull(popup.getParent());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    private DownloadManager.Request onlyRequest() {
        // Expects exactly one queued request, so each download test must cause a single enqueue.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        return shadowOf(manager).getRequest(0);
    }

    @Test
    public void downloadIsEnqueuedToDownloadsWithCookieAndUserAgent() {
        String url = "https://customer-site.example/files/report";
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The Content-Disposition header supplies the name report.pdf, which must end the
        // destination path under Download. The page's cookie goes out under a lowercase cookie
        // header, and the agent passed in goes out as User-Agent.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent/1", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        DownloadManager.Request request = onlyRequest();
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("cookie", "session=abc")));
        assertTrue(headers.contains(Pair.create("User-Agent", "TestAgent/1")));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.pdf"));
    }

    @Test
    public void apkDownloadGoesThroughDownloadUtils() {
        // A URL ending in .apk with an empty Content-Disposition takes the DownloadUtils path. The
        // file name comes from the URL, here update.apk, and no User-Agent header is added.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://customer-site.example/app/update.apk", "TestAgent/1", "", "application/octet-stream", 10);
        DownloadManager.Request request = onlyRequest();
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/update.apk"));
        assertFalse(shadowOf(request).getRequestHeaders().stream().anyMatch(header -> header.first.equals("User-Agent")));
        // A completion broadcast with download id 99 must start no activity, and a receiver for
        // completions must still be registered on the application afterwards.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void apkNameLeavingDownloadsIsRefused() {
        // The name ../evil.apk would point outside Download. downloadApkAndRun must enqueue
        // nothing and instead show a toast that quotes the refused name.
        new DownloadUtils(activity).downloadApkAndRun("https://customer-site.example/app/x.apk", "../evil.apk");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals("Invalid file name: ../evil.apk", ShadowToast.getTextOfLatestToast());
    }
}
