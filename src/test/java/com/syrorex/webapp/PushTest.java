/*
 * Checks how the app handles push data, and how it registers the device with the ApiServerStub
 * that setUp starts and tearDown stops. startWithPush starts Splash with a push_data extra,
 * launches the WebActivity it starts, and idles so the push is handled before any assertion.
 * Pushes that point at menu_navi carry a function parameter: app_page loads the encoded linkUrl,
 * and command passes it to the page's handleCommand. The last test follows the device info that
 * Splash posts, then two token posts, one before and one after a user id is set.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrorex.network.SwingCommonClient;
import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** a push_data extra from Splash, or setPushData, runs runPushNotification; device info and token posts */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Base of the menu_navi links; tests append a function name and an encoded linkUrl parameter.
     */
    private static final String MENU_NAVI = "https://cdn.example/public_src/html/api/menu_navi.html?function=";
    private ApiServerStub server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Splash started with a push_data extra; the WebActivity it starts, running */
    private ActivityController<WebActivity> startWithPush(String pushData) throws Exception {
        // A null pushData still adds the push_data key with a null value, which the tests use as a
        // start with no push.
        Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class).putExtra("push_data", pushData)).setup();
        // The intent Splash started is built directly as a WebActivity, so the start must reach
        // the main screen in one step.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, AppHarness.nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private String loadedUrl(ActivityController<WebActivity> web) {
        return shadowOf(web.get().getMainWebView()).getLastLoadedUrl();
    }

    /**
     * Push data holding nothing but a linkUrl field.
     */
    private static String link(String url) throws Exception {
        return new JSONObject().put("linkUrl", url).toString();
    }

    @Test
    public void pushLinkLoadsInWebView() throws Exception {
        assertEquals("https://customer-site.example/news", loadedUrl(startWithPush(link("https://customer-site.example/news"))));
    }

    @Test
    public void menuNaviAppPageOpensItsLinkUrl() throws Exception {
        String page = "https://customer-site.example/event?id=3";
        // Encoding keeps the page's own ?id=3 query from merging into the menu_navi query. The app
        // must decode it and load the page exactly.
        assertEquals(page, loadedUrl(startWithPush(link(MENU_NAVI + "app_page&linkUrl=" + Uri.encode(page)))));
    }

    @Test
    public void menuNaviCommandRunsHandleCommandInPage() throws Exception {
        // The command text holds quotes, so the evaluated script must escape them inside its
        // string literal. The web view must not load the menu_navi address itself.
        ActivityController<WebActivity> web = startWithPush(link(MENU_NAVI + "command&linkUrl=" + Uri.encode("go \"home\"")));
        assertEquals("swingDeviceScript.handleCommand(\"go \\\"home\\\"\")", shadowOf(web.get().getMainWebView()).getLastEvaluatedJavascript());
        assertFalse(loadedUrl(web).contains("menu_navi"));
    }

    @Test
    public void messageWithoutLinkShowsDialogWithConfirm() throws Exception {
        // Push data without a linkUrl must show an AlertDialog that uses title as its heading and
        // body as its message, with the confirm string on the positive button.
        startWithPush(new JSONObject().put("title", "Sale").put("body", "Today only").toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sale", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Today only", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void setPushDataOnRunningScreenIsHandledOnResume() throws Exception {
        ActivityController<WebActivity> web = startWithPush(null);
        // Pausing first means setPushData may only store the link; the URL is loaded when resume
        // runs.
        web.pause();
        web.get().setPushData(new JSONObject(link("https://customer-site.example/later")));
        assertNotEquals("https://customer-site.example/later", loadedUrl(web));
        web.resume();
        assertEquals("https://customer-site.example/later", loadedUrl(web));
    }

    @Test
    public void splashPostsDeviceInfoAndTokenIsPostedWithUserDbIdWhenLoggedIn() throws Exception {
        startWithPush(null);
        // The device info post is asynchronous, so the test polls until the server holds the
        // device registered as test-device. Its deviceInfor field is JSON that carries
        // package_name.
        assertTrue(AppHarness.idleUntil(() -> server.devices().containsKey("test-device")));
        Map<String, String> device = server.devices().get("test-device");
        assertEquals("YOUR_APP_ID", device.get("appId"));
        assertEquals(app.getPackageName(), new JSONObject(device.get("deviceInfor")).getString("package_name"));

        // A null token is dropped before any request is made, shown by no log entry under the Push
        // Token tag.
        SwingCommonClient.updateDeviceTokenOperation(null, app);
        assertTrue(ShadowLog.getLogsForTag("Push Token").isEmpty());
        // With no user id set, the token post carries no user_db_id.
        SwingCommonClient.updateDeviceTokenOperation("guest-token", app);
        assertTrue(AppHarness.idleUntil(() -> server.deviceKeys().containsKey("test-device")));
        assertFalse(server.deviceKeys().get("test-device").containsKey("user_db_id"));

        // Once the singleton's user info has a db id, the next token post carries it. The poll
        // waits on the token value, because the device key already exists from the first post.
        SwingSingleton.getInstance().getUserInfoModel().setUserDbId("42");
        SwingCommonClient.updateDeviceTokenOperation("user-token", app);
        assertTrue(AppHarness.idleUntil(() -> "user-token".equals(server.deviceKeys().get("test-device").get("token"))));
        assertEquals("42", server.deviceKeys().get("test-device").get("user_db_id"));
    }
}
