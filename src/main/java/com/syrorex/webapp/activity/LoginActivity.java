/*
 * Screen for signing in a user by typing an id and a name. The button reads and trims both fields
 * and refuses an empty id by marking that field with an error. Otherwise it passes both values to
 * SwingCommonClient.makeUserToLogin and closes the screen.
 */
package com.syrorex.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.network.SwingCommonClient;
import com.syrorex.webapp.R;

public class LoginActivity extends AppCompatActivity {

    EditText user_id_edit;
    EditText user_name_edit;
    Button login_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user_id_edit = (EditText) findViewById(R.id.login_user_id);
        user_name_edit = (EditText) findViewById(R.id.login_user_name);
        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = user_id_edit.getText().toString().trim();
                // Only the id is required; the name may be empty and is passed on as an empty
                // string.
                if (userId.isEmpty()) {
                    user_id_edit.setError("User ID");
                    return;
                }
                SwingCommonClient.makeUserToLogin(getApplicationContext(), userId, user_name_edit.getText().toString().trim(), false);
                // The screen closes right after the call without waiting for any login result,
                // which is why the application context is passed rather than this activity.
                finish();
            }
        });
    }

    /**
     * Closes the screen without logging in; the View parameter fits an onClick handler.
     */
    public void onBack(View view) {
        finish();
    }
}
