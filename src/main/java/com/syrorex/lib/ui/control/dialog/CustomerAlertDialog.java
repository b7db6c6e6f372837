/*
 * Alert dialog subclass that adds nothing beyond the platform AlertDialog.
 */
package com.syrorex.lib.ui.control.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class CustomerAlertDialog extends AlertDialog {
    public CustomerAlertDialog(Context context) {
        super(context);
    }
}
