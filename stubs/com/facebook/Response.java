/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in service, not rebuilt): the answer to a request.
 */
package com.facebook;

public class Response {
    /**
     * The SDK's Response also carries the returned graph object.
     */
    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
