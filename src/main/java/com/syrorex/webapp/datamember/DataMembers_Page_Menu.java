package com.syrorex.webapp.datamember;

public class DataMembers_Page_Menu {

    // To be changed according to your own logic
    public String value;
    public String imgurl;
    public String postTitle;
    public String postdescription;
    public String posturl;
    public String date;
    public String postContent;

}
