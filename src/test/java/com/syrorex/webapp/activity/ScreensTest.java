/*
 * Exercises the bookmark list, notification list, settings and login screens against the stub API
 * server. Activities are built either directly by Robolectric or from the intent the app just
 * started, via AppHarness. The helpers force RecyclerView layout so view holders exist, synthesise
 * a long press, and poll until an adapter reaches a count, since list data arrives from
 * asynchronous loads. WebActivity.ChangeListener and the singleton's device token are static
 * state, so setUp and tearDown reset them to keep the tests independent.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.AppHarness;
import com.syrorex.webapp.R;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** bookmarks, notification list, settings, login */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String SALE = "https://customer-site.example/sale";
    private ApiServerStub server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the application's default preferences file, where the notification switch value and
     * the logged-in user's data are read in these tests.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        // Cleared before each test because the switch tests assert on this static flag.
        WebActivity.ChangeListener = false;
    }

    @After
    public void tearDown() {
        server.stop();
        WebActivity.ChangeListener = false;
        SwingSingleton.getInstance().setDeviceToken(null);
    }

    /**
     * Lays the list out in a 1080 by 1800 area so holders are bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers scroll to far positions first.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first view in the window whose text is found for "Back", which exercises the
     * screen's own back control rather than the system back key.
     */
    private static void clickBack(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Sends a touch down, then advances the main looper clock by twice the long-press timeout so
     * the pending long-click callback runs, then sends the matching up event and drains whatever
     * is left.
     */
    private static void touchLong(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * List data comes from asynchronous loading, so this polls until the adapter holds exactly
     * count items. The assertion fails the test if idleUntil gives up.
     */
    private static RecyclerView loaded(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == count));
        return list;
    }

    @Test
    public void bookmarksListWhatDoBookmarkStoredOpenOneAndBack() throws Exception {
        WebActivity web = AppHarness.startApp(new Intent(Intent.ACTION_MAIN));
        // Captured before any bookmark exists, so the first stored entry can be compared with the
        // home page's URL and title.
        String home = web.getMainWebView().getUrl(), title = web.getMainWebView().getTitle();
        SwingJavaScriptModule bridge = (SwingJavaScriptModule) shadowOf(web.getMainWebView()).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE_NAME);
        bridge.doBookmark();
        // Moving to SALE gives the second bookmark a different link. The list is expected in
        // insertion order: home at position 0 and SALE at position 1.
        web.HandleIntent(SALE);
        bridge.doBookmark();
        bridge.goToBookmarkList();
        // goToBookmarkList only starts an intent, and AppHarness.launch builds the Bookmarks
        // activity from it.
        Bookmarks bookmarks = AppHarness.launch(AppHarness.nextStarted());
        RecyclerView list = loaded(bookmarks, R.id.bookmarks_recyclerview, 2);
        assertEquals(SALE, text(item(list, 1), R.id.bookmark_link));
        View first = item(list, 0);
        assertEquals(home, text(first, R.id.bookmark_link));
        assertEquals(title, text(first, R.id.bookmark_title));
        // Tapping a title should load that link in the existing WebActivity and finish the list.
        first.findViewById(R.id.bookmark_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, shadowOf(web.getMainWebView()).getLastLoadedUrl());
        assertTrue(bookmarks.isFinishing());
        // A fresh instance checks that the Back control finishes the screen on its own.
        Bookmarks again = Robolectric.buildActivity(Bookmarks.class).setup().get();
        clickBack(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void deleteAsksToConfirmAndKeepsTheOtherBookmarks() throws Exception {
        // Bookmarks live in three parallel JSON arrays (links, titles, hosts) kept in the
        // "PREFERENCES_NAME" file. commit writes them synchronously before the activity reads
        // them, and index 0 deliberately has an empty title.
        app.getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE).edit().putString("links", "[\"a\",\"b\",\"c\"]")
                .putString("title", "[\"\",\"B\",\"C\"]").putString("webhost", "[\"h\",\"h\",\"h\"]").commit();
        Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class).setup().get();
        RecyclerView list = loaded(bookmarks, R.id.bookmarks_recyclerview, 3);
        // A long press on row 1 must open a confirmation instead of opening the link, so the
        // screen stays open. The negative button then dismisses it with nothing removed.
        touchLong(item(list, 1).findViewById(R.id.bookmark_title));
        assertFalse(bookmarks.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        View first = item(list, 0);
        // An empty stored title is displayed as "Bookmark" followed by the 1-based position.
        assertEquals("Bookmark 1", text(first, R.id.bookmark_title));
        first.findViewById(R.id.bookmark_image2).performClick();
        // Confirming the delete on row 0 removes index 0 from all three arrays at once, leaving
        // b/B/h and c/C/h still aligned.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences stored = app.getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
        assertEquals("[\"b\",\"c\"][\"B\",\"C\"][\"h\",\"h\"]", stored.getString("links", "") + stored.getString("title", "") + stored.getString("webhost", ""));
    }

    @Test
    public void notificationListShowsFirstPageAndOpensSharesAndSeesMore() throws Exception {
        SwingSingleton.getInstance().getUserInfoModel().setUserDbId("7");
        prefs.edit().putString("app_install_date", "20240601").commit();
        NotificationList notifications = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView list = loaded(notifications, R.id.notification_recyclerview, 10);
        // The first page is requested with pageNo=1 and pageSize=10, carrying the user db id and
        // install date set above.
        assertTrue(server.requests().contains("GET /webview/notification-list?app=YOUR_APP_ID&pageNo=1&pageSize=10&user_id=7&app_install_datetime=20240601"));
        View first = item(list, 0);
        // The expected date uses the same pattern and the local time zone, so the check holds on
        // any machine.
        assertEquals("Notice 1|Sample notification number 1.|" + new SimpleDateFormat("MM/dd HH:mm").format(new Date(1717239600000L)),
                text(first, R.id.notification_title) + "|" + text(first, R.id.notification_content) + "|" + text(first, R.id.notif_date));
        assertEquals(View.VISIBLE, first.findViewById(R.id.info_img).getVisibility());
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.info_img).getVisibility());
        // Position 1's holder shows see-more as GONE. Rebinding it with position 0's data must
        // turn see-more and share VISIBLE, which proves the adapter sets both on every bind
        // instead of keeping a recycled view's state.
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.notify_sseemore).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.notify_sseemore).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.notify_share).getVisibility());
        first.findViewById(R.id.notify_share).performClick();
        // Share opens a system chooser, while tapping the row itself starts WebActivity at the
        // notice's link.
        assertEquals(Intent.ACTION_CHOOSER, AppHarness.nextStarted().getAction());
        first.performClick();
        WebActivity web = AppHarness.launch(AppHarness.nextStarted());
        assertEquals("https://customer-site.example/notices/1", web.getMainWebView().getUrl());
        // See-more on row 2 loads notice 3 into the already open WebActivity and finishes the
        // list.
        item(list, 2).findViewById(R.id.notify_sseemore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://customer-site.example/notices/3", web.getMainWebView().getUrl());
        assertTrue(notifications.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAShortOne() throws Exception {
        // Snapshot of the Volley threads taken before the screen sends any request; queuesStopped
        // checks against it at the end.
        Set<Thread> threads = AppHarness.volleyThreads();
        NotificationList notifications = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView list = loaded(notifications, R.id.notification_recyclerview, 10);
        list.scrollToPosition(9);
        item(list, 9);
        list.scrollToPosition(0);
        item(list, 0);
        list.scrollToPosition(9);
        item(list, 9);
        // Reaching the end again is expected to add one more page of 2 items, taking the count
        // from 10 to 12.
        loaded(notifications, R.id.notification_recyclerview, 12);
        list.scrollToPosition(11);
        item(list, 11);
        // The condition never holds, so this idles until idleUntil gives up. That leaves time for
        // any further page request before the requests are counted, and exactly two
        // notification-list requests are expected.
        AppHarness.idleUntil(() -> false);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(2, server.requests().stream().filter(r -> r.contains("notification-list")).count());
        assertTrue(AppHarness.queuesStopped(threads));
    }

    @Test
    public void settingsShowsVersionOpensScreensDiagnosticsAndClosesOnBroadcast() throws Exception {
        Settings2 settings = Robolectric.buildActivity(Settings2.class).setup().get();
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is the version_prefix string, a space, and the versionName from the
        // package manager.
        assertEquals(app.getString(R.string.version_prefix) + " " + versionName, text(settings.getWindow().getDecorView(), R.id.version_textview));
        settings.findViewById(R.id.settings_notification_list).performClick();
        assertEquals(NotificationList.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_bookmarks_item).performClick();
        assertEquals(Bookmarks.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        View info = settings.findViewById(R.id.appinfo_textview);
        // The first two taps on the app info text show no dialog, and the third opens one.
        info.performClick();
        info.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        info.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An instance that is already destroyed must stay unfinished when "handle_intent" is
        // broadcast locally, so only live Settings2 screens close on it.
        Settings2 closed = Robolectric.buildActivity(Settings2.class).setup().destroy().get();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("handle_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertFalse(closed.isFinishing());
    }

    @Test
    public void switchOnSavesAndWebActivityPostsTokenAgainOnResume() throws Exception {
        // Starting from disabled makes the click below turn notifications on.
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        SwingSingleton.getInstance().setDeviceToken("token-1");
        Robolectric.buildActivity(Settings2.class).setup().get().findViewById(R.id.notification_setting_switch).performClick();
        assertEquals("enabled", prefs.getString("Notification_switch_data", null));
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING && WebActivity.ChangeListener);
        Robolectric.buildActivity(WebActivity.class).setup();
        // A WebActivity started after the switch was turned on is expected to post the device
        // token to the server and then clear ChangeListener.
        assertTrue(AppHarness.idleUntil(() -> server.deviceKeys().values().stream().anyMatch(key -> "token-1".equals(key.get("token")))));
        assertFalse(WebActivity.ChangeListener);
    }

    @Test
    public void switchOffSavesDisabledAndKeepsChangeListener() {
        Robolectric.buildActivity(Settings2.class).setup().get().findViewById(R.id.notification_setting_switch).performClick();
        // Clicking the switch here stores "disabled" and leaves both static flags false, so
        // ChangeListener is set only when turning notifications on.
        assertEquals("disabled", prefs.getString("Notification_switch_data", null));
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING || WebActivity.ChangeListener);
    }

    /**
     * Enters the id and a fixed name, then taps login and waits until the db id is stored. It then
     * drops the in-memory user and rebuilds it from stored data, so the returned model shows what
     * survives a restart.
     */
    private UserInfoModel logInAndRestart(LoginActivity login, String userId) throws Exception {
        ((EditText) login.findViewById(R.id.login_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.login_user_name)).setText("Some Name");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        assertTrue(AppHarness.idleUntil(() -> prefs.contains(SwingVariable.ID_DB_ID_PROPERTY)));
        SwingSingleton.getInstance().setUserInfoModel(null);
        SwingVariable.resetDataByUserData(app);
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        assertEquals(userId, user.getUserId());
        return user;
    }

    @Test
    public void loginButtonOpensLoginThatJoinsLogsInAndKeepsTheUser() throws Exception {
        Settings2 settings = Robolectric.buildActivity(Settings2.class).setup().get();
        settings.findViewById(R.id.settings_login_button).performClick();
        // A new id goes through join and then login, and the stub assigns db id "2". The existing
        // "demo" user gets "1" without needing a join.
        assertEquals("2", logInAndRestart(AppHarness.launch(AppHarness.nextStarted()), "new-user").getUserDbId());
        assertTrue(server.requests().containsAll(Arrays.asList("POST /user/join-client-user", "POST /user/login-client-user")));
    }

    @Test
    public void existingUserStillLogsIn() throws Exception {
        assertEquals("1", logInAndRestart(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo").getUserDbId());
    }
}
