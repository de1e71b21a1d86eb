/*
 * Signs the user in with Facebook through the Parse SDK and, on success, records the login with
 * QpoinUser and replaces this screen with MainActivity. The button handler swaps the login
 * controls for a progress bar and requests read permissions. The callback then either restores the
 * controls and shows a snackbar on error or cancel, or hands off to executeAfterLoggedIn.
 * onActivityResult has to forward results to ParseFacebookUtils, because the Facebook login screen
 * returns its answer to this activity.
 */
package com.obnono.qpoin.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.obnono.qpoin.helper.Utility;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends BaseAppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private RelativeLayout rootView;
    private ProgressBar progressBar;
    private LinearLayout loginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // apply blur on the first background image
        rootView = (RelativeLayout) findViewById(R.id.login_root_view);
        Drawable blurredDrawable = Utility.gaussianBlurDrawable(this, R.drawable.login_wallpaper_1);
        rootView.setBackground(blurredDrawable);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loginState = (LinearLayout) findViewById(R.id.login_state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login result on to the Parse helper, which completes the pending
        // background login and fires the callback below.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    public void onLoginWithFacebookClicked(View view) {
        // show loading while communicating with Parse server
        setLoadingState(true);

        // Read permissions requested from Facebook for this login.
        List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // An error is checked first. A null user with no error is then treated as the user
                // cancelling. Either case is the only way back to the login controls, because
                // success closes this screen.
                if (err != null) {
                    // login failed, show error
                    Log.e(TAG, "Login failed! [" + err.getCode() + "]" + err.toString());
                    showSnackBar("Unable to login");

                    setLoadingState(false);
                }
                else if (user == null) {
                    // user is null (cancelled), show error
                    showSnackBar("Login into Facebook cancelled!");

                    setLoadingState(false);
                }
                else if (user.isNew()) {
                    Log.i(TAG, "User signed up and logged in through Facebook!");

                    executeAfterLoggedIn(user);
                }
                else {
                    Log.i(TAG, "User logged in through Facebook!");

                    executeAfterLoggedIn(user);
                }
            }
        });
    }

    /**
     * Runs only after a successful login. QpoinUser.login is called before MainActivity opens, and
     * this screen finishes, so Back in MainActivity does not return to login.
     */
    private void executeAfterLoggedIn(ParseUser cloudUser) {
        QpoinUser.login();
        openActivityAndCloseThis(MainActivity.class);
    }

    /**
     * A null state leaves both views unchanged. true shows only the progress bar, and false shows
     * only the login controls, so exactly one of the two is visible after any non-null call.
     */
    private void setLoadingState(Boolean state) {
        if (state != null) {
            if (state) {
                progressBar.setVisibility(View.VISIBLE);
                loginState.setVisibility(View.GONE);
            }
            else {
                progressBar.setVisibility(View.GONE);
                loginState.setVisibility(View.VISIBLE);
            }
        }
    }
}
