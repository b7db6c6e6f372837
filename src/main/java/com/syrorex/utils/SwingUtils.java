/*
 * Static helpers that share no state: converting a JSON object into string or object maps, testing
 * whether text parses as JSON, and reading or opening notification settings.
 */
package com.syrorex.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.syrorex.webapp.activity.Settings2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingUtils {

    /** the push message's fields (title, body, linkUrl, ...) as strings */
    public static HashMap<String, String> convertOnsToModel(JSONObject pushData) throws JSONException {
        HashMap<String, String> pushMap = new HashMap<>();
        Iterator<String> keys = pushData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys whose value is JSON null are left out of the map entirely. getString turns
            // other values into text, so a number 5 becomes "5" and a nested object becomes its
            // JSON text.
            if (!pushData.isNull(key)) {
                pushMap.put(key, pushData.getString(key));
            }
        }
        return pushMap;
    }

    /** one level deep: nested objects stay JSONObject, JSON null becomes null */
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.isNull(key) ? null : jsonObject.get(key));
        }
        return map;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. For example, "{}" and
     * "[1]" return true, while "5" or "abc" returns false.
     */
    public static boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String isNotificationEnabled(Context context) {
        // The answer comes back as the text "true" or "false", not as a boolean.
        return String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    /** the system's notification settings page of this app */
    public static void goToNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** the app's own settings screen, which holds the notification switch */
    public static void goToNotificationSettingInApp(Context context) {
        context.startActivity(new Intent(context, Settings2.class));
    }
}
