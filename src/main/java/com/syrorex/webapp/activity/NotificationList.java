/*
 * Shows a paged list of notifications fetched over HTTP from the notification-list endpoint.
 * onCreate sets up the toolbar and RecyclerView, then requests page 1. A scroll listener requests
 * the next page when the last item becomes fully visible. Each page comes from
 * CreateNotificationCall, which sends a Volley GET built by getCallUrl and passes the response
 * body to parsejson, which appends items to the list shared with the adapter. The counters mCount
 * and mPageSize and the flags isLoading and isFinishedLoad together decide when another page may
 * be requested.
 */
package com.syrorex.webapp.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.syrorex.webapp.R;
import com.syrorex.webapp.adapter.NotificationAdapter;
import com.syrorex.webapp.datamember.DataMembers_Page_Menu;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;
import com.syrorex.webapp.toolbar.NotificationRecyclerDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {
    static String[] temp = new String[20];
    public static String tContent;
    String seeMore;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    private List<DataMembers_Page_Menu> Arraydatalist;
    private RecyclerView.Adapter notification_adapter;
    /**
     * Base endpoint; paging and identity parameters are appended by getCallUrl.
     */
    private final String Notification_API_Link = SwingVariable.getSwingAPIServerHttpUrl("/webview/notification-list");
    /**
     * mPageSize items are requested per page; mCount is the 1-based number of the page last
     * requested.
     */
    int mPageSize = 10;
    int mCount = 1;
    /**
     * isFinishedLoad turns true once a page returns fewer than mPageSize items, and isLoading is
     * true while a request is in flight; either one blocks further page loads.
     */
    private boolean isFinishedLoad = false;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_notification_list);
        final Toolbar tb = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(tb);

        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tb.getLayoutParams();
        // The scroll and enter-always flags let the toolbar slide out when the list scrolls down
        // and come back on any upward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);//Hide the toolbar
        tb.setLayoutParams(params);
        Arraydatalist = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.notification_recyclerview);
        recyclerView.setHasFixedSize(true);
        notification_adapter = new NotificationAdapter(this, Arraydatalist);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(notification_adapter);
        NotificationRecyclerDecoration decoration = new NotificationRecyclerDecoration(150);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A new page is requested only when the last loaded item is fully on screen, no
                // request is pending and the last page has not yet arrived.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == Arraydatalist.size() - 1 && isFinishedLoad == false && isLoading == false) {
                    loadMoreItems();
                }
            }
        });
        CreateNotificationCall(getCallUrl(String.valueOf(mCount), String.valueOf(mPageSize)));
    }

    private String getCallUrl(String pageNo, String pageSize) {
        // Example for page 2 with size 10: the URL ends ?app=APP_ID&pageNo=2&pageSize=10. It is
        // followed by user_id when a user record with a database id exists and by
        // app_install_datetime when the install date preference is set.
        String callUrl = Notification_API_Link + "?app=" + SwingVariable.APP_ID + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        if (SwingSingleton.getInstance().getUserInfoModel() != null) {
            if (SwingSingleton.getInstance().getUserInfoModel().getUserDbId() != null) {
                callUrl += "&user_id=" + SwingSingleton.getInstance().getUserInfoModel().getUserDbId();
            }
        }
        String appInstallDatetimeStr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(SwingVariable.APP_INSTALL_DATE_PROPERTY, null);
        if (appInstallDatetimeStr != null) {
            callUrl += "&app_install_datetime=" + appInstallDatetimeStr;
        }

        return callUrl;
    }

    protected void CreateNotificationCall(final String url) {
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Ret:", response);
                                parsejson(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Decrementing undoes the increment made by loadMoreItems, so the
                                // next scroll requests the same page again; e.g. a failed page 3
                                // sets mCount back to 2, and the retry asks for page 3.
                                --mCount;
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("app-id", SwingVariable.APP_ID);
                        params.put("uuid", SwingVariable.ANDROID_ID);
                        params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                        return params;
                    }
                };
        // Each call builds its own request queue, which the finished listener below stops once its
        // request completes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A 20 second timeout and one retry; the backoff multiplier 1.0 makes the retry use the
        // same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // isLoading is set before the request is queued, so scroll events during the request do
        // not start another one.
        isLoading = true;
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Runs whether the request succeeded or failed; resetting isLoading lets the
                // scroll listener request again.
                requestQueue.getCache().clear();//clear all cache
                requestQueue.stop();
                isLoading = false;
            }
        });
    }

    public void loadMoreItems() {
        // The page number is advanced before the URL is built, and the error listener reverses
        // this on failure.
        ++mCount;
        CreateNotificationCall(getCallUrl(String.valueOf(mCount), String.valueOf(mPageSize)));
    }

    private void parsejson(String response) {
        if (!response.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray notificationArray = obj.getJSONArray("data");
                // A short page marks the end: 7 items with mPageSize 10 sets isFinishedLoad, while
                // exactly 10 items leaves paging open, so one more request is made.
                if (notificationArray.length() < mPageSize) {
                    isFinishedLoad = true;
                }
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject notificationObj = (JSONObject) notificationArray.get(i);
                    DataMembers_Page_Menu dataMembers = new DataMembers_Page_Menu();
                    dataMembers.postTitle = notificationObj.getString("messageTitle");
                    dataMembers.postdescription = notificationObj.getString("messageContent");
                    // regiDatetime holds epoch milliseconds, formatted as month/day and 24-hour
                    // time in the default time zone and locale.
                    Date date = new Date(Long.parseLong(notificationObj.getString("regiDatetime")));
                    String dateStr = new SimpleDateFormat("MM/dd HH:mm").format(date);
                    dataMembers.date = dateStr;
                    // messageMeta is itself a JSON string and is parsed separately; the image URL
                    // comes from it, while linkUrl is read from the notification object.
                    String messageMeta = notificationObj.getString("messageMeta");
                    JSONObject jsonObj = new JSONObject(messageMeta);
                    // A missing imageUrl or linkUrl yields null rather than an exception.
                    try {
                        dataMembers.imgurl = jsonObj.has("imageUrl") ? jsonObj.getString("imageUrl") : null;
                        seeMore = notificationObj.has("linkUrl") ? notificationObj.getString("linkUrl") : null;
                        dataMembers.posturl = seeMore;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Arraydatalist.add(dataMembers);
                    notification_adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void finishact(View view) {
        finish();
    }
}
