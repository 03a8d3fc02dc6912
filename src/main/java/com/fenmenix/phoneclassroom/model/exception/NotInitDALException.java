/*
 * Unchecked exception that carries a fixed default message, a caller's message, or a message with
 * a cause; as a RuntimeException, callers need not declare or catch it.
 */
package com.fenmenix.phoneclassroom.model.exception;

public class NotInitDALException extends RuntimeException {
    private static final long serialVersionUID = 7561101599003483164L;

    public NotInitDALException() {
        super("Not Init DAL.");
    }

    public NotInitDALException(String detailMessage) {
        super(detailMessage);
    }

    public NotInitDALException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
