/*
 * Drives app launch: it optionally waits a configured splash delay on a background thread, then
 * either opens WebActivity at once with URLs from static configuration or fetches init JSON from
 * the API server first. In the network path a device-info POST is sent alongside a GET whose
 * response is kept in SwingSingleton, persisted to default preferences under "initData", and mined
 * by loadInitData for the home and first-run URLs before WebActivity starts. When that GET fails
 * or returns unparsable JSON, the error panel is shown and the last persisted init data is tried
 * instead. isFirstRun is used by both paths and clears a stored flag on its first call, so only
 * the first caller in an install sees true.
 */
package com.syrorex.webapp.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.system.variable.Variable;
import com.syrorex.webapp.DetectConnection;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen activity; it finishes itself once WebActivity is started, and stays on screen with
 * the error panel and retry button when neither fresh nor cached init data can be used.
 */
public class Splash extends AppCompatActivity {
    /**
     * Built once per instance and shared by the automatic launch and the retry button; the query
     * string is appended later in requestForHomeUrl.
     */
    private String initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/webview/v3_webview_init");
    /**
     * Package-named preference file that holds only the "firstrun" flag; the URLs, install date
     * and cached init data go to the default preferences instead. It is assigned in onCreate, so
     * isFirstRun must not run before that.
     */
    private SharedPreferences prefs = null;
    /**
     * Set to the application context inside the offline check in onCreate, which runs before the
     * retry button can be clicked.
     */
    private Context mContext;
    private String initPathUrl;
    private Button error_retry_button;
    private LinearLayout api_error_layout;
    private TextView error_code_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Channels are created only on API 33 and later here; creating a channel again with the
        // same id does not add a second channel, so repeating this on every launch is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "channel_id";
            CharSequence channelName = "channel_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A failure to set fullscreen is only logged, so the splash still proceeds.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Collect AndroidId
        SwingVariable.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SwingVariable.ANDROID_PACKAGE_NAME = getPackageName();
        prefs = getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, Context.MODE_PRIVATE);

        Variable.APP_ID = SwingVariable.APP_ID;
        Variable.TMP_PW = "YOUR_TMP_PW";


        error_retry_button = (Button) findViewById(R.id.error_retry_btn);
        api_error_layout = (LinearLayout) findViewById(R.id.api_error_layout);
        error_code_textview = (TextView) findViewById(R.id.error_code);
        // Retry re-checks connectivity and, when online, reissues only the init request; it does
        // not repeat updateDeviceInfo or the splash delay.
        error_retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DetectConnection.isOffline(mContext)){
                    Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
                }else{
                    requestForHomeUrl(initRequestUrl);
                }

            }
        });

        // When offline at launch only a toast is shown and no thread starts; from here the retry
        // listener above is the only way on to the init request.
        if(DetectConnection.isOffline(mContext=getApplicationContext())){
            Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
        }else{
            // Copied into a final local so the anonymous thread can read it.
            final int splashTimeOut = SwingVariable.SPLASH_TIMEOUT;
            // Waiting runs off the main thread so the splash layout stays responsive; the launch
            // or network calls follow in the finally block.
            Thread splashThread = new Thread() {

                int wait = 0;

                @Override
                public void run() {
                    try {
                        super.run();
                        // Sleeps in 100 ms steps until the total reaches the timeout, rounding up
                        // to the next multiple of 100: a timeout of 250 sleeps three times, 300 ms
                        // in all; zero or a negative value skips the wait.
                        if (splashTimeOut > 0) {
                            while (wait < splashTimeOut) {
                                sleep(100);
                                wait += 100;
                            }
                        }
                    } catch (Exception e) {
                        // an interrupted wait just continues with the launch below
                    } finally {
                        // Because this sits in finally, it runs even when the sleep is
                        // interrupted. Webview-only permanent mode needs no server call: the URLs
                        // come from static configuration and WebActivity opens at once.
                        if (SwingVariable.IS_WEBVIEW_ONLY && SwingVariable.IS_PERMERNENT) {
                            // This call clears the stored flag, so the first-run URL is stored
                            // only on the very first launch, while homeUrl is written in both
                            // branches.
                            if (isFirstRun() ) {
                                SwingVariable.IS_FIRST_RUN = true;
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", SwingVariable.WEBVIEW_FIRST_RUN_SRC).apply();
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                            }

                            //Open Activity
                            Intent openWebActivity = new Intent(Splash.this, WebActivity.class);
                            openWebActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Forwards a deep-link URI that started the splash, an optional start
                            // URL from SwingVariable.INIT_LOAD_URL, and the push payload extra,
                            // which may be null; every launch path in this class sets these same
                            // three values.
                            if (getIntent() != null && getIntent().getData() != null) {
                                openWebActivity.setData(getIntent().getData());
                            }
                            if (SwingVariable.INIT_LOAD_URL != null) {
                                openWebActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }
                            openWebActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            startActivity(openWebActivity);

                            // close this activity
                            finish();
                        } else {
                            // Device info is posted without waiting for its result; navigation
                            // depends only on requestForHomeUrl. Both requests are queued from
                            // this background thread, and Volley delivers their callbacks on the
                            // main thread, where the error views are touched.
                            updateDeviceInfo();
                            requestForHomeUrl(initRequestUrl);
                            System.out.println("load request Url");
                        }
                    }
                }
            };

            // start thread
            splashThread.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Fallback used after the init request fails: rebuilds the init data from the last
     * successfully fetched response and continues to WebActivity as if that response had just
     * arrived.
     */
    private void readInitDataFromLocal(){
        try{
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // When nothing has been cached yet, the default cannot be parsed as JSON; the
            // exception is caught below, no activity is launched, and the error panel stays up for
            // a retry.
            String initDataJsonString =   pref.getString("initData","");
            JSONObject buildCodeJson = new JSONObject(initDataJsonString);
            SwingSingleton.getInstance().setInitData(buildCodeJson);
            // Must run after setInitData, since loadInitData reads the object back from the
            // singleton.
            loadInitData();
            Intent openWebActivity = new Intent(Splash.this, WebActivity.class);
            openWebActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null && getIntent().getData() != null) {
                openWebActivity.setData(getIntent().getData());
            }
            if (SwingVariable.INIT_LOAD_URL != null) {
                openWebActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
            }
            openWebActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
            startActivity(openWebActivity);

            // close this activity
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Extracts the home URL, and on first run a separate first-run URL, from the "main_home" entry
     * of the init data and writes them to default preferences; a JSONException on any of the outer
     * fields leaves preferences unchanged.
     */
    private void loadInitData() {
        try {
            JSONObject menuObj = (JSONObject) SwingSingleton.getInstance().getInitData().get("main_home");
            String menuFlag = menuObj.getString("menuFlag");
            String linkUrl = menuObj.getString("linkUrl");
            String firstRunUrl = null;
            // linkMeta is itself a JSON document encoded as a string, so it is parsed separately;
            // a malformed value is only printed and leaves firstRunUrl null.
            String linkMeta = menuObj.getString("linkMeta");
            try {
                JSONObject metaLinkJsonObj = new JSONObject(linkMeta);
                // A first-run URL is taken only when webviewSpecificUrlYn is exactly "Y"; if it is
                // absent or has any other value, such as "N", the home URL is used alone.
                if (metaLinkJsonObj.has("webviewSpecificUrlYn") && "Y".equals(metaLinkJsonObj.getString("webviewSpecificUrlYn")) ) {
                    firstRunUrl = metaLinkJsonObj.getString("webviewUrlFirstRun");
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }

            // Any other menuFlag writes nothing, leaving homeUrl as an earlier run stored it.
            if ("MAIN_HOME".equals(menuFlag)) {
                // isFirstRun is evaluated first, so the stored flag is cleared on the first launch
                // even when no first-run URL is present.
                if (isFirstRun() && firstRunUrl != null) {
                    SwingVariable.IS_FIRST_RUN = true;
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", firstRunUrl).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true exactly once per install: the first call records the install timestamp and
     * clears the "firstrun" flag, and every later call returns false.
     */
    private boolean isFirstRun() {
        if (prefs.getBoolean("firstrun", true)) {
            String pattern = "yyyy/MM/dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String nowDateStr = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            // Recorded in local time as year/month/day with 24-hour time, in the default
            // preferences rather than in prefs.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(SwingVariable.APP_INSTALL_DATE_PROPERTY, nowDateStr).apply();
            // commit writes synchronously, so the cleared flag is on disk before this method
            // returns and a quick relaunch cannot see a first run twice.
            prefs.edit().putBoolean("firstrun", false).commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts form parameters describing the app and device to the update-device endpoint; the
     * response and any error are only logged.
     */
    private void updateDeviceInfo() {
        final String initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/app_device/update-device");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, initRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error");
                    }
                }) {
            // Volley calls getParams when it builds the POST body, so the Build and package values
            // are read at send time; every value is a string, with the device details packed into
            // one JSON string under "deviceInfor".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("appId",SwingVariable.APP_ID);
                params.put("platform","AND");

                String manufacturer = Build.MANUFACTURER;
                String model        = Build.MODEL;
                int version         = Build.VERSION.SDK_INT;
                String versionRelease     = Build.VERSION.RELEASE;

                // radio firmware version of the device
                String radioVersion = Build.getRadioVersion();

                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("deviceInfor", rJsonObj.toString());

                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("metaValue","");
                return params;
            }

            // The same identifying headers the init request sends: app id, Android ID and package
            // name.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name",SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        // Each call makes its own queue and stops it once its only request finishes, so the
        // queue's dispatcher threads do not linger.
        RequestQueue requestQueue = Volley.newRequestQueue(Splash.this);
        int timeoutInMs = 2000;
        int maxNumRetries = 3;
        float backoffMultiplier = 1;
        // With a backoff multiplier of 1, Volley doubles the timeout after each failed attempt, so
        // the four attempts allow 2000, 4000, 8000 and 16000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, maxNumRetries, backoffMultiplier));

        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.stop();
            }
        });
    }
    /**
     * Fetches init JSON for this app and version; on success it caches the data in memory and in
     * preferences and opens WebActivity, while a parse or network failure shows the error panel
     * and falls back to readInitDataFromLocal.
     */
    private void requestForHomeUrl(String api_link){
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;

        // Parameters are concatenated without URL encoding, giving the form
        // api_link?app=…&menu=…&version_value=…&platform=AND, filled with the app id, menu type
        // and installed versionName.
        String initAppUrl = api_link+"?app="+ SwingVariable.APP_ID +"&menu="+SwingVariable.PT_TYPE+"&version_value="+versionName+"&platform=AND";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, initAppUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                        try{
                            JSONObject responseJsonObj = new JSONObject(response);
                            // Kept in the singleton for loadInitData, and the raw string is
                            // persisted so a later failed request can still start from this data.
                            SwingSingleton.getInstance().setInitData(responseJsonObj);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("initData",response);
                            editor.apply();
                            loadInitData();
                            Intent openWebActivity = new Intent(Splash.this, WebActivity.class);
                            openWebActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getIntent() != null && getIntent().getData() != null) {
                                openWebActivity.setData(getIntent().getData());
                            }
                            if (SwingVariable.INIT_LOAD_URL != null) {
                                openWebActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }
                            openWebActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            startActivity(openWebActivity);

                            // close this activity
                            finish();
                        }catch(JSONException e){
                            e.printStackTrace();
                            // A body that is not valid JSON is handled like a network error: the
                            // message is shown, then the cached data is tried.
                            api_error_layout.setVisibility(View.VISIBLE);
                            error_code_textview.setText(e.toString());
                            readInitDataFromLocal();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on the main thread through Volley's delivery, only after all
                        // retries are used up.
                        api_error_layout.setVisibility(View.VISIBLE);
                        error_code_textview.setText(error.toString());
                        readInitDataFromLocal();
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name",SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(Splash.this);
        int timeoutInMs = 2000;
        int maxNumRetries = 2;
        float backoffMultiplier = 1;
        // Two retries with a doubling timeout give three attempts of 2000, 4000 and 8000 ms, about
        // 14 seconds before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutInMs, maxNumRetries, backoffMultiplier));

        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.stop();
            }
        });
    }
}
