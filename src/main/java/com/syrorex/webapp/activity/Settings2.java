/*
 * Builds the settings screen: it shows the app version, a hidden diagnostics dialog, links to
 * other screens, and a switch that turns push notifications on or off. Clicks on the notification
 * row, bookmark row and login button all go through one shared listener that picks a screen by
 * view id. The notification switch writes its state to default shared preferences and to a static
 * flag on SwingVariable, then tells OneSignal to match. The receiver registered in onCreate closes
 * this screen on a local "handle_intent" broadcast and is unregistered in onDestroy. A static
 * applychanges flag, set from outside, makes the next onResume rebuild the screen.
 */
package com.syrorex.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

public class Settings2 extends AppCompatActivity {

    LinearLayout settings_bookmark_item_layout;
    LinearLayout settings_notification_list_item;
    LinearLayout webview_top_button;
    TextView version_text;
    TextView appinfo_text;
    SwitchCompat notification_settings_switch;
    /**
     * Counts taps on the app info text; it is set to zero only in onCreate, so once it reaches
     * three every further tap shows the dialog again.
     */
    int appInfoClickCount = 0;
    Button settings_login_button;
    Button settings_logout_button;

    SwitchCompat Auto_hide_toolbar_switch;
    SwitchCompat banner_toggle_switch;
    SwitchCompat interstitial_toggle_switch;
    SwitchCompat Hide_toolbar_switch;
    SwitchCompat TopButton_toggle;

    String player_id;
    BroadcastReceiver mMessageReceiver;

    /**
     * Static so other screens can ask for a rebuild without a reference to this activity; onResume
     * reads it and clears it.
     */
    public static boolean applychanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This sets the app-wide default night mode, not just this screen's, so other activities
        // created afterwards also start in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // set light status bar COLOR -------------------------------------------------------------------------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23 (M), hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.settings_layout);

        // Any local broadcast with action "handle_intent" closes this screen, whatever the intent
        // carries.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Settings2.this.finish();
            }
        };
        // Registered with the in-process LocalBroadcastManager; the matching unregister is in
        // onDestroy, so each created instance holds exactly one registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("handle_intent"));

        webview_top_button = (LinearLayout) findViewById(R.id.webview_top_button);

        settings_notification_list_item = (LinearLayout) findViewById(R.id.settings_notification_list);
        settings_notification_list_item.setOnClickListener(itemClick);

        settings_bookmark_item_layout = (LinearLayout) findViewById(R.id.settings_bookmarks_item);
        settings_bookmark_item_layout.setOnClickListener(itemClick);

        settings_login_button = (Button) findViewById(R.id.settings_login_button);
        settings_login_button.setOnClickListener(itemClick);

        version_text = (TextView) findViewById(R.id.version_textview);
        appinfo_text = (TextView) findViewById(R.id.appinfo_textview);
        appInfoClickCount = 0;
        // tapping the app info three times shows a diagnostics dialog
        appinfo_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps one and two only bump the counter and return; on tap three the count is 3,
                // the check fails, and the dialog is built.
                appInfoClickCount++;
                if (appInfoClickCount < 3) {
                    return;
                }

                String messageContent = "";
                messageContent += "DEVICE TOKEN:" + SwingSingleton.getInstance().getDeviceToken() + "\n";
                messageContent += "APP ID:" + "YOUR_ONESIGNAL_APP_ID" + "\n";
                messageContent += "ANDROID_ID:" + SwingVariable.ANDROID_ID + "\n";
                messageContent += "ANDROID_PACKAGE_NAME:" + SwingVariable.ANDROID_PACKAGE_NAME + "\n";
                messageContent += "WEBVIEW_FIRST_RUN_SRC:" + SwingVariable.WEBVIEW_FIRST_RUN_SRC + "\n";
                messageContent += "WEBVIEW_LOAD_SRC:" + SwingVariable.WEBVIEW_LOAD_SRC + "\n";
                messageContent += "IS_PERMERNENT:" + SwingVariable.IS_PERMERNENT + "\n";
                messageContent += "IS_WEBVIEW_ONLY:" + SwingVariable.IS_WEBVIEW_ONLY + "\n";
                messageContent += "PRODUCT_TYPE:" + SwingVariable.PRODUCT_TYPE + "\n";
                messageContent += "CERTIFICATE_SHA1:" + SwingVariable.CERTIFICATE_SHA1 + "\n";
                messageContent += "VERSION_CODE:" + Build.VERSION.SDK_INT + "\n";
                messageContent += "VERSION_RELEASE:" + Build.VERSION.RELEASE + "\n";
                messageContent += "MANUFACTURER:" + Build.MANUFACTURER + "\n";
                messageContent += "MODEL:" + Build.MODEL + "\n";

                // A plain TextView serves as the dialog body so that a long press on it can copy
                // the whole report.
                TextView showText = new TextView(Settings2.this);
                showText.setText(messageContent);
                showText.setPadding(50, 50, 50, 50);

                showText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the full report text; returning true consumes the long press so
                        // no other long-click handling runs.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        TextView showTextParam = (TextView) v;
                        clipboard.setText(showTextParam.getText());
                        Toast.makeText(v.getContext(), "Text in clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings2.this);
                builder.setView(showText);
                AlertDialog dialog = builder.create();
                dialog.setTitle("");
                dialog.setCancelable(true);
                dialog.show();

            }
        });

        // With flags 0, only the basic package fields are filled, which include versionName.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;

        // The prefix string gets a trailing space before the version name, so a prefix of
        // "Version" and a name of "1.2" display as "Version 1.2".
        version_text.setText(String.format("%s%s", getString(R.string.version_prefix) + " ", versionName));

        notification_settings_switch = (SwitchCompat) findViewById(R.id.notification_setting_switch);
        UpdateButtons();

        // The initial state is set before the listener is attached, so restoring it does not write
        // preferences or call OneSignal.
        notification_settings_switch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);

        notification_settings_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // buttonView.isChecked() gives the same value as the isChecked parameter, so
                // exactly one of the two branches runs.
                if (buttonView.isChecked()) {
                    // commit() writes synchronously; the state is stored as the string "enabled"
                    // or "disabled" under Notification_switch_data.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("Notification_switch_data", "enabled").commit();
                    SwingVariable.IS_NOTIFICATION_SETTING = true;
                    // The static ChangeListener flag on WebActivity is raised only when
                    // notifications are turned on; turning them off leaves it unchanged.
                    WebActivity.ChangeListener = true;

                } else if (!buttonView.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("Notification_switch_data", "disabled").commit();
                    SwingVariable.IS_NOTIFICATION_SETTING = false;
                }
                // disablePush takes the inverse of the setting: switch on gives
                // IS_NOTIFICATION_SETTING true, so push is not disabled.
                OneSignal.disablePush(!SwingVariable.IS_NOTIFICATION_SETTING);
            }
        });

    }

    /**
     * Reads LoginIdData from default shared preferences, with an empty string as the default when
     * nothing has been stored.
     */
    private void UpdateButtons() {
        String getLoginId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LoginIdData", "");
        if (!getLoginId.isEmpty()) {
        } else if (getLoginId.isEmpty()) {
        }
    }


    /**
     * Shared by the notification row, the bookmark row and the login button; each click starts a
     * new activity instance on top of this one, and ids not listed are ignored.
     */
    public View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.settings_notification_list) {
                // open notification list
                Intent open_notif_list = new Intent(Settings2.this, NotificationList.class);
                startActivity(open_notif_list);

            } else if (id ==R.id.settings_bookmarks_item) {
                // open bookmarks
                Intent open_bookmark_list = new Intent(Settings2.this, Bookmarks.class);
                startActivity(open_bookmark_list);

            } else if (id == R.id.settings_login_button) {
                // open login
                Intent intent = new Intent(Settings2.this, LoginActivity.class);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onResume() {

        // recreate() runs before super.onResume(), and the flag is cleared right after, so the
        // rebuilt instance's own onResume does not recreate it again.
        if (applychanges) {
            recreate();
            applychanges = false;
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; otherwise the destroyed
        // activity would stay referenced and could still be told to finish.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute needs; it
     * closes the screen the same way the broadcast receiver does.
     */
    public void onBack(View view) {
        finish();
    }
}
