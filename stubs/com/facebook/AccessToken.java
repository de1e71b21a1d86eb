// Stands in for Facebook sign-in: the Facebook SDK's access token. As the real SDK does, the
// current token is kept in the app's SharedPreferences, so it survives an app restart.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences preferences;
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** Loads the token kept by an earlier run; later changes are kept in the same place. */
    public static synchronized void loadCurrentAccessToken(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        currentAccessToken = token == null ? null : new AccessToken(token);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes the token current and keeps it; null forgets it, as on log out. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        if (accessToken == null) {
            preferences.edit().remove(KEY_TOKEN).apply();
        } else {
            preferences.edit().putString(KEY_TOKEN, accessToken.token).apply();
        }
    }

    public String getToken() {
        return token;
    }
}
