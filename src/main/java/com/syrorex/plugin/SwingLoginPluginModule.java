/*
 * Signs an external user in or out through SwingCommonClient. Logging out removes the stored
 * database id preference and then logs in as the guest user, using the guest id and nick.
 */
package com.syrorex.plugin;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.syrorex.network.SwingCommonClient;
import com.syrorex.webapp.system.resource.SwingVariable;

public class SwingLoginPluginModule {

    public void loginExternalUser(Context context, String id, String userName, String appId) {
        SwingCommonClient.makeUserToLogin(context, id, userName, false);
    }

    public void logoutExternalUser(Context context) {
        // commit() writes synchronously, so the id is already gone when the guest login starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(SwingVariable.ID_DB_ID_PROPERTY).commit();
        SwingCommonClient.guestUserToLogin(context, SwingVariable.GUEST_ID, SwingVariable.GUEST_NICK, false);
    }
}
