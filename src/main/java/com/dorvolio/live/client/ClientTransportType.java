/*
 * Tags a client by transport (long polling, WebSocket or unknown) and platform with a short
 * lowercase code. getClientTransportTypeFor finds a type from any text containing its code, which
 * ClientTransportTypeArea uses when parsing.
 */
package com.dorvolio.live.client;

public enum ClientTransportType {
    LongPollingWeb("lp-web"),
    LongPollingAndroid("lp-android"),
    LongPollingIos("lp-ios"),
    LongPollingOther("lp-other"),

    WebSocketWeb("ws-web"),
    WebSocketAndroid("ws-android"),
    WebSocketIos("ws-ios"),
    WebSocketOther("ws-other"),

    UnknownWeb("un-web"),
    UnknownAndroid("un-android"),
    UnknownIos("un-ios"),
    UnknownOther("un-other");

    private final String code;

    ClientTransportType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * This method always should return uppercase result.
     *
     * @return code in upper case
     */
    @Override
    public String toString() {
        return code.toUpperCase();
    }

    /**
     * Scans in declaration order and returns the first type whose code occurs in the text, or
     * null; matching is case-sensitive, and a null argument throws NullPointerException.
     */
    public static ClientTransportType getClientTransportTypeFor(String codeContainer) {
        ClientTransportType rv = null;

        for (ClientTransportType clientTransportType : ClientTransportType.values()) {
            if (codeContainer.contains(clientTransportType.code)) {
                rv = clientTransportType;
                break;
            }
        }

        return rv;
    }
}
