/*
 * Main screen that hosts the app's web content in a SwingWebView managed by SwingWebViewControl,
 * with a JavaScript bridge, a side menu and a bottom toolbar built from the init data in
 * SwingSingleton. It registers itself in SwingSingleton so other code can reach it, and onDestroy
 * clears that only if it is still the registered one. URLs arrive through the "url" extra, a local
 * "handle_intent" broadcast or HandleIntent. Push data arrives through the "push_data" extra or
 * through setPushData, which holds it until onResume. A page's window.open creates one popup web
 * view over the main one, and a back press closes the popup before going back in history.
 */
package com.syrorex.webapp.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorex.lib.ui.control.webview.OnScrollChangedListener;
import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.lib.ui.control.webview.SwingWebViewChangeInterface;
import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.adapter.AppMenuAdapter;
import com.syrorex.webapp.adapter.BottomToolbarAdapter;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;
import com.syrorex.webapp.datamember.MenuLinkData;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseMainActivity implements Myinterface, SwingWebViewChangeInterface {

    /** name of the bridge object that pages call: window.swingAppInterface */
    public static final String JAVASCRIPT_INTERFACE_NAME = "swingAppInterface";

    /** set by Settings2 when push is switched on: the device token is posted again on resume */
    public static boolean ChangeListener = false;

    private SwingWebViewControl webViewControl;
    private SwingWebView webView;
    /**
     * Non-null only while a popup is open. At most one exists, because createPopupWindow closes
     * any earlier one first.
     */
    private WebView popupWebView;
    private ViewGroup webContainer;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView menuRecyclerView;
    private RecyclerView bottomRecyclerView;
    /**
     * Held by setPushData until the next onResume, then cleared before handling so each push runs
     * once.
     */
    private JSONObject pendingPushData;

    /**
     * Reads the URL from the "name" extra of local "handle_intent" broadcasts. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver handleIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HandleIntent(intent.getStringExtra("name"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Registers this screen in the singleton at once; onResume registers it again each time it
        // comes back to the front.
        SwingSingleton.getInstance().setWebActivity(this);

        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webContainer = (ViewGroup) findViewById(R.id.web_container);
        menuRecyclerView = (RecyclerView) findViewById(R.id.menu_recyclerview);
        bottomRecyclerView = (RecyclerView) findViewById(R.id.bottom_recyc);

        webViewControl = (SwingWebViewControl) findViewById(R.id.webview_control);
        webView = (SwingWebView) findViewById(R.id.main_webview);
        setUpWebView(webView);
        webViewControl.init(this, webView);
        // Pages reach the SwingJavaScriptModule as window.swingAppInterface.
        webViewControl.addJavascriptInterface(new SwingJavaScriptModule(this, webView), JAVASCRIPT_INTERFACE_NAME);
        webView.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop) {
                // Auto-hide applies only when the toolbar is not hidden for good and auto-hide is
                // switched on. Scrolling down (top grows) hides the toolbar, scrolling up shows
                // it, and no change in top leaves it as it is.
                if (SwingVariable.IS_HIDE_TOOLBAR || !SwingVariable.IS_AUTOHIDE_TOOLBAR) {
                    return;
                }
                if (top > oldTop) {
                    toolbar.setVisibility(View.GONE);
                } else if (top < oldTop) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollIdle() {
            }
        });

        buildMenus();
        updateAppForUi();
        LocalBroadcastManager.getInstance(this).registerReceiver(handleIntentReceiver, new IntentFilter("handle_intent"));

        // The first page starts loading before any push data from the launching intent is handled.
        webView.loadUrl(getFirstUrl());
        handlePushData(getIntent().getStringExtra("push_data"));
    }

    private void setUpWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Multiple windows together with automatic window opening make window.open reach
        // onCreateWindow and then createPopupWindow.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The app's own marker is appended to the stock user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + SwingVariable.getUserAgent());
    }

    /**
     * Picks the first page in this order: a non-empty "url" extra, then the stored firstRunUrl on
     * a first run, then the stored homeUrl, then WEBVIEW_LOAD_SRC. For example, with no extra, a
     * first run and no firstRunUrl stored, the result is homeUrl, or WEBVIEW_LOAD_SRC if that is
     * also unset.
     */
    private String getFirstUrl() {
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String firstRunUrl = pref.getString("firstRunUrl", null);
        if (SwingVariable.IS_FIRST_RUN && firstRunUrl != null) {
            return firstRunUrl;
        }
        return pref.getString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC);
    }

    private void buildMenus() {
        JSONObject initData = SwingSingleton.getInstance().getInitData();
        // Without init data neither list gets an adapter, and the bottom bar keeps the visibility
        // set in the layout.
        if (initData == null) {
            return;
        }
        AppMenuAdapter menuAdapter = new AppMenuAdapter(this, new ArrayList<MenuLinkData>());
        menuAdapter.setDataByString(initData.optJSONObject("main_menu"));
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.setAdapter(menuAdapter);

        List<DataMembers_Toolbar> toolbarItems = new ArrayList<>();
        JSONObject bottomMenu = initData.optJSONObject("bottom_menu");
        JSONArray childList = bottomMenu == null ? null : bottomMenu.optJSONArray("childList");
        // A missing bottom_menu or childList leaves the list empty, which hides the bottom bar
        // further down.
        for (int i = 0; childList != null && i < childList.length(); i++) {
            JSONObject item = childList.optJSONObject(i);
            DataMembers_Toolbar toolbarItem = new DataMembers_Toolbar();
            toolbarItem.value = item.optString("linkUrl", null);
            try {
                // linkMeta holds JSON as text inside a string. If it is missing it defaults to
                // "{}", giving no icon, and if it cannot be parsed the icon is null but the item
                // is still added.
                JSONObject linkMeta = new JSONObject(item.optString("linkMeta", "{}"));
                toolbarItem.imgurl = linkMeta.has("icon-url") ? linkMeta.getString("icon-url") : null;
            } catch (JSONException e) {
                toolbarItem.imgurl = null;
            }
            toolbarItems.add(toolbarItem);
        }
        bottomRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomRecyclerView.setAdapter(new BottomToolbarAdapter(this, toolbarItems));
        bottomRecyclerView.setVisibility(toolbarItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The JSON text is turned into a string map for runPushNotification; if the text cannot be
     * parsed, the error is only printed.
     */
    private void handlePushData(String pushData) {
        if (pushData == null || pushData.isEmpty()) {
            return;
        }
        try {
            SwingCommonClient.runPushNotification(SwingUtils.convertOnsToModel(new JSONObject(pushData)), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** a push opened while this screen runs; handled when it comes back to the front */
    public void setPushData(JSONObject pushData) {
        pendingPushData = pushData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SwingSingleton.getInstance().setWebActivity(this);
        if (pendingPushData != null) {
            // The field is copied and cleared before handling, so this push runs only once, and a
            // push set during handling waits for the next resume.
            JSONObject pushData = pendingPushData;
            pendingPushData = null;
            handlePushData(pushData.toString());
        }
        if (ChangeListener) {
            // The flag is reset first, so the device token is posted once for each switch-on.
            ChangeListener = false;
            SwingCommonClient.updateDeviceTokenOperation(SwingSingleton.getInstance().getDeviceToken(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver call in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handleIntentReceiver);
        // The singleton is cleared only if it still points here, so a newer WebActivity registered
        // in the meantime keeps its place.
        if (SwingSingleton.getInstance().getWebActivity() == this) {
            SwingSingleton.getInstance().setWebActivity(null);
        }
        super.onDestroy();
    }

    public WebView getMainWebView() {
        return webView;
    }

    @Override
    public void HandleIntent(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // The work is posted to the UI thread, so this can be called from the broadcast receiver
        // or from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opening any link closes the side menu first.
                menuRecyclerView.setVisibility(View.GONE);
                // URLs carrying a marker go to the system whatever their scheme. Every other URL,
                // of any scheme, loads in the main web view.
                if (url.contains("#target=_system") || url.contains("#target=_blank")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /** shows or hides the toolbar after SwingVariable.IS_HIDE_TOOLBAR */
    public void updateAppForUi() {
        toolbar.setVisibility(SwingVariable.IS_HIDE_TOOLBAR ? View.GONE : View.VISIBLE);
    }

    public void goHome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // homeUrl is read on each call, so a value stored after start-up is used.
                webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC));
            }
        });
    }

    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goBackInApp();
            }
        });
    }

    /** closes an open popup, else goes back in history; false when there is nothing to go back to */
    private boolean goBackInApp() {
        if (popupWebView != null) {
            closeSubWebView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            return false;
        }
        return true;
    }

    public void goForward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }

    public void goToSetting() {
        startActivity(new Intent(this, Settings2.class));
    }

    public void goToNotificationList() {
        startActivity(new Intent(this, NotificationList.class));
    }

    public void goToBookmarkList() {
        startActivity(new Intent(this, Bookmarks.class));
    }

    /** adds the current page to the lists that Bookmarks reads */
    public void doBookmark() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is saved while no page has a URL.
                String url = webView.getUrl();
                if (url == null) {
                    return;
                }
                // A missing title or host is stored as "", so the three lists keep the same length
                // and entries at the same index belong together.
                String title = webView.getTitle() == null ? "" : webView.getTitle();
                String host = Uri.parse(url).getHost() == null ? "" : Uri.parse(url).getHost();
                // The three parallel JSON lists are stored under "links", "title" and "webhost".
                // The same page can be added more than once.
                SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
                Gson gson = new Gson();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("links", gson.toJson(appendToList(gson, sharedPreferences.getString("links", null), url)));
                editor.putString("title", gson.toJson(appendToList(gson, sharedPreferences.getString("title", null), title)));
                editor.putString("webhost", gson.toJson(appendToList(gson, sharedPreferences.getString("webhost", null), host)));
                editor.apply();
            }
        });
    }

    /**
     * Parses the stored JSON list, starts a new one when none is stored or it parses to null, then
     * appends the value.
     */
    private ArrayList<String> appendToList(Gson gson, String json, String value) {
        ArrayList<String> list = json == null ? null : gson.<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        return list;
    }

    public void showMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggles the side menu: visible becomes gone and anything else becomes visible.
                menuRecyclerView.setVisibility(menuRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void doShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShareWithUrl(webView.getUrl());
            }
        });
    }

    public void doShareWithUrl(String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour, which normally closes the screen, runs only when there is
        // neither a popup nor web history.
        if (!goBackInApp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void closeSubWebView() {
        if (popupWebView != null) {
            // The popup leaves the container before it is destroyed. The field is then cleared, so
            // goBackInApp and createPopupWindow see that no popup remains.
            webContainer.removeView(popupWebView);
            popupWebView.destroy();
            popupWebView = null;
        }
    }

    /** window.open from the page: a popup web view over the main one */
    @Override
    public void createPopupWindow(WebView view, boolean dialog, Message resultMsg) {
        // Any open popup is replaced rather than stacked.
        closeSubWebView();
        SwingWebView popup = new SwingWebView(this);
        setUpWebView(popup);
        // The popup shares the main control's clients, so it gets the same link handling, progress
        // reports and window requests as the main view.
        popup.setWebViewClient(webViewControl.getSwingWebClient());
        popup.setWebChromeClient(webViewControl.getSwingWebChromeClient());
        webContainer.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWebView = popup;
        // resultMsg carries the transport from onCreateWindow. Handing over the popup and sending
        // the message lets the new window's content load into it.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popup);
        resultMsg.sendToTarget();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // Progress below 100 shows the bar, and 100 hides it.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void webViewChange(View view, String url, String eventName) {
        // These two event names come from SwingWebClient; any other name is ignored.
        if ("onPageStarted".equals(eventName)) {
            progressBar.setVisibility(View.VISIBLE);
        } else if ("onPageFinished".equals(eventName)) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
