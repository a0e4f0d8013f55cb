/*
 * Pairs a failure Reason with its message, which is prefixed by the reason: CACHE_ERROR with "x"
 * gives "CACHE_ERROR: x".
 */
package com.sollario.reader_sdk.component.object.content;

public class ContentException extends Exception {
    public enum Reason {
        CACHE_ERROR,
        NETWORK_ERROR,
        PARSE_ERROR,
        DATABASE_ERROR
    }

    private final Reason mReason;

    public ContentException(Reason reason, String message) {
        super(reason + ": " + message);
        mReason = reason;
    }

    public Reason getReason() {
        return mReason;
    }
}
