/*
 * Checked exception with a message only and a fixed serialVersionUID of 1.
 */
package com.tencent.zebra.util.exception;

public class SdCardFullException extends Exception {
    private static final long serialVersionUID = 1L;

    public SdCardFullException(String message) {
        super(message);
    }
}
