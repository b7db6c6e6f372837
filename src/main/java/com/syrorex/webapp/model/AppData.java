/*
 * Empty model class that has no fields and no methods.
 */
package com.syrorex.webapp.model;

public class AppData {
}
