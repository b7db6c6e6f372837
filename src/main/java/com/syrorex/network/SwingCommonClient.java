/*
 * Static helpers tie push notifications, login and device-token registration to the shared web
 * activity and user state held in SwingSingleton. runPushNotification routes a push payload either
 * into the main web view, as a page navigation or a script command, or into a confirmation dialog,
 * always through runOnUiThread. The three network methods each post a Volley form request on a
 * queue of their own and stop that queue once the request finishes. Their success paths chain:
 * makeUserToLogin calls loginToUser, which stores the user and then calls
 * updateDeviceTokenOperation; a failed login drops to guestUserToLogin, which also ends in the
 * token update.
 */
package com.syrorex.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwingCommonClient {

    /**
     * Returns true for payloads without a link, for menu navigation links, and for other links
     * carrying a target marker; a plain link with no marker returns false, though it is still
     * handed to HandleIntent.
     */
    public static boolean runPushNotification(HashMap pushMap, Context context){
        if(pushMap.get("linkUrl") != null) {
            String linkUrl = (String)pushMap.get("linkUrl");
            // 스윙 메뉴 내비 명령어 처리 - 스윙 페이지 실행이거나 스윙 스크립트 명령어 실행 처리 가능.
            if(linkUrl.indexOf("cdn.example/public_src/html/api/menu_navi.html") >= 0) {
                Uri uri = Uri.parse(linkUrl);
                // "app_page" opens the nested link as a page, through the same HandleIntent path
                // that ordinary links use below.
                if("app_page".equals(uri.getQueryParameter("function")) && uri.getQueryParameter("linkUrl") != null) {
                    String linkCommand = uri.getQueryParameter("linkUrl");
                    SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 스윙 페이지 이동 실행
                            SwingSingleton.getInstance().getWebActivity().HandleIntent(linkCommand);
                        }
                    });

                } else if ("command".equals(uri.getQueryParameter("function")) && uri.getQueryParameter("linkUrl") != null) {
                    String linkCommand = uri.getQueryParameter("linkUrl");
                    // JSONObject.quote wraps the argument in double quotes and escapes quotes and
                    // backslashes, so an argument abc becomes
                    // swingDeviceScript.handleCommand("abc") and always stays a single script
                    // string literal.
                    final String runCommand = "swingDeviceScript.handleCommand(" + JSONObject.quote(linkCommand) + ")";
                    SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 스윙 펑션 실행
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                SwingSingleton.getInstance().getWebActivity().getMainWebView().evaluateJavascript(runCommand, null);
                            }
                        }
                    });
                }
                // True is returned even when "function" matches neither case, and then nothing is
                // run.
                return true;
            }
            // 스윙 메뉴 내비 이외 명령어
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 스윙 페이지 이동 실행
                    SwingSingleton.getInstance().getWebActivity().HandleIntent(linkUrl);
                }
            });
            // #target=_system혹은 #target=_blank가 있는 경우
            return linkUrl.indexOf("#target=_system") >= 0 || linkUrl.indexOf("#target=_blank") >= 0;
        } else {
            // With no link, the payload is read as a text message; a missing title or body gives a
            // null value that the dialog receives as it is.
            final String title = (String)pushMap.get("title");
			final String body = (String)pushMap.get("body");
            // The dialog is shown only when this flag is set, but true is returned either way.
            if(SwingVariable.IS_NOTIFICATION_SHOW_DIALOG_FOR_MSG) {
                SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while building or showing the dialog is swallowed, so a
                        // failure here never reaches the caller's thread.
                        try {
                            new AlertDialog.Builder(SwingSingleton.getInstance().getWebActivity()).
                                    setCancelable(false).
                                    setTitle(title).
                                    setMessage(body).
                                    setPositiveButton(SwingSingleton.getInstance().getWebActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        // The button has no action beyond closing the dialog,
                                        // which is the only way out because the dialog cannot be
                                        // cancelled.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).
                                    create().
                                    show();
                        } catch (Exception e) {
                            // ignore error
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Registers the push token with the API server for this app, device and, if known, user; it
     * returns at once and logs the outcome from the Volley callbacks.
     */
    public static void updateDeviceTokenOperation(final String deviceToken, final Context context) {

        // skip if device token is null
        if(deviceToken == null) {
            return;
        }

        Log.i("Push Token", "updateDeviceTokenOperation token : "+deviceToken);
        String checkLoginUrl = SwingVariable.getSwingAPIServerHttpUrl("/common/update-device-key");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, checkLoginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                        Log.i("Push Token", "updateDeviceTokenOperation Success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Push Token", "updateDeviceTokenOperation Error : "+ Arrays.toString(error.getStackTrace()));
                    }
                }
        ) {
            // Volley calls getParams when it builds the body, so the user fields are read at send
            // time, not when this method was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("token", deviceToken);
                params.put("platform", "android");
                params.put("flag", "ONS_V1");
                // user_db_id is sent only when a logged-in user with a db id is stored, so a token
                // sent before login is tied only to app_id and uuid.
                if(SwingSingleton.getInstance().getUserInfoModel() != null && SwingSingleton.getInstance().getUserInfoModel().getUserDbId() != null) {
                    params.put("user_db_id", SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
                }
                params.put("app_id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }

        };

        // Each call builds its own queue, which the finished listener below stops.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // A 2000 ms timeout with 3 retries and multiplier 1.0 allows up to four attempts, each
        // with a 2000 ms timeout, since a multiplier of 1.0 never lengthens it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                3,
                1.0f));
        requestQueue.add(stringRequest);
        // The queue is stopped after its one request ends, on success or error, so its worker
        // threads do not stay alive.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                //when done
                requestQueue.stop();
            }
        });
    }

    /**
     * Registers the user on the server with the shared temporary password, then logs in with that
     * same password.
     */
    public static void makeUserToLogin(final Context context, final String userId, final String userName, final boolean isAutoLogin) {

        String checkLoginUrl = SwingVariable.getSwingAPIServerHttpUrl("/user/join-client-user");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, checkLoginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        Log.i("Ret:", strResponse);

                        JSONObject response = null;
                        try {
                            response = new JSONObject(strResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An unparsable body leaves response null and an empty object has length
                        // 0; both count as no usable server reply and end the flow here.
                        if (response == null || response.length() == 0) {
                            Log.d("EXT-LOGIN", "disconnect_server");
                            return;
                        }

                        try {
                            Map<String, Object> resultMap = SwingUtils.jsonObjectToMap(response);
                            Boolean success = (Boolean) resultMap.get("success");

                            // A missing or non-true "success" is treated as failure, since only
                            // Boolean.TRUE matches.
                            if(Boolean.TRUE.equals(success)) {
                                // 성공하면 로그인 한다
                                loginToUser(context, userId, SwingVariable.TMP_PW, SwingVariable.APP_ID, isAutoLogin);
                            } else {
                                String errorCode = (String) resultMap.get("errorCode");
                                // An id the server already knows is not an error here: the same
                                // login follows as on success, and any other error code ends the
                                // flow silently.
                                if("EXIST_USER_ID".equals(errorCode)) {
                                    loginToUser(context, userId, SwingVariable.TMP_PW, SwingVariable.APP_ID, isAutoLogin);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures end the flow with no login and no log entry.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_string_id", userId);
                params.put("user_name", userName);
                // This must match the password loginToUser receives from the success path, since
                // that call uses the same SwingVariable.TMP_PW.
                params.put("password", SwingVariable.TMP_PW);
                params.put("id_type", SwingVariable.DEFAULT_IDTYPE);
                params.put("app_id", SwingVariable.APP_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                3,
                1.0f));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                //when done
                requestQueue.stop();
            }
        });
    }

    /**
     * Sets up a local guest session without contacting a login endpoint; isAutoLogin is not read
     * here.
     */
    public static void guestUserToLogin(final Context context, final String userId, final String userName, final boolean isAutoLogin){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SwingVariable.ID_PROPERTY, userId);
        // commit writes synchronously, so the stored id is on disk before the token update starts.
        editor.commit();

        UserInfoModel userInfoModel = new UserInfoModel();

        userInfoModel.setUserId(String.valueOf(userId));
        userInfoModel.setUserName(userName);

        SwingSingleton.getInstance().setUserInfoModel(userInfoModel);

        // Only the id and name are set on this model, not the db id that the token request reads
        // when it checks for a user.
        updateDeviceTokenOperation(SwingSingleton.getInstance().getDeviceToken(), context);
    }

    /**
     * Logs in on the server; on success it stores the returned user in preferences and the
     * singleton, and on any reply with no true "success" it falls back to the guest session.
     */
    public static void loginToUser(final Context context, final String userId, final String password, final String appId, final boolean isAutoLogin){

        String checkLoginUrl = SwingVariable.getSwingAPIServerHttpUrl("/user/login-client-user");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, checkLoginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);

                        Map<String, Object> resultMap = null;
                        try {
                            JSONObject json = null;
                            json = new JSONObject(response);
                            resultMap = SwingUtils.jsonObjectToMap(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON ends the flow with no guest fallback, unlike
                            // a parsed reply without success.
                            return;
                        }

                        Boolean success = (Boolean) resultMap.get("success");
                        if(Boolean.TRUE.equals(success)){
                            Map<String, Object> map = null;
                            try {
                                map = SwingUtils.jsonObjectToMap((JSONObject) resultMap.get("user_info"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            UserInfoModel userInfoModel = new UserInfoModel();

                            // String.valueOf turns a missing key into the text "null", so a reply
                            // without userDbId stores the string "null" rather than a Java null.
                            userInfoModel.setUserDbId(String.valueOf(map.get("userDbId")));
                            userInfoModel.setUserId(String.valueOf(map.get("userStringId")));
                            userInfoModel.setUserName(String.valueOf(map.get("userName")));

                            editor.putString(SwingVariable.ID_PROPERTY, userInfoModel.getUserId());
                            editor.putString(SwingVariable.ID_DB_ID_PROPERTY, userInfoModel.getUserDbId());
                            // Both the string id and the db id are stored, whereas the guest path
                            // stores only the string id.
                            editor.commit();

                            // 유저 정보 저장
                            SwingSingleton.getInstance().setUserInfoModel(userInfoModel);

                            // The model must be set in the singleton first, because the token
                            // request reads the user db id from there at send time.
                            updateDeviceTokenOperation(SwingSingleton.getInstance().getDeviceToken(), context);

                        } else {
                            // Any parsed reply without success, such as a wrong password, lands in
                            // the guest session with the fixed guest id and nickname.
                            guestUserToLogin(context, SwingVariable.GUEST_ID, SwingVariable.GUEST_NICK, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_string_id", userId);
                params.put("password", password);
                params.put("id_type", SwingVariable.DEFAULT_IDTYPE);
                params.put("app_id", SwingVariable.APP_ID);

                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                3,
                1.0f));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                //when done
                requestQueue.stop();
            }
        });
    }
}
