package com.dorvolio.live.client;

/**
 * Why the server refused a login, as sent in the handshake reply's ext (hfdetails).
 */
public enum FailureDetails {
    EmptyPassword("empty-password"),
    WrongPassword("wrong-password");

    private final String failureId;

    FailureDetails(String failureId) {
        this.failureId = failureId;
    }

    /**
     * An unknown id gives null.
     */
    public static FailureDetails fromFailureId(String failureId) {
        for (FailureDetails candidate : values()) {
            if (candidate.failureId.equals(failureId)) {
                return candidate;
            }
        }
        return null;
    }
}
