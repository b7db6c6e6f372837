/*
 * Sets up process-wide services at app start. It loads an ad handler by class name, stores it in
 * SwingSingleton and initializes it. It then resets data through SwingVariable and, when a
 * OneSignal app ID is set, registers push handlers. Foreground pushes can be passed to
 * SwingCommonClient.runPushNotification, while an opened push starts WebActivity or Splash with
 * the push's extra data plus title and body. The OneSignal user ID is stored as the device token
 * and reported at startup and again on subscription; the activity callbacks are empty and the
 * permission callback only logs.
 */
package com.syrorex.webapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OSDeviceState;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication
        extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver, OSSubscriptionObserver, OSPermissionObserver {


    /**
     * The whole OneSignal setup in onCreate runs only when this constant is non-empty; it is
     * passed unchanged to OneSignal.setAppId.
     */
    private static final String ONESIGNAL_APP_ID = "";

    private Activity currentActivity;

    // Interface
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    //Define in app lifecycle observer
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The ad handler is created only when SwingVariable.IS_USE_ADMOB is set; otherwise this
        // method stores and initializes no ad object.
        if (SwingVariable.IS_USE_ADMOB) {
            Object objinstance;
            try {
                // The class is loaded by name, so it needs a public no-argument constructor and
                // must implement AdmobInterface for the cast to succeed.
                objinstance = Class.forName("com.syrorex.webapp.admob.AdmobHandler")
                        .getConstructor()
                        .newInstance();
                SwingSingleton.getInstance().setAdmobInterface((AdmobInterface) objinstance);

            } catch (Exception e) {
                // A missing class, failing constructor or failed cast is only printed, and startup
                // continues without storing a handler.
                e.printStackTrace();
            }


			// Initialization needs both a stored handler and a non-empty R.string.appid; if either
			// is missing, the handler is left uninitialized.
			if (SwingSingleton.getInstance().getAdmobInterface() != null && !(getString(R.string.appid) == null ||
					"".equals(getString(R.string.appid)))) {
                SwingSingleton.getInstance().getAdmobInterface().initialize(this);
            }

        }


        // Reset Data
        SwingVariable.resetDataByUserData(this);


        if (!ONESIGNAL_APP_ID.equals("")) {
            // Logging set to help debug issues, remove before releasing your app.

            // OneSignal Initialization
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId(ONESIGNAL_APP_ID);

            OneSignal.addSubscriptionObserver(this);
            OneSignal.addPermissionObserver(this);

            // Smart Notification Launch
            OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
                @Override
                public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {

                    OSNotification notification = notificationReceivedEvent.getNotification();
                    notification.getAdditionalData();

                    // With IS_SHOW_FOREGROUND set, completing with null keeps OneSignal from
                    // displaying the notification, and its data goes to runPushNotification
                    // instead; otherwise the notification is handed back for normal display.
                    if (SwingVariable.IS_SHOW_FOREGROUND) {
                        notificationReceivedEvent.complete(null);

                        JSONObject pushData = notification.getAdditionalData();

                        // A push without additional data still gets an object to carry title and
                        // body; for example, additional data {"url":"a"} becomes
                        // {"url":"a","title":...,"body":...}.
                        if (pushData == null) {
                            pushData = new JSONObject();
                        }

                        try {
                            pushData.put("title", notification.getTitle());
                            pushData.put("body", notification.getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HashMap<String, String> retMap = null;

                        try {
                            // If the conversion to a string map throws, the error is printed and
                            // nothing is shown, because the event was already completed with null.
                            retMap = SwingUtils.convertOnsToModel(pushData);
                            SwingCommonClient.runPushNotification(retMap, getBaseContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        notificationReceivedEvent.complete(notification);
                    }

                }
            });


            //------------------------------------------------------------------------
            //OS1 Notification Setting
            OneSignal.disablePush(!SwingVariable.IS_NOTIFICATION_SETTING);
            //------------------------------------------------------------------------

            OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {

                    String actionId = result.getAction().getActionId();
                    String type = result.getAction().getType().toString();

                    JSONObject returnData = result.getNotification().getAdditionalData();

                    // Same enrichment as the foreground handler: missing additional data becomes
                    // an empty object that then receives title and body.
                    if (returnData == null) {
                        returnData = new JSONObject();
                    }


                    try {
                        returnData.put("title", result.getNotification().getTitle());
                        returnData.put("body", result.getNotification().getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent i;

                    // When SwingSingleton holds a WebActivity, the tap opens WebActivity;
                    // otherwise the app is entered through Splash.
                    if (SwingSingleton.getInstance().getWebActivity() != null) {
                        i = new Intent(getApplicationContext(), WebActivity.class);
                        Log.d("Activity", "Push - WebActivity Activity Start");
                    } else {
                        i = new Intent(getApplicationContext(), Splash.class);
                        Log.d("Activity", "Push - Splash Activity Start");
                    }

                    // NEW_TASK is needed because startActivity is called on the application
                    // context, not an Activity; REORDER_TO_FRONT brings an existing instance
                    // forward instead of stacking another.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


                    // The data travels as a JSON string extra under push_data, so the receiver
                    // must parse it back.
                    i.putExtra("push_data", returnData.toString());

                    // The existing WebActivity also gets the object directly, since a reordered
                    // activity may be reused rather than recreated and keep its original Intent.
                    if (SwingSingleton.getInstance().getWebActivity() != null) {
                        SwingSingleton.getInstance().getWebActivity().setPushData(returnData);
                    }

                    startActivity(i);
                }
            });


            // The current user ID is stored as the device token and passed to
            // updateDeviceTokenOperation; onOSSubscriptionChanged repeats this once the device
            // becomes subscribed.
            OSDeviceState deviceState = OneSignal.getDeviceState();
            String userId = deviceState.getUserId();

            SwingSingleton.getInstance().setDeviceToken(userId);
            SwingCommonClient.updateDeviceTokenOperation(userId, getBaseContext());

        }

    }


    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Only a change from unsubscribed to subscribed updates the token; an unsubscribe or a
        // subscribed-to-subscribed change is only logged.
        if (!stateChanges.getFrom().isSubscribed() &&
                stateChanges.getTo().isSubscribed()) {
            //  OneSignal  Get user id.
            String userId = stateChanges.getTo().getUserId();

            SwingSingleton.getInstance().setDeviceToken(userId);
            SwingCommonClient.updateDeviceTokenOperation(userId, getBaseContext());
        }

        //print in logcat.
        Log.i("Debug", "onOSSubscriptionChanged: " + stateChanges);
    }

    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);
    }


}
