/*
 * Pairs a client transport type with a US-or-worldwide flag so the pair can key maps, as in
 * ChatMessage's split move latencies. toString writes "US-" or "WW-" before the type's uppercase
 * code, and fromString parses a hyphenated area-and-code string.
 */
package com.dorvolio.live.client;

public class ClientTransportTypeArea {
    private final ClientTransportType clientTransportType;
    private final boolean us;

    public ClientTransportTypeArea(ClientTransportType clientTransportType, boolean us) {
        this.clientTransportType = clientTransportType;
        this.us = us;
    }

    public ClientTransportType getClientTransportType() {
        return clientTransportType;
    }

    public boolean isUs() {
        return us;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientTransportTypeArea)) {
            return false;
        }
        ClientTransportTypeArea that = (ClientTransportTypeArea) o;
        return us == that.us && clientTransportType == that.clientTransportType;
    }

    @Override
    public int hashCode() {
        return 31 * clientTransportType.hashCode() + (us ? 1 : 0);
    }

    @Override
    public String toString() {
        return (us ? "US-" : "WW-") + clientTransportType;
    }

    public static ClientTransportTypeArea fromString(String code) {
        // Splits at the first hyphen only: "us-lp-web" yields "us" and "lp-web", giving
        // LongPollingWeb with the US flag set; any other first part means not US, and text with no
        // hyphen throws.
        String[] areaAndCTT = code.split("-", 2);
        if (areaAndCTT.length != 2) {
            throw new RuntimeException("Invalid ClientTransportTypeArea code: " + code);
        }
        boolean us = "us".equalsIgnoreCase(areaAndCTT[0]);
        return new ClientTransportTypeArea(ClientTransportType.getClientTransportTypeFor(areaAndCTT[1]), us);
    }
}
