/*
 * Checked exception holding just a message; callers must catch or declare it.
 */
package com.tencent.zebra.util.exception;

public class HttpStatusException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpStatusException(String message) {
        super(message);
    }
}
