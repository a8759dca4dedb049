/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in service, not rebuilt): the signed-in user.
 */
package com.facebook.model;

public interface GraphUser {
    /**
     * The SDK's GraphUser also offers getId and other profile getters.
     */
    String getName();
}
