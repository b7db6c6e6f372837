/*
 * Shows saved bookmarks in a RecyclerView and lets the user delete them. Bookmarks live in the
 * private SharedPreferences file PREFERENCES_NAME as three JSON string arrays under the keys
 * links, title and webhost. These arrays are kept parallel, so the same index in each describes
 * one bookmark. onCreate builds the list and adapter, then runs LoadBookmarks, which decodes the
 * arrays with Gson and appends one DataList_Bookmarks per link. deleteBookmark asks for
 * confirmation, removes one index from all three arrays, writes them back and rebuilds the
 * activity.
 */
package com.syrorex.webapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorex.webapp.R;
import com.syrorex.webapp.adapter.BookmarkAdapter;
import com.syrorex.webapp.datamember.DataList_Bookmarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bookmarks extends AppCompatActivity {

    /**
     * Keys into the per-item map built while loading; TAG_HOST has the same text as the preference
     * key for hosts.
     */
    public static String TAG_TITLE = "title";
    public static String TAG_LINK = "link";
    public static String TAG_HOST = "webhost";
    RecyclerView.Adapter bookmark_Adapter;
    RelativeLayout relativeLayout;
    RecyclerView bookMarkListView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list shared with the adapter; loading appends to it, so the adapter has to be
     * notified after each change.
     */
    private List<DataList_Bookmarks> Arraydatalist;
    private Myinterface myinterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_bookmarks);
        Arraydatalist = new ArrayList<DataList_Bookmarks>();
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        bookMarkListView = (RecyclerView) findViewById(R.id.bookmarks_recyclerview);
        bookmark_Adapter = new BookmarkAdapter(this, Arraydatalist, (WebActivity) myinterface);
        bookMarkListView.setAdapter(bookmark_Adapter);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bookMarkListView.getLayoutParams();
        // Layout params margins are in pixels, so this offset is 200 px regardless of screen
        // density.
        params.topMargin = 200;
        bookMarkListView.setLayoutParams(params);
        linearLayoutManager = new LinearLayoutManager(this);
        bookMarkListView.setLayoutManager(linearLayoutManager);
        bookMarkListView.setHasFixedSize(true);
        // Bookmarks are read only after the adapter and layout manager are attached, so appended
        // items show at once.
        new LoadBookmarks().execute();
    }

    public void finishact(View view) {
        finish();
    }

    private class LoadBookmarks extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            // All the work is posted back to the main thread, so reading preferences, parsing and
            // adapter updates run there rather than on the background thread; RecyclerView
            // adapters may only be changed on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
                    String bookmarklinks = sharedPreferences.getString("links", null);
                    String titles = sharedPreferences.getString("title", null);
                    String bookmarkhost = sharedPreferences.getString("webhost", null);
                    // Only links and titles are checked for presence; the host list is indexed
                    // alongside them, so it is expected to be stored too and to be at least as
                    // long as links.
                    if (bookmarklinks != null && titles != null) {                  //check stored json values are not null
                        Gson gson = new Gson();
                        ArrayList<String> linkarray = gson.fromJson(bookmarklinks, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        ArrayList<String> titlearray = gson.fromJson(titles, new TypeToken<ArrayList<String>>() {
                        }.getType());//convert json value to arraylist value
                        ArrayList<String> faviconarray = gson.fromJson(bookmarkhost, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        for (int i = 0; i < linkarray.size(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            final DataList_Bookmarks dataMembers = new DataList_Bookmarks();
                            // An empty stored title is replaced by a 1-based placeholder, e.g.
                            // index 0 becomes Bookmark 1 and index 2 becomes Bookmark 3.
                            if (titlearray.get(i).length() == 0) {
                                map.put(TAG_TITLE, "Bookmark " + (i+1));
                            } else {
                                map.put(TAG_TITLE, titlearray.get(i));
                            }
                            map.put(TAG_LINK, linkarray.get(i));
                            map.put(TAG_HOST, faviconarray.get(i));
                            dataMembers.Bookmark_title = map.get(TAG_TITLE);
                            dataMembers.Bookmark_link = map.get(TAG_LINK);
                            dataMembers.Host_url = map.get(TAG_HOST);
                            Arraydatalist.add(dataMembers);
                            // Notifying after each append makes the list grow item by item.
                            bookmark_Adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            return null;
        }

        protected void onPostExecute(String args) {
        }
    }

    /**
     * Only link is used to find the entry; the title and host arguments are not consulted.
     */
    public void deleteBookmark(final String title, final String link, final String host) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Confirm that you want to delete this bookmark?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
                        String bookmarklinks = sharedPreferences.getString("links", null);
                        String titles = sharedPreferences.getString("title",null);
                        String hosts = sharedPreferences.getString("webhost",null);
                        // Nothing is changed unless all three arrays are stored.
                        if (bookmarklinks != null && titles != null && hosts != null){
                            final Gson gson = new Gson();
                            ArrayList<String> array = gson.fromJson(bookmarklinks, new TypeToken<ArrayList<String>>()
                            {}.getType());
                            ArrayList<String> arraytitle = gson.fromJson(titles,new TypeToken<ArrayList<String>>()
                            {}.getType());
                            ArrayList<String> arrayhost = gson.fromJson(hosts,new TypeToken<ArrayList<String>>()
                            {}.getType());
                            // indexOf returns the first matching link, so with duplicate links
                            // only the earliest bookmark is removed; removing the same index from
                            // all three lists keeps them aligned.
                            int index = array.indexOf(link);
                            array.remove(index);
                            arraytitle.remove(index);
                            arrayhost.remove(index);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("links", new Gson().toJson(array));
                            editor.putString("title",new Gson().toJson(arraytitle));
                            editor.putString("webhost", new Gson().toJson(arrayhost));
                            // apply writes to disk asynchronously but updates the in-memory
                            // preferences at once, so the reload that follows reads the new
                            // arrays.
                            editor.apply();
                            bookmark_Adapter.notifyDataSetChanged();
                            // recreate rebuilds the activity, whose onCreate starts with an empty
                            // list and loads the bookmarks again from the saved arrays.
                            recreate();
                            new LoadBookmarks().execute();
                        }
                        dialog.dismiss();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
