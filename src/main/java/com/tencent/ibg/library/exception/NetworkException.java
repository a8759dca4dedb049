/*
 * Checked exception for a network request that could not be sent, keeping the underlying cause.
 */
package com.tencent.ibg.library.exception;

/**
 * 网络请求无法发出时抛出
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
