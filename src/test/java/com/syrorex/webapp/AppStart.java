/*
 * Runs the whole app start under Robolectric and prints what the main screen shows instead of
 * asserting. It starts an ApiServerStub on the file named by app.data and launches LoadActivity
 * with a main intent or the app.deeplink URI. It keeps launching each started intent until a
 * WebActivity appears, and stops early with the current screen's texts if nothing more starts. It
 * then prints the page, toolbar, menus and bottom bar, and draws the screen as a PNG. NATIVE
 * graphics mode gives the drawing real pixels, and finally stops the server on every path.
 */
package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.activity.LoadActivity;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric as its host: the API stand-in on loopback, then LoadActivity,
 * each activity the app starts, until the main screen is up; prints what it holds and draws it
 * to target/screen.png. Run: mvn -q test -Dtest=AppStart [-Dapp.data=FILE] [-Dapp.deeplink=URI]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without app.data the default data file is used.
        ApiServerStub server = ApiServerStub.start(new File(System.getProperty("app.data", "stubs/api-data.json")));
        try {
            SwingVariable.API_SERVER_URL = server.baseUrl();
            // the host's part: a device has an ANDROID_ID
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
            // An empty property gives a plain ACTION_MAIN launch; otherwise the URI arrives as
            // ACTION_VIEW, as a link would.
            String deepLink = System.getProperty("app.deeplink", "");
            Intent launch = deepLink.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            Activity activity = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
            // Each pass waits for the next started intent and builds that activity, so a chain of
            // any length is followed, for example LoadActivity to Splash to WebActivity.
            while (!(activity instanceof WebActivity)) {
                Intent next = AppHarness.nextStarted();
                // null means about ten seconds passed with nothing started, so the start stalled
                // on the screen that is described.
                if (next == null) {
                    System.out.println("The app stopped at " + activity.getClass().getSimpleName() + ": "
                            + describe(activity.getWindow().getDecorView()));
                    return;
                }
                System.out.println("started " + next.getComponent().getShortClassName());
                activity = AppHarness.launch(next);
            }
            // One more idle lets work the main screen posted during setup finish before its state
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            WebActivity web = (WebActivity) activity;
            System.out.println("page loaded: " + shadowOf(web.getMainWebView()).getLastLoadedUrl());
            System.out.println("toolbar: " + (web.findViewById(R.id.app_toolbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("menu entries: " + entries((RecyclerView) web.findViewById(R.id.menu_recyclerview)));
            // The bottom menu is listed from the init data's childList as menuName -> linkUrl
            // pairs, and the bar's adapter count is printed next to them.
            JSONArray bottom = SwingSingleton.getInstance().getInitData().getJSONObject("bottom_menu").getJSONArray("childList");
            StringBuilder bottomEntries = new StringBuilder();
            for (int i = 0; i < bottom.length(); i++) {
                bottomEntries.append(i == 0 ? "" : ", ").append(bottom.getJSONObject(i).optString("menuName"))
                        .append(" -> ").append(bottom.getJSONObject(i).optString("linkUrl"));
            }
            RecyclerView bottomBar = (RecyclerView) web.findViewById(R.id.bottom_recyc);
            System.out.println("bottom toolbar (" + bottomBar.getAdapter().getItemCount() + " buttons, "
                    + (bottomBar.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "): " + bottomEntries);

            View root = web.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // mkdirs creates target if it is absent and does nothing if it exists.
            new File("target").mkdirs();
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen drawn to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /** the texts of a list's entries as the adapter binds them */
    private static String entries(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position outside the layout, so every entry
            // is listed, not only the ones the list has laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Entries of view type 0 are wrapped in brackets, which sets them apart from the other
            // entries in the printed line.
            text.append(i == 0 ? "" : ", ").append(adapter.getItemViewType(i) == 0 ? "[" : "")
                    .append(describe(holder.itemView)).append(adapter.getItemViewType(i) == 0 ? "]" : "");
        }
        return text.toString();
    }

    /** the visible texts under a view */
    private static String describe(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = describe(group.getChildAt(i));
                // Empty results are dropped so separators never double: children reading A, empty
                // and B give "A | B".
                if (!child.isEmpty()) {
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }
}
