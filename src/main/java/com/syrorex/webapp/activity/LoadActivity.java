/*
 * Pass-through entry activity that forwards its incoming data URI to Splash and then finishes
 * itself. For a view intent, a non-empty url query parameter is stored in
 * SwingVariable.INIT_LOAD_URL before Splash starts, so later code can read it from that static
 * field.
 */
package com.syrorex.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syrorex.webapp.system.resource.SwingVariable;

public class LoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent newIntent = new Intent(this, Splash.class);
        newIntent.setData(getIntent().getData());

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri paramaterUri = intent.getData();
            String loadUrl = paramaterUri.getQueryParameter("url");
            if ((loadUrl != null) && (!"".equals(loadUrl))) {
                SwingVariable.INIT_LOAD_URL = loadUrl;
            }

        }
        startActivity(newIntent);
        // Finishing keeps this pass-through activity out of the back stack.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
