/*
 * Fills the signed-in Parse user's record from their Facebook Graph profile. It returns at once
 * when there is no app user. Otherwise it requests "/me" asynchronously with the current Facebook
 * access token. The callback copies the email and name onto the user, sets the user type to
 * CUSTOMER, packs the other profile fields into a customerData JSON object, and queues the save
 * with saveEventually. Every failure along the way is only logged.
 */
package com.obnono.qpoin.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obnono.qpoin.QpoinUser;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCustomer {
    private static final String TAG = CloudCustomer.class.getSimpleName();
    public static void updateDataAfterSessionChecking() {
        if (QpoinUser.getInstance() == null || QpoinUser.getInstance().user() == null) {
            return;
        }

        Bundle parameters = new Bundle();
        // Graph returns only the fields listed here. id, picture and cover must be present for the
        // picture URL and cover source built below.
        parameters.putString("fields", "id,name,birthday,first_name,last_name,email,age_range,link,gender,locale,timezone,updated_time,verified,picture,cover");

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A missing response or raw body skips every update and only logs an error.
                if (response != null && response.getRawResponse() != null) {
                    Log.d(TAG, "Graph response: " + response.getRawResponse());
                    QpoinUser currentUser = QpoinUser.getInstance();
                    ParseUser user = currentUser.user();
                    try {
                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                        // optString returns "" for an absent field and optBoolean returns false.
                        // Missing profile fields are therefore stored as empty values rather than
                        // throwing.
                        user.setEmail(jsonObject.optString("email"));
                        user.put("name", jsonObject.optString("name"));
                        user.put("userType", "CUSTOMER");
                        JSONObject simpleCustomerData = new JSONObject();
                        simpleCustomerData.put("firstname", jsonObject.optString("first_name"));
                        simpleCustomerData.put("lastname", jsonObject.optString("last_name"));
                        String id = jsonObject.optString("id");
                        simpleCustomerData.put("facebookId", id);
                        // If Graph returns age_range as an object, optString stores its JSON text.
                        simpleCustomerData.put("ageRange", jsonObject.optString("age_range"));
                        simpleCustomerData.put("birthday", jsonObject.optString("birthday"));
                        simpleCustomerData.put("verified", jsonObject.optBoolean("verified"));
                        simpleCustomerData.put("updated_time", jsonObject.optString("updated_time"));
                        String urlPicture;
                        // Without an id there is no picture URL to build, so an empty string is
                        // stored.
                        if (TextUtils.isEmpty(id)) {
                            urlPicture = "";
                        } else {
                            urlPicture = String.format("https://graph.facebook.com/%s/picture?type=large", id);
                        }
                        simpleCustomerData.put("profilePicture", urlPicture);
                        JSONObject cover = jsonObject.optJSONObject("cover");
                        // When the profile has no cover object, an empty string is stored.
                        simpleCustomerData.put("coverPicture", cover != null ? cover.optString("source") : "");
                        simpleCustomerData.put("profileLink", jsonObject.optString("link"));
                        simpleCustomerData.put("timezone", jsonObject.optString("timezone"));
                        simpleCustomerData.put("locale", jsonObject.optString("locale"));
                        simpleCustomerData.put("gender", jsonObject.optString("gender"));
                        simpleCustomerData.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                        user.put("customerData", simpleCustomerData);
                        // saveEventually queues the save and retries once a connection is
                        // available, so this callback may run much later. It only logs the
                        // outcome.
                        user.saveEventually(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.d(TAG, "Graph response saved successfully!");
                                } else {
                                    Log.d(TAG, "Graph response failed to save!" + e.getMessage());
                                }
                            }
                        });
                    } catch (JSONException ex) {
                        // The values already set on the in-memory user stay set, but no save is
                        // queued from this path.
                        Log.d(TAG, "Graph response failed to save! " + ex.getMessage());
                    }
                } else {
                    Log.e(TAG, "No graph response received...");
                }
            }
        }).executeAsync();
    }
}
