// Stands in for Facebook sign-in (ParseFacebookUtils): instead of Facebook's login dialog it signs
// in as the account in the stand-in's account file (com.facebook.FacebookAccount), then logs that
// account in to Parse through the real SDK, as the real ParseFacebookUtils does.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";
    /** Facebook's long-lived tokens last about 60 days. */
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private ParseFacebookUtils() {
    }

    /**
     * Loads the token kept by an earlier run and lets Parse hand over the signed-in user's token:
     * Parse restores it on sign-in and clears it on log out.
     */
    public static void initialize(Context context) {
        AccessToken.loadCurrentAccessToken(context);
        try {
            ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
                @Override
                public boolean onRestore(Map<String, String> authData) {
                    AccessToken.setCurrentAccessToken(authData == null ? null : new AccessToken(authData.get("access_token")));
                    return true;
                }
            });
        } catch (IllegalStateException e) {
            // registered by an earlier initialize in this process, with the same callback
        }
    }

    /** The stand-in opens no Facebook login dialog, so there is never a result of one to take. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Signs in as the account file's account; the permissions are the ones it granted. The callback
     * gets, on the main thread: the new or returning user; null when there is no account (the
     * person cancelled); the server's ParseException when it refuses the account.
     */
    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        Task<ParseUser> task = Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return FacebookAccount.read();
            }
        }).onSuccessTask(new Continuation<JSONObject, Task<ParseUser>>() {
            @Override
            public Task<ParseUser> then(Task<JSONObject> task) {
                JSONObject account = task.getResult();
                if (account == null) {
                    return Task.forResult(null);
                }
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                Map<String, String> authData = new HashMap<>();
                authData.put("id", account.optString("id"));
                authData.put("access_token", account.optString("access_token"));
                authData.put("expiration_date", iso.format(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)));
                return ParseUser.logInWithInBackground(AUTH_TYPE, authData);
            }
        });
        ParseTaskUtils.callbackOnMainThreadAsync(task, callback);
    }
}
