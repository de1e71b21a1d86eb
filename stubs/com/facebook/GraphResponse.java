// Stands in for Facebook sign-in: the Facebook SDK's response to a GraphRequest.
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    /** The response body: the JSON object asked for, or Graph's error object. */
    public String getRawResponse() {
        return rawResponse;
    }
}
