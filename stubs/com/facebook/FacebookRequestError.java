/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in service, not rebuilt): why a request failed.
 */
package com.facebook;

public class FacebookRequestError {
    /**
     * The SDK's class also carries error codes and a category.
     */
    private final String mMessage;

    FacebookRequestError(String message) {
        mMessage = message;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
