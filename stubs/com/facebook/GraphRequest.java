// Stands in for Facebook sign-in: the Facebook SDK's Graph request. "/me" is answered from the
// signed-in account's file (FacebookAccount) with the fields asked for; the callback runs on the
// main thread, as the real SDK's does.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class GraphRequest {

    private static final String ERROR_INVALID_TOKEN =
            "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
    private static final String ERROR_UNKNOWN_PATH =
            "{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\",\"code\":2500}}";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        Task.callInBackground(new Callable<GraphResponse>() {
            @Override
            public GraphResponse call() throws JSONException {
                return new GraphResponse(answer());
            }
        }).onSuccess(new Continuation<GraphResponse, Void>() {
            @Override
            public Void then(Task<GraphResponse> task) {
                callback.onCompleted(task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Answers for the account the token belongs to; without "fields" Graph gives id and name. */
    private String answer() throws JSONException {
        JSONObject account = FacebookAccount.read();
        if (accessToken == null || account == null || !accessToken.getToken().equals(account.optString("access_token"))) {
            return ERROR_INVALID_TOKEN;
        }
        if (!"/me".equals(graphPath)) {
            return ERROR_UNKNOWN_PATH;
        }
        String[] fields = parameters.getString("fields", "id,name").split("\\s*,\\s*");
        return new JSONObject(account, fields).toString();
    }
}
