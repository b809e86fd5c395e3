/*
 * Read-only view of the settings a Jetty HttpClient is built from. These are the connector type,
 * the per-address connection limit, the idle timeout, whether the client and its thread pool are
 * shared, and the pool's thread limit and daemon flag.
 */
package com.dorvolio.live.client;

import org.eclipse.jetty.client.HttpClient;

/**
 * Settings of a Jetty HttpClient.
 *
 * @see LiveChessClientFacade#createHttpClientConfiguration(boolean)
 */
public interface HttpClientConfiguration {

    /**
     * Each choice carries Jetty's matching HttpClient connector constant, which toInt hands back.
     */
    enum ConnectorType {
        CONNECTOR_SOCKET(HttpClient.CONNECTOR_SOCKET),
        CONNECTOR_SELECT_CHANNEL(HttpClient.CONNECTOR_SELECT_CHANNEL);

        private final int jettyConnectorType;

        ConnectorType(int jettyConnectorType) {
            this.jettyConnectorType = jettyConnectorType;
        }

        /**
         * Jetty's constant for this connector type.
         */
        public int toInt() {
            return jettyConnectorType;
        }
    }

    boolean isShared();

    ConnectorType getConnectorType();

    int getMaxConnectionsPerAddress();

    long getIdleTimeout();

    boolean isThreadPoolShared();

    int getThreadPoolMaxThreads();

    boolean isThreadPoolDaemon();
}
