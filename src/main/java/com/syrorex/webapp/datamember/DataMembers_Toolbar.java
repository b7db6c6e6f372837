package com.syrorex.webapp.datamember;

public class DataMembers_Toolbar {

    // To be changed according to your own logic
    public String value;
    public String imgurl;

}
