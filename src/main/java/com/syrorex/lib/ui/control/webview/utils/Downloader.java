/*
 * Handles downloads started from the WebView. APK files go to DownloadUtils.downloadApkAndRun.
 * Every other file is queued with the system DownloadManager into the public Downloads folder,
 * sending the page's cookies and the WebView's user agent along with it, and a toast names the
 * file.
 */
package com.syrorex.lib.ui.control.webview.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.syrorex.webapp.system.utils.DownloadUtils;

import java.util.Locale;

public class Downloader implements DownloadListener {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Activity mActivity;
    private WebView mWebView;

    public Downloader(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The name guessed with the MIME type is the default. The guess made without it replaces
        // it only when that one ends in .apk.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // guessFileName swaps the extension for the mimetype's one (an .apk sent as
        // application/octet-stream comes back as .bin), so also look at the name without it
        String plainName = URLUtil.guessFileName(url, contentDisposition, null);
        // Example: for app.apk sent as application/octet-stream, the first guess is app.bin and
        // the plain guess is app.apk, so fileName becomes app.apk.
        if (plainName.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            fileName = plainName;
        }
        // A file counts as an APK by its name or by the package-archive MIME type, the latter
        // compared ignoring case.
        if (fileName.toLowerCase(Locale.ROOT).endsWith(".apk") || APK_MIME_TYPE.equalsIgnoreCase(mimetype)) {
            new DownloadUtils(this.mActivity).downloadApkAndRun(url, fileName);
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The WebView's cookies for this URL are copied onto the request, because
            // DownloadManager fetches the file itself and does not send them on its own.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("cookie", cookie);
            }
            request.addRequestHeader("User-Agent", userAgent);
            request.setMimeType(mimetype);
            request.setTitle(fileName);
            // The system notification is shown while the download runs and stays after it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager downloadManager = (DownloadManager) this.mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(this.mActivity, "Downloading " + fileName, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            // DownloadManager.Request throws this exception for URLs that are not http or https;
            // such a link is only logged and nothing is queued.
            Log.e("Downloader", "Download link is broken: " + url, e);
        }
    }
}
