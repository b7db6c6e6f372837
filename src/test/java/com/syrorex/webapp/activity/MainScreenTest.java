/*
 * Drives the main web screen under Robolectric. Each test starts the stub API server and the app
 * through AppHarness, then takes the JavaScript bridge object that WebActivity registered on its
 * web view. It calls that bridge as the page would and checks view visibility or the last URL the
 * web view loaded. The toolbar flags in SwingVariable are static and shared across tests, so the
 * instance captures them at construction and tearDown writes them back.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.AppHarness;
import com.syrorex.webapp.R;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** menu, bottom toolbar, toolbar and HandleIntent on the main screen */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String SITE = "https://customer-site.example/";
    /**
     * Field initialisers run before setUp, so these hold the flag values from before the test ran;
     * the toolbar test changes both, and later tests would otherwise inherit the changed state.
     */
    private final boolean hideToolbar = SwingVariable.IS_HIDE_TOOLBAR;
    private final boolean autoHideToolbar = SwingVariable.IS_AUTOHIDE_TOOLBAR;
    private ApiServerStub server;
    private WebActivity web;
    private SwingJavaScriptModule bridge;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        web = AppHarness.startApp(new Intent(Intent.ACTION_MAIN));
        // Looks the bridge up under the same name WebActivity registers it with; the cast expects
        // the registered object to be a SwingJavaScriptModule.
        bridge = (SwingJavaScriptModule) shadowOf(web.getMainWebView()).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE_NAME);
    }

    @After
    public void tearDown() {
        server.stop();
        // Puts back the values captured at construction.
        SwingVariable.IS_HIDE_TOOLBAR = hideToolbar;
        SwingVariable.IS_AUTOHIDE_TOOLBAR = autoHideToolbar;
    }

    /**
     * Robolectric holds posted tasks on the paused main looper, so bridge calls that hand work to
     * the UI thread only take effect after this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        return shadowOf(web.getMainWebView()).getLastLoadedUrl();
    }

    /**
     * RecyclerView creates no child views until it is measured and laid out. A fixed 1000 by 2000
     * area fits these short lists whole, so getChildAt(i) is the row for adapter position i.
     */
    private RecyclerView laidOut(int id) {
        RecyclerView list = web.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void showMenuShowsNestedInitMenuAndAnItemOpensItsLinkAndCloses() {
        bridge.showMenu();
        idle();
        RecyclerView menu = laidOut(R.id.menu_recyclerview);
        assertEquals(View.VISIBLE, menu.getVisibility());
        String[] names = {"Shop", "New arrivals", "Sale", "Contact"};
        assertEquals(names.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            // Row 0 is bound with a layout whose text view is LinkMenuName, while the later rows
            // use recyc_menu_text.
            TextView name = menu.getChildAt(i).findViewById(i == 0 ? R.id.LinkMenuName : R.id.recyc_menu_text);
            assertEquals(names[i], name.getText().toString());
        }
        // Position 2 is "Sale". Tapping it should load SITE plus "shop/sale" and hide the menu
        // again.
        menu.getChildAt(2).performClick();
        idle();
        assertEquals(SITE + "shop/sale", loaded());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void bottomToolbarFromInitDataOpensTheTappedLink() {
        RecyclerView bar = laidOut(R.id.bottom_recyc);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The init data served by the stub gives three toolbar entries. Tapping index 1 should
        // load SITE plus "news".
        assertEquals(3, bar.getAdapter().getItemCount());
        bar.getChildAt(1).performClick();
        idle();
        assertEquals(SITE + "news", loaded());
    }

    @Test
    public void toolbarShownOrHiddenAndAutoHiddenWhileScrollingDown() {
        View toolbar = web.findViewById(R.id.app_toolbar);
        // The expected results show that the first argument decides whether the toolbar is shown
        // and the second whether it hides on scroll. "N","N" gives GONE, and "Y","Y" gives
        // VISIBLE.
        bridge.updateAppForToolbar("N", "N");
        idle();
        assertEquals(View.GONE, toolbar.getVisibility());
        bridge.updateAppForToolbar("Y", "Y");
        idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // No idle follows the scrolls, so the toolbar is expected to react synchronously:
        // scrolling down to 300 hides it and scrolling back up to 100 shows it again.
        web.getMainWebView().scrollTo(0, 300);
        assertEquals(View.GONE, toolbar.getVisibility());
        web.getMainWebView().scrollTo(0, 100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // With auto-hide off, a downward scroll to 400 leaves the toolbar visible.
        bridge.updateAppForToolbar("Y", "N");
        idle();
        web.getMainWebView().scrollTo(0, 400);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void handleIntentLoadsLinksInAppAndExternalTargetsOutside() throws Exception {
        // A plain site link loads inside the app's web view.
        web.HandleIntent(SITE + "in-app");
        idle();
        assertEquals(SITE + "in-app", loaded());
        // A fragment of target=_system or target=_blank sends the link unchanged to an ACTION_VIEW
        // intent. The web view keeps showing the previous in-app page.
        for (String target : new String[] {"_system", "_blank"}) {
            String link = SITE + "out#target=" + target;
            web.HandleIntent(link);
            Intent outside = AppHarness.nextStarted();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(link, outside.getDataString());
            assertEquals(SITE + "in-app", loaded());
        }
    }
}
