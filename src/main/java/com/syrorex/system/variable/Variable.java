/*
 * Holds two process-wide mutable static strings, both null until assigned.
 */
package com.syrorex.system.variable;

public class Variable {

    public static String APP_ID = null;
    public static String TMP_PW = null;

}
