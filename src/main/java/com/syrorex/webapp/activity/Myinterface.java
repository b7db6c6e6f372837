/*
 * Declares one callback that receives a string through HandleIntent.
 */
package com.syrorex.webapp.activity;

public interface Myinterface {
    void HandleIntent(String data);
}
