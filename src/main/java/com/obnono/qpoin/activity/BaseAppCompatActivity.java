/*
 * Gives the app's activities shared helpers: one reusable blocking progress dialog, toasts, a
 * snackbar with a close action, and shortcuts for starting activities. onCreate must run before
 * the loading helpers, because it builds the dialog they use, and onDestroy dismisses that dialog.
 * The string-resource overloads resolve their text with getString and forward to the String
 * versions, so each behaviour lives in one method.
 */
package com.obnono.qpoin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.obnono.qpoin.R;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so subclasses and anonymous callbacks can reach a Context
     * without writing the activity's qualified this.
     */
    protected Context context;
    /**
     * Built once per activity in onCreate. It is indeterminate and can't be cancelled by Back or
     * an outside touch, so only hideLoading or onDestroy closes it.
     */
    protected ProgressDialog loading;
    /**
     * Holds the most recent toast; every toast call replaces it.
     */
    private Toast toast;
    /**
     * Holds the most recent snackbar, so its CLOSE action and hideSnackBar can dismiss it.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        loading = new ProgressDialog(this);
        loading.setIndeterminate(true);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still up would leak its window with this activity.
        hideLoading();
        super.onDestroy();
    }

    public void showLoading() {
        showLoading(R.string.text_loading);
    }

    public void showLoading(@StringRes int resId) {
        showLoading(getString(resId));
    }

    /**
     * Does nothing while the dialog is already showing, so a second call neither changes the
     * message nor stacks dialogs. The first message stays until hideLoading.
     */
    public void showLoading(@NonNull String message) {
        if (loading != null && !loading.isShowing()) {
            loading.setMessage(message);
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading.isShowing()) loading.dismiss();
    }

    /**
     * Calling finish after startActivity removes this screen from the back stack, so Back in the
     * new activity does not come back here.
     */
    public void openActivityAndCloseThis(Class<?> clazz) {
        openActivity(clazz);
        finish();
    }

    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void toastLong(@StringRes int resId) {
        toastLong(getString(resId));
    }

    public void toastLong(@NonNull String  message) {
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void toastShort(@StringRes int resId) {
        toastShort(getString(resId));
    }

    public void toastShort(@NonNull String message) {
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * android.R.id.content is the root view of the activity's content, which gives the snackbar a
     * parent when the caller has none.
     */
    public void showSnackBar(@NonNull String message) {
        View parentLayout = findViewById(android.R.id.content);

        showSnackBar(parentLayout, message);
    }

    public void showSnackBar(@Nullable View parentLayout, @NonNull String message) {
        // With no parent view given, this falls back to the content root.
        if (parentLayout == null) {
            showSnackBar(message);
        }
        else {
            snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
            // Context.getColor exists only from API 23 (M); older releases use the Resources
            // method instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                snackbar.setActionTextColor(getColor(R.color.colorPrimaryLight));
            }
            else {

                snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryLight));
            }
            snackbar.show();
        }
    }

    /**
     * Acts only on a snackbar that was created and is still visible, so calling it at any time is
     * harmless.
     */
    public void hideSnackBar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }
}
