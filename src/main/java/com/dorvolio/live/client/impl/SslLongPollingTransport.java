/*
 * Reuses CometD long polling unchanged and differs only in the name it reports, ssl-long-polling,
 * so it can be registered and selected under its own name next to the plain transport.
 */
package com.dorvolio.live.client.impl;

import java.util.Map;

import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;

/**
 * Long-polling transport registered under its own transport name.
 */
public class SslLongPollingTransport extends LongPollingTransport {
    public static final String TRANSPORT_NAME = "ssl-long-polling";

    public SslLongPollingTransport(Map<String, Object> options, HttpClient httpClient) {
        super(options, httpClient);
    }

    public SslLongPollingTransport(String url, Map<String, Object> options, HttpClient httpClient) {
        super(url, options, httpClient);
    }

    @Override
    public String getName() {
        return TRANSPORT_NAME;
    }
}
