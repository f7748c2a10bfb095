package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;

/**
 * Restarts the app: shows the message handed in as "Internet", if any, and opens the start
 * screen.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        final String aMessage = getIntent().getStringExtra("Internet");
        if (aMessage != null) {
            Toast.makeText(this, aMessage, Toast.LENGTH_LONG).show();
        }
        FooterHelper.showHome(this);
        finish();
    }
}
