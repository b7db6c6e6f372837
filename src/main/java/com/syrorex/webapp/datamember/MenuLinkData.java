/*
 * Plain data holder for one menu entry: a title, content, a post URL, a value, an image URL and a
 * view type number, each with a getter and a setter that do no checks. Unset strings stay null,
 * and viewType stays 0.
 */
package com.syrorex.webapp.datamember;

public class MenuLinkData {

    private String postTitle;
    private String postContent;
    private String posturl;
    private String value;
    private String imgurl;
    private int viewType;

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPosturl() {
        return posturl;
    }

    public void setPosturl(String posturl) {
        this.posturl = posturl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
