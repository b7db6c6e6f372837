/*
 * Holds one mutable value, an admin image URL string, behind a plain getter and setter pair.
 */
package com.syrorex.webapp.model;

public class BuildData {

    private String adminImageUrl;

    public String getAdminImageUrl() {
        return adminImageUrl;
    }

    public void setAdminImageUrl(String adminImageUrl) {
        this.adminImageUrl = adminImageUrl;
    }
}
