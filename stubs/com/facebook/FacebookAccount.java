// Stands in for Facebook sign-in: the Facebook account of the person using the device, read from
// a small JSON file (Facebook-shaped profile fields plus the account's access_token).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FacebookAccount {

    /** System property naming the account file; a relative path resolves against the working directory. */
    public static final String PROPERTY_ACCOUNT_FILE = "qpoin.facebook.account";
    private static final String DEFAULT_ACCOUNT_FILE = "stubs/facebook-account.json";

    private FacebookAccount() {
    }

    /**
     * The account, or null when there is none to sign in as: the file is missing, is not a JSON
     * object, or has no id.
     */
    public static JSONObject read() {
        File file = new File(System.getProperty(PROPERTY_ACCOUNT_FILE, DEFAULT_ACCOUNT_FILE));
        try {
            JSONObject account = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return account.optString("id").isEmpty() ? null : account;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
