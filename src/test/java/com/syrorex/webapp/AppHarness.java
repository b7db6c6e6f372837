package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.syrorex.server.ApiServerStub;
import com.syrorex.webapp.activity.LoadActivity;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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

    /** points the app at a server that answers each path with its body from {@code bodies}, else an error page, all with 200 OK */
    public static HttpServer serve(Map<String, String> bodies, List<String> paths) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString().replaceAll("[?].*", "").replaceAll("/{2,}", "/");
            paths.add(path);
            byte[] body = bodies.getOrDefault(path, "<html>Server error</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SwingVariable.API_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** the Volley request-queue threads alive now */
    public static Set<Thread> volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley."))
                .collect(Collectors.toSet());
    }

    /** waits until each Volley thread started since {@code before} has ended, as it does once the app stops its queue */
    public static boolean queuesStopped(Set<Thread> before) throws InterruptedException {
        return idleUntil(() -> before.containsAll(volleyThreads()));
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
