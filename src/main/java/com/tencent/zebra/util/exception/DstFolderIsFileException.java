/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.tencent.zebra.util.exception;

public class DstFolderIsFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public DstFolderIsFileException(String message) {
        super(message);
    }
}
