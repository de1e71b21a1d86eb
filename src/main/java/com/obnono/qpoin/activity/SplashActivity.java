/*
 * Shows the splash screen with a version label and the current year in the footer, then routes the
 * user. With no signed-in Parse user it waits five seconds and opens the login screen; otherwise
 * it runs the app's login step and opens the main screen at once.
 */
package com.obnono.qpoin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashActivity extends BaseAppCompatActivity {
    private TextView labelVersion, labelFooter, labelLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        labelVersion = (TextView) findViewById(R.id.txtVersion);
        labelVersion.setText(getString(R.string.splash_text_demo, "1.0.0"));
        labelFooter = (TextView) findViewById(R.id.txtFooter);
        labelFooter.setText(getString(R.string.splash_text_copyright, new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date())));
        labelLoading = (TextView) findViewById(R.id.txtProgressBarSplash);

        checkSessionUser();
    }

    private void checkSessionUser() {
        labelLoading.setText(R.string.text_checking_session);
        if (ParseUser.getCurrentUser() == null) {
            // Start an intent for the login activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openActivityAndCloseThis(LoginActivity.class);
                }
            }, 5000);
        } else {
            QpoinUser.login();
            labelLoading.setText(R.string.text_preparing_data);
            openActivityAndCloseThis(MainActivity.class);
        }
    }
}
