/*
 * Plain holder of a bookmark's title, link and host URL.
 */
package com.syrorex.webapp.datamember;

public class DataList_Bookmarks {
    public String Bookmark_title;
    public String Bookmark_link;
    public String Host_url;

}
