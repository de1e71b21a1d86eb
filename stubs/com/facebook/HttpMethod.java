// Stands in for Facebook sign-in: the Facebook SDK's HTTP method of a GraphRequest.
package com.facebook;

public enum HttpMethod {
    GET
}
