package com.facebook;

/** Stand-in for the Facebook 3.x session states. */
public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    /**
     * Only OPENED counts here; the SDK's isOpened also counts OPENED_TOKEN_UPDATED, a state not
     * defined in this stub.
     */
    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
