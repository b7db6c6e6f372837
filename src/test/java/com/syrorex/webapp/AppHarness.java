package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.activity.LoadActivity;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the API stand-in, the host's part of starting activities, and waiting on the main looper. */
public final class AppHarness {

    private AppHarness() {
    }

    /** starts the API stand-in on a data file and points the app at it, with the app's statics as at a fresh start */
    public static ApiServerStub startServer(String dataFile) throws IOException {
        ApiServerStub server = ApiServerStub.start(new File(dataFile));
        SwingVariable.API_SERVER_URL = server.baseUrl();
        SwingVariable.INIT_LOAD_URL = null;
        SwingVariable.IS_FIRST_RUN = false;
        SwingVariable.SPLASH_TIMEOUT = 0;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        return server;
    }

    public static ApiServerStub startServer() throws IOException {
        return startServer("stubs/api-data.json");
    }

    /** runs the main looper until the condition holds, for at most about ten seconds */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** the next activity the app started, waiting for it; null if none */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** builds and starts the activity that an intent names, as the host would */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /** LoadActivity, then Splash, then the main screen, as the app starts them */
    public static WebActivity startApp(Intent launchIntent) throws Exception {
        Robolectric.buildActivity(LoadActivity.class, launchIntent).setup();
        launch(nextStarted());
        Intent web = nextStarted();
        return web == null ? null : AppHarness.<WebActivity>launch(web);
    }
}
