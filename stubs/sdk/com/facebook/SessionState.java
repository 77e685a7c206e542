/* STAND-IN for the Facebook Android SDK 3 (see Session). */
package com.facebook;

public enum SessionState {
    OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED;
    }
}
