/*
 * Integer codes for menu entries: 0 for name, 1 for link.
 */
package com.syrorex.webapp.datamember.code;

public class MenuType {
    public static final int MENU_NAME = 0;
    public static final int MENU_LINK = 1;
}
