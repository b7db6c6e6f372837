/*
 * Calls each bridge method the page can reach and checks its effect. The effect may be web view
 * history and URL, the script evaluated back into the page, a started intent, shared preferences,
 * or requests seen by the stub server. Answers to the page are read as the web view's last
 * evaluated script, which callback() reproduces; argument() pulls the JSON out of such a script.
 * Calls that post work to the UI thread need the main looper idled, and network calls need polling
 * until the evaluated script changes.
 */
package com.syrorex.webapp.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.AppHarness;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.Bookmarks;
import com.syrorex.webapp.activity.NotificationList;
import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** each call the page makes on the bridge object that WebActivity registers on its web view */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private static final String PAGE = "https://customer-site.example/page/";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ApiServerStub server;
    private WebActivity web;
    private ShadowWebView view;
    private SwingJavaScriptModule bridge;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        web = AppHarness.startApp(new Intent(Intent.ACTION_MAIN));
        view = shadowOf(web.getMainWebView());
        bridge = (SwingJavaScriptModule) view.getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE_NAME);
    }

    @After
    public void tearDown() {
        SwingSingleton.getInstance().setDeviceToken(null);
        server.stop();
    }

    /**
     * Runs the call, drains the main looper and returns the last evaluated script. A call that
     * evaluates nothing would leave the earlier script in place.
     */
    private String answer(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        return view.getLastEvaluatedJavascript();
    }

    private static String callback(String name, String json) {
        return "swingWebViewPlugin.callBackInterfaceByApp('" + name + "','" + json + "')";
    }

    /**
     * Skips past the first comma, which ends the callback name, and reads the single-quoted string
     * that follows. JSONTokener accepts single quotes, so callback("x","{\"a\":1}") yields the
     * text {"a":1}, which is then parsed as an object.
     */
    private static JSONObject argument(String callback) throws Exception {
        return new JSONObject((String) new JSONTokener(callback.substring(callback.indexOf(',') + 1)).nextValue());
    }

    private Intent started(Runnable call) throws InterruptedException {
        call.run();
        return AppHarness.nextStarted();
    }

    private String screen(Runnable call) throws InterruptedException {
        return started(call).getComponent().getClassName();
    }

    private String url() {
        return web.getMainWebView().getUrl();
    }

    @Test
    public void navigationMovesOneStepReloadsGoesHomeAndAnswersCanBackForward() {
        for (String page : new String[] {"a", "b", "c"}) {
            // With three entries pushed, the current page is c. Two back steps reach a, where
            // isCanBack answers the string "false" and isCanForward answers "true".
            view.pushEntryToHistory(PAGE + page);
        }
        answer(bridge::back);
        answer(bridge::back);
        assertEquals(PAGE + "a", url());
        assertEquals(callback("isCanBack", "{\"result\":\"false\"}"), answer(bridge::isCanBack));
        assertEquals(callback("isCanForward", "{\"result\":\"true\"}"), answer(bridge::isCanForward));
        answer(bridge::forward);
        assertEquals(PAGE + "b", url());
        // refresh counts as a reload and leaves the URL unchanged.
        answer(bridge::refresh);
        assertEquals(1, view.getReloadInvocations());
        assertEquals(PAGE + "b", url());
        assertEquals(callback("isCanBack", "{\"result\":\"true\"}"), answer(bridge::isCanBack));
        // goHome loads the home link from the init data.
        answer(bridge::goHome);
        assertEquals("https://customer-site.example/home", view.getLastLoadedUrl());
    }

    @Test
    public void navigateBackClosesPopupThenGoesOneStepBack() {
        view.pushEntryToHistory(PAGE + "a");
        view.pushEntryToHistory(PAGE + "b");
        // Feeding onCreateWindow a transport simulates the page opening a popup. The first
        // navigateBack must detach the popup's view and leave the main history at b, and only the
        // second steps back to a.
        WebView.WebViewTransport transport = web.getMainWebView().new WebViewTransport();
        view.getWebChromeClient().onCreateWindow(web.getMainWebView(), false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        answer(bridge::navigateBack);
        assertNull(transport.getWebView().getParent());
        assertEquals(PAGE + "b", url());
        answer(bridge::navigateBack);
        assertEquals(PAGE + "a", url());
    }

    @Test
    public void deviceTokenAnswersThePage() {
        SwingSingleton.getInstance().setDeviceToken("token-1");
        assertEquals(callback("getDeviceToken", "{\"result\":\"token-1\"}"), answer(bridge::getDeviceToken));
    }

    @Test
    public void screenCallsStartTheirActivities() throws Exception {
        assertEquals(Settings2.class.getName(), screen(bridge::goToSetting));
        assertEquals(NotificationList.class.getName(), screen(bridge::goToNotificationList));
        assertEquals(Bookmarks.class.getName(), screen(bridge::goToBookmarkList));
        // The "app" argument opens the app's own Settings2 screen, while "system" opens the system
        // notification settings for this package.
        assertEquals(Settings2.class.getName(), screen(() -> bridge.goToNotificationSetting("app")));
        Intent system = started(() -> bridge.goToNotificationSetting("system"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void bookmarkStoresThePageThatBookmarksLists() throws Exception {
        view.pushEntryToHistory(PAGE + "a");
        answer(bridge::doBookmark);
        // doBookmark stores the current URL as a JSON array in "links"; mode 0 is MODE_PRIVATE.
        assertEquals("[\"" + PAGE + "a\"]", app.getSharedPreferences("PREFERENCES_NAME", 0).getString("links", null));
        Bookmarks bookmarks = AppHarness.launch(started(bridge::goToBookmarkList));
        RecyclerView list = bookmarks.findViewById(R.id.bookmarks_recyclerview);
        assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 1));
    }

    private String shared(Runnable call) throws InterruptedException {
        Intent chooser = started(call);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text extra holds the link.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareStartsChooserWithPageOrGivenLink() throws Exception {
        view.pushEntryToHistory(PAGE + "a");
        // doShare shares the current page, while doShareWithUrl shares the link it is given.
        assertEquals(PAGE + "a", shared(bridge::doShare));
        assertEquals(PAGE + "b", shared(() -> bridge.doShareWithUrl(PAGE + "b")));
    }

    @Test
    public void versionFirstRunAndNotificationStateAnswerThePage() throws Exception {
        JSONObject version = argument(answer(bridge::getAppVersion));
        assertEquals("0.8", version.getString("app_version"));
        assertEquals(app.getPackageName(), version.getString("package_name"));
        // Clearing the package-named preferences file makes the next call count as a first run.
        // isFirstRun answers a JSON boolean where the other calls answer strings, and the first
        // call records the run, so the second answers false.
        app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
        assertEquals(callback("isFirstRun", "{\"result\":true}"), answer(bridge::isFirstRun));
        assertEquals(callback("isFirstRun", "{\"result\":false}"), answer(bridge::isFirstRun));
        // Turning notifications off in the shadow NotificationManager makes the page get the
        // string "false".
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(callback("isNotificationEnabled", "{\"result\":\"false\"}"), answer(bridge::isNotificationEnabled));
    }

    @Test
    public void clipboardBrowserExternalOpenAndPushSwitchAct() throws Exception {
        bridge.copyToClipboard("copied");
        assertEquals("copied", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        Intent browser = started(() -> bridge.openBrowser(PAGE + "a"));
        // openBrowser pins the intent to Chrome's package, with the link as its data.
        assertEquals("com.android.chrome", browser.getPackage());
        assertEquals(PAGE + "a", browser.getDataString());
        Intent external = started(() -> bridge.doExternalOpen("tel:123"));
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("tel:123", external.getDataString());
        // inactivePush and activePush set the static flag and store the same "disabled" and
        // "enabled" strings as the settings switch.
        bridge.inactivePush();
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        assertEquals("disabled", prefs.getString("Notification_switch_data", null));
        bridge.activePush();
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
        assertEquals("enabled", prefs.getString("Notification_switch_data", null));
    }

    /**
     * Records the last script, snapshots the Volley threads, and sends the bridge a JSON request
     * with url, method and parameter. It then waits until a new script is evaluated, checks that
     * it is the requestCallOnApp callback and that the request queues stopped, and returns the
     * answer's JSON.
     */
    private JSONObject request(String method, String path, String parameter) throws Exception {
        String before = view.getLastEvaluatedJavascript();
        Set<Thread> threads = AppHarness.volleyThreads();
        bridge.requestCallOnApp(new JSONObject().put("url", server.baseUrl() + path).put("method", method)
                .put("parameter", new JSONObject(parameter)).toString());
        assertTrue(AppHarness.idleUntil(() -> !Objects.equals(before, view.getLastEvaluatedJavascript())));
        assertTrue(view.getLastEvaluatedJavascript().startsWith("swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp',"));
        assertTrue(AppHarness.queuesStopped(threads));
        return argument(view.getLastEvaluatedJavascript());
    }

    @Test
    public void requestCallOnAppHandsTheServerAnswerToThePage() throws Exception {
        // Both lower-case "get" and "POST" are accepted. The answer carries the HTTP status as a
        // string under "code" and the server's body under "response".
        JSONObject get = request("get", "webview/v3_webview_init?app=YOUR_APP_ID", "{}");
        assertEquals("200", get.getString("code"));
        assertEquals("https://customer-site.example/home", get.getJSONObject("response").getJSONObject("main_home").getString("linkUrl"));
        JSONObject post = request("POST", "user/login-client-user", "{\"user_string_id\":\"demo\",\"password\":\"@wd\",\"app_id\":\"YOUR_APP_ID\"}");
        assertEquals("200", post.getString("code"));
        assertEquals("Demo", post.getJSONObject("response").getJSONObject("user_info").getString("userName"));
        post = request("POST", "user/join-client-user", "{\"user_string_id\":12345,\"user_name\":\"N\",\"password\":\"p\",\"app_id\":\"YOUR_APP_ID\"}");
        assertTrue(post.getJSONObject("response").getBoolean("success"));
    }

    @Test
    public void requestCallOnAppHandsTheErrorCodeToThePage() throws Exception {
        // An unknown path still answers the page, with code "404".
        assertEquals("404", request("GET", "no/such/path", "{}").getString("code"));
    }

    @Test
    public void loginJoinsThenLogsInAndLogoutMakesTheUserGuest() throws Exception {
        // doLogin is expected to join first and then log in, in that order. The stored user_db_id
        // must match the singleton's model, and doLogout removes it and resets the user to
        // GUEST_ID.
        bridge.doLogin("pageuser", "Page User");
        assertTrue(AppHarness.idleUntil(() -> prefs.contains("user_db_id")));
        assertEquals(Arrays.asList("POST /user/join-client-user", "POST /user/login-client-user"),
                server.requests().stream().filter(r -> r.startsWith("POST /user/")).collect(Collectors.toList()));
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        assertEquals("Page User", user.getUserName());
        assertEquals(prefs.getString("user_db_id", null), user.getUserDbId());
        bridge.doLogout();
        assertFalse(prefs.contains("user_db_id"));
        assertEquals(SwingVariable.GUEST_ID, SwingSingleton.getInstance().getUserInfoModel().getUserId());
    }

    @Test
    public void loginAnswersThatAreNotJsonLeaveTheUserAsItWas() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        List<String> paths = new CopyOnWriteArrayList<>();
        // A separate server answers each path from bodies and records the paths requested. The
        // recorded paths show that the first doLogin stopped after the join, while the second,
        // given a JSON join answer, went on to login.
        HttpServer failing = AppHarness.serve(bodies, paths);
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        Set<Thread> threads = AppHarness.volleyThreads();
        bridge.doLogin("pageuser", "Page User");
        assertTrue(AppHarness.queuesStopped(threads));
        bodies.put("/user/join-client-user", "{\"success\":true}");
        bridge.doLogin("pageuser", "Page User");
        assertTrue(AppHarness.queuesStopped(threads));
        failing.stop(0);
        assertEquals(Arrays.asList("/user/join-client-user", "/user/join-client-user", "/user/login-client-user"), paths);
        // assertSame requires the very same model instance, so no new user was installed, and no
        // db id was stored.
        assertSame(user, SwingSingleton.getInstance().getUserInfoModel());
        assertFalse(prefs.contains("user_db_id"));
    }
}
