/*
 * Plain holder for a user's id, database id and name, with getters and setters that do no checks;
 * fields that are never set stay null.
 */
package com.syrorex.webapp.model;

public class UserInfoModel {

    private String userId;
    private String userDbId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDbId() {
        return userDbId;
    }

    public void setUserDbId(String userDbId) {
        this.userDbId = userDbId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
