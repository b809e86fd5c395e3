/*
 * Names the four transports a connection can use, each with a default URL scheme and port; the
 * client facade splits a URL at "://" and passes the scheme to fromString to choose one.
 */
package com.dorvolio.live.client;

public enum ClientTransport {
    HTTP("http", 80),
    HTTPS("https", 443),

    /**
     * WebSocket transports keep the http and https schemes as defaults.
     */
    WS("http", 80),
    WSS("https", 443);

    /**
     * Matches enum names ignoring case, so "wss" gives WSS; null, empty or unknown text returns
     * null.
     */
    public static ClientTransport fromString(String transportName) {
        ClientTransport rv = null;

        if (transportName != null && transportName.length() > 0) {
            for (ClientTransport candidate : ClientTransport.values()) {
                if (transportName.equalsIgnoreCase(candidate.name())) {
                    rv = candidate;
                    break;
                }
            }
        }

        return rv;
    }

    private String defaultUrlPrefix;
    private int defaultPort;

    ClientTransport(String defaultUrlPrefix, int defaultPort) {
        this.defaultUrlPrefix = defaultUrlPrefix;
        this.defaultPort = defaultPort;
    }

    public String getDefaultUrlPrefix() {
        return defaultUrlPrefix;
    }

    public int getDefaultPort() {
        return defaultPort;
    }
}
