/*
 * Exposes native features to JavaScript running in a WebView, so page scripts can drive
 * navigation, sharing, the toolbar, push settings, the clipboard, external browsers, login, HTTP
 * requests, in-app purchases and ads. Bridge methods are invoked off the UI thread, so UI work is
 * posted to the WebView or run on the activity's UI thread. Query methods reply asynchronously by
 * evaluating swingWebViewPlugin.callBackInterfaceByApp(name, payload) in the same WebView, so the
 * page must define that function before calling them. Most actions are delegated to the hosting
 * WebActivity or BaseMainActivity behind instanceof checks on the given context, and shared
 * settings live in static SwingVariable fields.
 */
package com.syrorex.webapp.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.BaseMainActivity;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwingJavaScriptModule {
    private static final String TAG = "SwingJavaScriptModule";
    /**
     * Context the bridge acts on; many methods cast it to WebActivity or BaseMainActivity and
     * silently do nothing when it is neither.
     */
    private Context webViewContext;
    private WebView webView;

    private SwingLoginPluginModule loginPluginModule;
    /**
     * Stays null when the helper class cannot be found or constructed; buy, subscribe and
     * restorePurchases then do nothing and send no reply.
     */
    private InAppModuleInterface inAppModuleInterface;

    public SwingJavaScriptModule(Context webViewContext, WebView webView) {
        this.webView = webView;
        this.webViewContext = webViewContext;
        loginPluginModule = new SwingLoginPluginModule();

        // The in-app purchase helper is optional and loaded only if it is bundled
        try {
            Class c = Class.forName("com.syrorex.webapp.javascript.InAppModuleHelper");
            Constructor constructor = c.getConstructor(Context.class, WebView.class);
            // Any failure, including an exception thrown inside the helper's constructor, is
            // swallowed so the rest of the bridge still works without purchases.
            Object object = constructor.newInstance(webViewContext, webView);
            inAppModuleInterface = (InAppModuleInterface) object;
        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void doClosePopup() {
        // The activity comes from SwingSingleton only to reach the UI thread; the try covers
        // posting the runnable, while the close itself runs later on that thread.
        try {
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity) webViewContext).closeSubWebView();
                }
            });
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    @JavascriptInterface
    public void doExitApp() {
        try {
            // Finishes this activity and the ones below it in the same task before the process
            // exits, so no back stack is left to restore.
            ActivityCompat.finishAffinity(((WebActivity) webViewContext));
            System.runFinalizersOnExit(true);
            System.exit(0);
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void updateAppForToolbar(String isToolbar, String isAutoHideToolbar) {
        // updateAppForUi reads the static toolbar flags, so they are set first inside the same
        // UI-thread runnable. Example: ("Y","N") shows the toolbar without auto-hide; ("N",
        // anything) hides it and clears auto-hide.
        SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("Y".equals(isToolbar)) {
                    SwingVariable.IS_HIDE_TOOLBAR = false;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = "Y".equals(isAutoHideToolbar);
                } else {
                    SwingVariable.IS_HIDE_TOOLBAR = true;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = false;
                }
                SwingSingleton.getInstance().getWebActivity().updateAppForUi();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            CustomTabsIntent.Builder customIntent = new CustomTabsIntent.Builder();
            // The custom tab's toolbar uses the app's white color resource; any failure to build
            // or launch the tab is swallowed.
            customIntent.setToolbarColor(ContextCompat.getColor(webViewContext, R.color.white));
            openCustomTab(webViewContext, customIntent.build(), Uri.parse(url));
        } catch (Exception e) {
            System.out.print("test");
        }
    }

    /**
     * Pins the intent to a fixed browser package, so launchUrl can only open that package; when it
     * is not installed the launch throws, which openBrowser catches.
     */
    public void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = "com.android.chrome";
        customTabsIntent.intent.putExtra("android.webkit.extra.JAVASCRIPT_ENABLED", true);
        customTabsIntent.intent.putExtra("android.webkit.extra.LOAD_WITH_OVERLAY", true);
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    @JavascriptInterface
    public void doExternalOpen(String url) {
        try {
            // The URI is handed to whatever app resolves ACTION_VIEW for its scheme; a failure to
            // resolve or start is swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            webViewContext.startActivity(intent);
        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void doLogin(final String id, String userName) {
        try {
            if (loginPluginModule != null) {
                // Combines the page-supplied id and name with the app id held in SwingVariable.
                loginPluginModule.loginExternalUser(webViewContext, id, userName, SwingVariable.APP_ID);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void doLogout() {
        try {
            if (loginPluginModule != null) {
                loginPluginModule.logoutExternalUser(webViewContext);
            }
        } catch (Exception e) {

        }
    }

    public interface CallBack {
        void onMessage(HashMap<String, Object> param);
    }

    @JavascriptInterface
    public void getDeviceToken() {
        try {
            // The token is wrapped as {"result": token} and inlined between single quotes as a
            // JavaScript string literal, so the page receives JSON text it must parse itself.
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','"
                    + new JSONObject().put("result", SwingSingleton.getInstance().getDeviceToken()) + "')";
            // evaluateJavascript has to run on the WebView's thread, hence the post.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void requestCallOnApp(String params) {
        try {
            String url;
            String method;
            JSONObject sendParams;
            // Expects {"url":..., "method":..., "parameter":{...}}; malformed JSON or a missing
            // key throws JSONException, which is printed and no callback is sent, so the page gets
            // no reply.
            final JSONObject requestParams = new JSONObject(params);
            url = requestParams.get("url").toString();
            method = requestParams.get("method").toString();
            sendParams = requestParams.getJSONObject("parameter");

            // Anything other than "get", ignoring case, becomes POST; for example "PUT" or
            // "delete" is sent as POST.
            int requestMethod = ("get".equals(method.toLowerCase())) ? Request.Method.GET : Request.Method.POST;


            StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("Ret:", response);
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("code", "200");
                        // Valid JSON bodies are nested as objects and other bodies as plain
                        // strings, so the page may see either form under "response".
                        if (!SwingUtils.isJSONValid(response)) {
                            rJsonObj.put("response", response);
                        } else {
                            rJsonObj.put("response", new JSONObject(response));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSONObject.quote escapes quotes and backslashes and wraps the text in double
                    // quotes, making the JSON a valid JavaScript string literal argument.
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp',"
                            + JSONObject.quote(rJsonObj.toString()) + ")";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        // No network response on timeouts or connection failures
                        if (error.networkResponse != null) {
                            rJsonObj.put("code", String.valueOf(error.networkResponse.statusCode));
                        }
                        // When the message is null, JSONObject.put removes the key, so a failure
                        // without a network response can arrive as {} with neither code nor
                        // response.
                        rJsonObj.put("response", error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp',"
                            + JSONObject.quote(rJsonObj.toString()) + ")";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Iterator<String> iterator = sendParams.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = null;
                        try {
                            value = sendParams.getString(key);
                            params.put(key, value);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("app-id", SwingVariable.APP_ID);
                    params.put("uuid", SwingVariable.ANDROID_ID);
                    params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                    return params;
                }

            };
            // A new queue is created for each call, so stopping it once the request finishes
            // affects only this request and lets its dispatch threads end.
            RequestQueue requestQueue = Volley.newRequestQueue(webViewContext);
            // 2000 ms timeout, up to 2 retries, and a backoff multiplier of 1.0 that keeps every
            // attempt at 2000 ms; worst case is three attempts, about 6 seconds, before the error
            // listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2000,
                    2,
                    1.0f));
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.stop();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) webViewContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with plain text labelled "text"; nothing is sent back
        // to the page.
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @JavascriptInterface
    public void getAppVersion() {

        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            String radioVersion = Build.getRadioVersion();
            // Flags 0 requests only basic package info, which is enough for versionName and
            // packageName; any failure skips the callback.
            PackageInfo pInfo = webViewContext.getPackageManager().getPackageInfo(webViewContext.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("model", model);
                rJsonObj.put("sdk_version", version);
                rJsonObj.put("version_release", versionRelease);
                rJsonObj.put("manufacturer", manufacturer);
                rJsonObj.put("app_version", appVersion);
                rJsonObj.put("radio_version", radioVersion);
                rJsonObj.put("package_name", pInfo.packageName);
                rJsonObj.put("uuid", SwingVariable.ANDROID_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload, e.g. {"model":...,"sdk_version":33,...}, is inlined between single
            // quotes as a JavaScript string literal.
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + rJsonObj.toString() + "')";

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
            System.out.println("next post");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("end");
    }

    @JavascriptInterface
    public void goHome() {
        // The context is checked before posting and again inside the runnable; nothing is posted
        // unless it is a WebActivity.
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goHome();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void inactivePush() {
        // Push toggles are delegated to SwingVariable with the context, and no result is returned
        // to the page.
        SwingVariable.disablePush(webViewContext);
    }

    @JavascriptInterface
    public void activePush() {
        SwingVariable.enablePush(webViewContext);
    }

    @JavascriptInterface
    public void goToSetting() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).goToSetting();
        }
    }

    @JavascriptInterface
    public void goToNotificationList() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).goToNotificationList();
        }
    }

    @JavascriptInterface
    public void doBookmark() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).doBookmark();
        }
    }

    @JavascriptInterface
    public void goToBookmarkList() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).goToBookmarkList();
        }
    }

    @JavascriptInterface
    public void showMenu() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).showMenu();
        }
    }

    @JavascriptInterface
    public void doShare() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).doShare();
        }
    }

    @JavascriptInterface
    public void doShareWithUrl(String url) {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).doShareWithUrl(url);
        }
    }

    @JavascriptInterface
    public void isFirstRun() {
        // The flag lives in private preferences named after the package. The first call reads the
        // default true, stores false with a synchronous commit and replies true; every later call
        // replies false until app data is cleared.
        final SharedPreferences prefs = webViewContext.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME,
                Context.MODE_PRIVATE);
        boolean isReturn = false;
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
            isReturn = true;
        } else {
            isReturn = false;
        }
        JSONObject rJsonObj = new JSONObject();
        try {
            rJsonObj.put("result", isReturn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + rJsonObj.toString() + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        });
    }

    @JavascriptInterface
    public void isNotificationEnabled() {
        // The value is computed before the type check, but the callback is sent only when the
        // context is a WebActivity, carrying whatever string SwingUtils returned.
        final String returnValue = SwingUtils.isNotificationEnabled(webViewContext);

        if (webViewContext instanceof WebActivity) {
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("result", returnValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }


    @JavascriptInterface
    public void buy(String productId) {
        // The single-argument form defaults the purchase type to "consume"; the bridge picks the
        // overload by argument count.
        buy(productId, "consume");
    }

    @JavascriptInterface
    public void buy(String productId, String type) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.buy(productId, type);
        }
    }

    @JavascriptInterface
    public void subscribe(String productId) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.subscribe(productId);
        }

    }

    @JavascriptInterface
    public void restorePurchases(String type) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.restorePurchases(type);
        }
    }

    @JavascriptInterface
    public void goToNotificationSetting(String type) {
        // Types other than "system" or "app" are ignored with no reply.
        if ("system".equals(type)) {
            SwingUtils.goToNotificationSetting(webViewContext);
        } else if ("app".equals(type)) {
            SwingUtils.goToNotificationSettingInApp(webViewContext);
        }
    }

    @JavascriptInterface
    public void isCanForward() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // canGoForward is read inside the posted runnable because WebView state must
                    // be read on its own thread; the result is sent as a string, e.g.
                    // {"result":"true"}.
                    final String returnValue = String.valueOf(webView.canGoForward());
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void navigateBack() {
        // Alias that goes back through the same path as back().
        back();
    }


    @JavascriptInterface
    public void back() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goBack();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void refresh() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Reloads the WebView directly rather than going through the activity.
                    webView.reload();
                }
            });
        }
    }

    @JavascriptInterface
    public void forward() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goForward();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void isCanBack() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Same pattern as isCanForward, e.g. {"result":"false"} when there is no
                    // history behind the current page.
                    final String returnValue = String.valueOf(webView.canGoBack());
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }


    @JavascriptInterface
    public void showRewardInterstitial(final String adId) {
        try {
            // Each ad method returns early when ads are turned off in SwingVariable, and it
            // forwards only to a BaseMainActivity on its UI thread.
            if (!SwingVariable.IS_USE_ADMOB) {
                return;
            }
            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showRewardInterstitial(adId);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showRewardAd(final String adId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB) {
                return;
            }
            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showRewardAds(adId);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showInitAd() {
        if (!SwingVariable.IS_USE_ADMOB) {
            return;
        }
        if (webViewContext instanceof BaseMainActivity) {
            // Reads the default interstitial id from resources and reuses the overload, which
            // repeats the ad-flag and context checks before showing.
            showInitAd(webViewContext.getString(R.string.interstitialadid));
        }
    }

    @JavascriptInterface
    public void showInitAd(final String adId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB) {
                return;
            }
            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showInitAd(adId);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showBanner() {
        if (!SwingVariable.IS_USE_ADMOB) {
            return;
        }
        if (webViewContext instanceof BaseMainActivity) {
            // Reads the default banner id from resources and hands it to the banner overload,
            // which repeats the same checks.
            showBanner(webViewContext.getString(R.string.admobid));
        }
    }

    @JavascriptInterface
    public void showBanner(final String banner) {
        try {
            if (!SwingVariable.IS_USE_ADMOB) {
                return;
            }
            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showBanner(banner);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeBanner() {
        try {
            if (!SwingVariable.IS_USE_ADMOB) {
                return;
            }
            // Closing works like showing: it is skipped when ads are off or the context is not a
            // BaseMainActivity, and any exception is printed.
            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.closeBanner();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
