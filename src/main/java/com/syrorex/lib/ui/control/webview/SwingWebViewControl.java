/*
 * Layout that hosts a SwingWebView, wires it to a chrome client, a page client and a download
 * listener, and passes their events up to the hosting activity. init must run before anything that
 * touches the web view or the activity, because it sets both along with the clients.
 * SwingWebViewChangeInterface calls from the clients, and progress from the chrome event handler,
 * reach the activity only when it implements that interface; otherwise they are dropped.
 * Fullscreen changes reported by the chrome client switch the activity window's keep-screen-on
 * flag and its system UI visibility.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.syrorex.lib.ui.control.webview.handler.WebViewChromeEventInterface;
import com.syrorex.lib.ui.control.webview.utils.Downloader;

import java.util.HashMap;

public class SwingWebViewControl extends LinearLayout implements SwingWebViewChangeInterface, View.OnClickListener {
    /**
     * One shared instance that fills the parent in both directions; because it is static, any
     * change to it affects every user.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private Uri cameraImageUri;
    /**
     * Exposed through its accessor pair; init points it at the main chrome client, and after that
     * only the setter changes it.
     */
    private SwingWebChromeClient currentWebChromeClientForResult;
    private String homeUrl;
    private Activity mActivity;
    private Context mContext;
    private SwingWebView mMainWebView;
    /**
     * Starts as null and is set to the same view as mMainWebView in init; nothing in this class
     * points it anywhere else.
     */
    private SwingWebView mCurrentWebView = null;
    private FullscreenHolder mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Modules registered through addJavascriptInterface, keyed by bind name, so registering a
     * repeated name replaces the earlier module in the map.
     */
    private HashMap<String, Object> javascriptInterfaceModules = new HashMap<>();
    private boolean isShowImageDetail = false;
    private SwingWebChromeClient swingWebChromeClient;
    private SwingWebClient swingWebClient;
    private Uri videoCaptureImageUri;

    public SwingWebChromeClient getCurrentWebChromeClientForResult() {
        return this.currentWebChromeClientForResult;
    }

    public void setCurrentWebChromeClientForResult(SwingWebChromeClient currentWebChromeClientForResult) {
        this.currentWebChromeClientForResult = currentWebChromeClientForResult;
    }

    public Uri getCameraImageUri() {
        return this.cameraImageUri;
    }

    public void setCameraImageUri(Uri cameraImageUri) {
        this.cameraImageUri = cameraImageUri;
    }

    public Uri getVideoCaptureImageUri() {
        return this.videoCaptureImageUri;
    }

    public void setVideoCaptureImageUri(Uri videoCaptureImageUri) {
        this.videoCaptureImageUri = videoCaptureImageUri;
    }

    public SwingWebChromeClient getSwingWebChromeClient() {
        return this.swingWebChromeClient;
    }

    public SwingWebClient getSwingWebClient() {
        return this.swingWebClient;
    }

    public void setSwingWebClient(SwingWebClient swingWebClient) {
        this.swingWebClient = swingWebClient;
    }

    public SwingWebView getMainWebView() {
        return this.mMainWebView;
    }

    public SwingWebView getCurrentWebView() {
        return this.mCurrentWebView;
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public String getHomeUrl() {
        return this.homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Each constructor keeps only the context; the activity and the web views stay unset until
     * init.
     */
    public SwingWebViewControl(Context context) {
        super(context);
        this.mContext = context;
    }

    public SwingWebViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SwingWebViewControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Builds and attaches fresh clients each time it is called, so a second call replaces them
     * with clients bound to the new activity and view.
     */
    public void init(Activity activity, SwingWebView webView) {
        this.mActivity = activity;
        this.mMainWebView = webView;
        this.mCurrentWebView = webView;
        // Downloads started by pages in the main web view go to Downloader, which receives both
        // the activity and the view.
        this.mMainWebView.setDownloadListener(new Downloader(activity, webView));
        // Chrome event handler that ignores titles and sends progress to the activity when it
        // implements SwingWebViewChangeInterface.
        this.swingWebChromeClient = new SwingWebChromeClient(this, new WebViewChromeEventInterface() {
            protected FrameLayout mContentView;
            public WebChromeClient.CustomViewCallback mCustomViewCallback;

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (SwingWebViewControl.this.mActivity != null && (SwingWebViewControl.this.mActivity instanceof SwingWebViewChangeInterface)) {
                    ((SwingWebViewChangeInterface) SwingWebViewControl.this.mActivity).onProgressChanged(view, newProgress);
                }
            }
        });
        this.swingWebChromeClient.setOnToggledFullscreen(new SwingWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Each branch changes only the FLAG_KEEP_SCREEN_ON bit: OR sets it and AND with
                // its complement clears it, so other window flags stay as they were; for example,
                // flags 0x01 become 0x81 on entry and 0x01 again on exit.
                if (fullscreen) {
                    // keep the screen on and hide the navigation bar while fullscreen
                    WindowManager.LayoutParams attrs = SwingWebViewControl.this.mActivity.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    SwingWebViewControl.this.mActivity.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        SwingWebViewControl.this.mActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                } else {
                    WindowManager.LayoutParams attrs2 = SwingWebViewControl.this.mActivity.getWindow().getAttributes();
                    attrs2.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    SwingWebViewControl.this.mActivity.getWindow().setAttributes(attrs2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Zero clears all system UI flags, undoing the navigation hiding applied
                        // when fullscreen began.
                        SwingWebViewControl.this.mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            }
        });
        // The chrome client is installed on the main view and also recorded as the current chrome
        // client for result.
        this.mMainWebView.setWebChromeClient(this.swingWebChromeClient);
        setCurrentWebChromeClientForResult(this.swingWebChromeClient);
        // The page client is given this control as its change interface, so its calls to
        // webViewChange, createPopupWindow and closeSubWebView pass through here to the activity.
        this.swingWebClient = new SwingWebClient(activity);
        this.swingWebClient.setWebViewChangeInterface(this);
        this.mMainWebView.setWebViewClient(this.swingWebClient);
    }

    /**
     * Returns true when context or permissions is null and when the list is empty; otherwise it
     * stops at the first permission not granted and returns false.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Like the other pass-through methods here, this does nothing unless the activity implements
     * SwingWebViewChangeInterface.
     */
    @Override
    public void closeSubWebView() {
        Activity activity = this.mActivity;
        if (activity != null && (activity instanceof SwingWebViewChangeInterface)) {
            ((SwingWebViewChangeInterface) activity).closeSubWebView();
        }
    }

    @Override
    public void createPopupWindow(WebView webview, boolean isCreateSubWebview, Message resultMsg) {
        Activity activity = this.mActivity;
        if (activity != null && (activity instanceof SwingWebViewChangeInterface)) {
            ((SwingWebViewChangeInterface) activity).createPopupWindow(webview, isCreateSubWebview, resultMsg);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Activity activity = this.mActivity;
        if (activity != null && (activity instanceof SwingWebViewChangeInterface)) {
            ((SwingWebViewChangeInterface) activity).onProgressChanged(view, newProgress);
        }
    }

    /**
     * Black frame for fullscreen content; its onTouchEvent returns true, so it consumes every
     * touch that reaches it and none passes to views behind it.
     */
    protected static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Queues a download with the system DownloadManager and returns its id, or 0 when building the
     * request throws IllegalArgumentException. The file goes to the named public external
     * directory under fileName, and a notification stays visible while it runs and after it
     * completes.
     */
    private long downloadFile(Uri uri, String fileStorageDestinationUri, String fileName) {
        long downloadId = 0;
        // Takes the service from the main web view's context, so this needs init to have run
        // first.
        DownloadManager downloadManager = (DownloadManager) this.mMainWebView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            // When the web client holds a cookie string, the request sends it, so the download
            // carries the same cookies.
            if (this.swingWebClient.getCookieString() != null) {
                request.addRequestHeader("cookie", this.swingWebClient.getCookieString());
            }
            request.setTitle(fileName);
            request.setDescription("Your file is downloading");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(fileStorageDestinationUri, fileName);
            request.allowScanningByMediaScanner();
            downloadId = downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            Log.e("debug", "Line no: 455,Method: downloadFile: Download link is broken");
        }
        return downloadId;
    }

    /**
     * Registers the module only on the main web view, so sub web views do not get it, and init
     * must have run first.
     */
    public void addJavascriptInterface(Object javascriptModuleInstance, String bindModuleName) {
        this.javascriptInterfaceModules.put(bindModuleName, javascriptModuleInstance);
        this.mMainWebView.addJavascriptInterface(javascriptModuleInstance, bindModuleName);
    }

    @Override
    public void webViewChange(View view, String url, String eventName) {
        Activity activity = this.mActivity;
        if (activity != null && (activity instanceof SwingWebViewChangeInterface)) {
            ((SwingWebViewChangeInterface) activity).webViewChange(view, url, eventName);
        }
    }
}
