/*
 * Checks that ad and purchase calls made through the page's JavaScript bridge reach their
 * handlers. Ad tests run under AdsOnApp, which turns IS_USE_ADMOB on before the application
 * starts. tearDown turns the flag off and clears the singleton's ad interface, because both are
 * static and would otherwise carry into later tests. start() builds WebActivity and returns its
 * admob_layout. answer() runs one bridge call, drains the main looper, and returns the last script
 * evaluated in the web view, which is how purchase results reach the page.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrorex.webapp.activity.BaseMainActivity;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.application.MyApplication;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** ads through AdmobHandler when IS_USE_ADMOB is on, purchases through InAppModuleHelper, as the page calls them */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchasesTest {

    /**
     * The flag is set before super.onCreate so it is already on while the application's own
     * start-up runs.
     */
    public static class AdsOnApp extends MyApplication {
        @Override
        public void onCreate() {
            SwingVariable.IS_USE_ADMOB = true;
            super.onCreate();
        }
    }

    private WebActivity activity;
    private SwingJavaScriptModule page;

    @After
    public void tearDown() {
        // Reset after every test, whatever its Config, so that the ads-off tests see the flag off
        // and no ad interface left over.
        SwingVariable.IS_USE_ADMOB = false;
        SwingSingleton.getInstance().setAdmobInterface(null);
    }

    private ViewGroup start() {
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The bridge object is read from the web view under JAVASCRIPT_INTERFACE_NAME, so calls on
        // it take the same path as calls from the page.
        page = (SwingJavaScriptModule) shadowOf(activity.getMainWebView()).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE_NAME);
        return (ViewGroup) activity.findViewById(R.id.admob_layout);
    }

    private String answer(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getMainWebView()).getLastEvaluatedJavascript();
    }

    @Test
    @Config(application = AdsOnApp.class)
    public void bannerIsShownInAdmobLayoutAndClosed() {
        ViewGroup admobLayout = start();
        // The banner is added on the main looper. After idle() the layout holds one container
        // whose first child is a TextView reading "Ad: " followed by the admobid string.
        page.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, admobLayout.getChildCount());
        TextView text = (TextView) ((ViewGroup) admobLayout.getChildAt(0)).getChildAt(0);
        assertEquals("Ad: " + activity.getString(R.string.admobid), text.getText().toString());
        page.closeBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, admobLayout.getChildCount());
    }

    @Test
    @Config(application = AdsOnApp.class)
    public void interstitialAndRewardAdsReachTheHandler() {
        start();
        // With no id given, the interstitial uses the interstitialadid resource, while the reward
        // calls pass their ids through. Each call is observed through the toast the handler shows.
        page.showInitAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interstitial:" + activity.getString(R.string.interstitialadid), ShadowToast.getTextOfLatestToast());
        page.showRewardAd("reward-7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reward:reward-7", ShadowToast.getTextOfLatestToast());
        page.showRewardInterstitial("ri-8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reward-interstitial:ri-8", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = AdsOnApp.class)
    public void bannerCallsOnAScreenWithoutBannerLayoutDoNothing() {
        // BaseMainActivity has no admob_layout, so showBanner and closeBanner must return without
        // throwing.
        BaseMainActivity screen = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        screen.showBanner("banner-1");
        screen.closeBanner();
        assertNull(screen.findViewById(R.id.admob_layout));
    }

    @Test
    public void adsOffLeavesEveryAdCallANoOp() {
        ViewGroup admobLayout = start();
        page.showBanner("banner-1");
        page.showInitAd("interstitial-1");
        page.showRewardAd("reward-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SwingSingleton.getInstance().getAdmobInterface());
        assertEquals(0, admobLayout.getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasesAnswerThePageUnpaid() {
        start();
        String prefix = "swingWebViewPlugin.callBackInterfaceByApp(";
        // The escaping is doubled because the result JSON travels inside a quoted script argument,
        // so its quotes arrive as backslash-quote.
        String unpaid = "\\\"result\\\":false";
        // buy with only a product id must report a consume purchase, while buy with a type echoes
        // that type. Every answer starts with the method name in quotes and reports result false.
        String bought = answer(() -> page.buy("coins-10"));
        assertTrue(bought, bought.startsWith(prefix + "'buy',") && bought.contains(unpaid) && bought.contains("coins-10") && bought.contains("consume"));
        bought = answer(() -> page.buy("pro", "inapp"));
        assertTrue(bought, bought.startsWith(prefix + "'buy',") && bought.contains(unpaid) && bought.contains("inapp"));
        String subscribed = answer(() -> page.subscribe("monthly"));
        assertTrue(subscribed, subscribed.startsWith(prefix + "'subscribe',") && subscribed.contains(unpaid) && subscribed.contains("monthly"));
        String restored = answer(() -> page.restorePurchases("subs"));
        assertTrue(restored, restored.startsWith(prefix + "'restorePurchases',") && restored.contains(unpaid));
    }
}
