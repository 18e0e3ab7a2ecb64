package com.cyrolio.framework;

/**
 *  A simple RuntimeException thrown by the Cyrolio framework.
 */

public final class CyrolioException extends RuntimeException {
    private static final long serialVersionUID = -2081909462733470519L;

    public CyrolioException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the original exception as the cause so its stack trace is preserved.
     */
    public CyrolioException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }
}
