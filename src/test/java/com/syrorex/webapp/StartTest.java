/*
 * Checks the start from LoadActivity or Splash to the URL WebActivity loads, against the
 * ApiServerStub that setUp starts, and the start's failure paths. notFirstRun writes firstrun
 * false to the package-named preferences. saveInitData stores init data whose main_home link is
 * the page expected once the init request has failed. The tests cover the home page, the first-run
 * page, a deep link, no network, an error answer and an answer that is not JSON. A test replaces
 * the server when it needs a different answer.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoadActivity -> Splash -> init request -> WebActivity, and the start's error paths */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    private String loadedUrl(WebActivity web) {
        return shadowOf(web.getMainWebView()).getLastLoadedUrl();
    }

    private void notFirstRun() {
        // commit writes synchronously, so the value is in place before the start reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
    }

    private void saveInitData() {
        // linkMeta is an empty JSON object stored as a string, and the linkUrl under main_home is
        // the page expected once the saved data is used.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("initData",
                "{\"main_home\":{\"menuFlag\":\"MAIN_HOME\",\"linkUrl\":\"https://customer-site.example/saved\",\"linkMeta\":\"{}\"}}").commit();
    }

    @Test
    public void startLoadsHomePageFromServerData() throws Exception {
        // Without notFirstRun the first-run page loads instead of home, as the next test shows.
        notFirstRun();
        WebActivity web = AppHarness.startApp(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://customer-site.example/home", loadedUrl(web));
        // The init request is a GET with the app id as its first query parameter; the prefix match
        // lets other parameters follow.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /webview/v3_webview_init?app=YOUR_APP_ID")));
    }

    @Test
    public void firstRunLoadsFirstRunPageOnce() throws Exception {
        WebActivity web = AppHarness.startApp(new Intent(Intent.ACTION_MAIN));
        // A first run also records app_install_date in the default preferences.
        assertEquals("https://customer-site.example/welcome", loadedUrl(web));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("app_install_date"));
    }

    @Test
    public void deepLinkLoadsTheLinkedPage() throws Exception {
        // The url query parameter is percent-encoded and must be decoded to the full page address
        // before it loads.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrorexwebapp://open?url=https%3A%2F%2Fcustomer-site.example%2Fsale"));
        WebActivity web = AppHarness.startApp(link);
        assertEquals("https://customer-site.example/sale", loadedUrl(web));
    }

    @Test
    public void offlineShowsInternetErrorAndSendsNoRequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline: Splash shows the internet_error toast, starts
        // nothing and sends no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(AppHarness.nextStarted());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void serverErrorShowsErrorLayoutAndUsesSavedInitData() throws Exception {
        // The default server is swapped for one whose apps object is empty, so this app's init
        // request fails and the shown error names ClientError.
        server.stop();
        File noApps = File.createTempFile("no-apps", ".json");
        Files.write(noApps.toPath(), "{\"apps\":{}}".getBytes(StandardCharsets.UTF_8));
        server = AppHarness.startServer(noApps.getPath());

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View errorLayout = splash.findViewById(R.id.api_error_layout);
        // The failure arrives asynchronously, so the test polls until the error layout is visible.
        assertTrue(AppHarness.idleUntil(() -> errorLayout.getVisibility() == View.VISIBLE));
        assertTrue(((TextView) splash.findViewById(R.id.error_code)).getText().toString().contains("ClientError"));
        assertNull(AppHarness.nextStarted());

        // Saved data is written only after the first failure, so that attempt cannot use it. Retry
        // fails again against the same server and, now finding saved data, starts WebActivity on
        // the saved page.
        notFirstRun();
        saveInitData();
        splash.findViewById(R.id.error_retry_btn).performClick();
        Intent web = AppHarness.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://customer-site.example/saved", loadedUrl(AppHarness.<WebActivity>launch(web)));
        assertFalse(server.requests().isEmpty());
    }

    @Test
    public void initAnswerThatIsNotJsonShowsErrorLayoutAndUsesSavedInitData() throws Exception {
        notFirstRun();
        saveInitData();
        // Every path answers 200 with an HTML error page, so the init answer cannot be parsed as
        // JSON. The app must show the error layout and still start WebActivity from the saved
        // data.
        HttpServer failing = AppHarness.serve(new HashMap<>(), new ArrayList<>());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent web = AppHarness.nextStarted();
        // This HttpServer is stopped here because tearDown only stops the stub server.
        failing.stop(0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.api_error_layout).getVisibility());
        assertEquals("https://customer-site.example/saved", loadedUrl(AppHarness.<WebActivity>launch(web)));
    }
}
