/*
 * Immutable holder of seven HttpClient settings. The constructor fixes each one and its getter
 * returns it unchanged. No value is checked, so a null connector type or a negative limit is
 * passed on exactly as given.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.HttpClientConfiguration;

/**
 * Value holder of HttpClient settings.
 */
public class HttpClientConfigurationImpl implements HttpClientConfiguration {
    /**
     * shared and threadPoolShared are separate flags: the first is for the client, the second for
     * its thread pool.
     */
    private final boolean shared;
    private final ConnectorType connectorType;
    private final int maxConnectionsPerAddress;
    private final long idleTimeout;
    private final boolean threadPoolShared;
    private final int threadPoolMaxThreads;
    private final boolean threadPoolDaemon;

    /**
     * Arguments follow the field order. The three booleans are positional, so swapping shared,
     * threadPoolShared or threadPoolDaemon at a call site still compiles.
     */
    public HttpClientConfigurationImpl(boolean shared, ConnectorType connectorType, int maxConnectionsPerAddress,
                                       long idleTimeout, boolean threadPoolShared, int threadPoolMaxThreads,
                                       boolean threadPoolDaemon) {
        this.shared = shared;
        this.connectorType = connectorType;
        this.maxConnectionsPerAddress = maxConnectionsPerAddress;
        this.idleTimeout = idleTimeout;
        this.threadPoolShared = threadPoolShared;
        this.threadPoolMaxThreads = threadPoolMaxThreads;
        this.threadPoolDaemon = threadPoolDaemon;
    }

    @Override
    public boolean isShared() {
        return shared;
    }

    @Override
    public ConnectorType getConnectorType() {
        return connectorType;
    }

    @Override
    public int getMaxConnectionsPerAddress() {
        return maxConnectionsPerAddress;
    }

    @Override
    public long getIdleTimeout() {
        return idleTimeout;
    }

    @Override
    public boolean isThreadPoolShared() {
        return threadPoolShared;
    }

    @Override
    public int getThreadPoolMaxThreads() {
        return threadPoolMaxThreads;
    }

    @Override
    public boolean isThreadPoolDaemon() {
        return threadPoolDaemon;
    }
}
