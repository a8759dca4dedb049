/*
 * Unchecked exception that carries a numeric camera error code along with its cause.
 */
package com.android.camera_sdk;

/**
 * A camera failure with one of the codes 30001-30006 that MyCamCrashHandler knows how to handle.
 */
public class MyCamExceptipon extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the constructor; public so a handler can read it directly.
     */
    public int errorCode;

    public MyCamExceptipon(int errorCode, Throwable t) {
        super(t);
        this.errorCode = errorCode;
    }
}
