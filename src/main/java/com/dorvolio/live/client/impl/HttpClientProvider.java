/*
 * Builds Jetty HttpClient instances from an HttpClientConfiguration, optionally handing out one
 * process-wide shared client and one shared thread pool. getHttpClient chooses between the cached
 * client and a fresh one. createHttpClient applies connector type, connection limit, idle timeout
 * and pool, then starts the client if asked. getThreadPool makes the same shared-or-fresh choice
 * for the pool, which is started as soon as it is created. Any failure while building is wrapped
 * in LiveChessClientException.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.HttpClientConfiguration;
import com.dorvolio.live.client.LiveChessClientException;
import com.dorvolio.live.util.LogInfo;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class HttpClientProvider implements Constants {
    /**
     * Used by the no-argument and boolean-only getHttpClient overloads.
     */
    public static final HttpClientConfiguration DEFAULT_CONFIGURATION =
        new HttpClientConfigurationImpl(true, HttpClientConfiguration.ConnectorType.CONNECTOR_SELECT_CHANNEL, 40000,
            5000L, true, 5000, true);

    private static HttpClient sharedHttpClient;
    private static QueuedThreadPool sharedThreadPool;

    public static HttpClient getHttpClient() throws LiveChessClientException {
        return getHttpClient(true);
    }

    public static HttpClient getHttpClient(boolean start) throws LiveChessClientException {
        return getHttpClient(DEFAULT_CONFIGURATION, start);
    }

    /**
     * The first call that asks for sharing creates the shared client, and later calls reuse it
     * whatever configuration or start flag they pass. A shared client first built with start false
     * therefore stays unstarted here. The method is static synchronized, so it locks the class and
     * two threads cannot both create the client.
     */
    public static synchronized HttpClient getHttpClient(HttpClientConfiguration configuration, boolean start) throws LiveChessClientException {
        HttpClient httpClient;
        if (configuration.isShared()) {
            if (sharedHttpClient == null) {
                sharedHttpClient = createHttpClient(configuration, start);
            }
            httpClient = sharedHttpClient;
        } else {
            httpClient = createHttpClient(configuration, start);
        }
        return httpClient;
    }

    private static HttpClient createHttpClient(HttpClientConfiguration configuration, boolean start) throws LiveChessClientException {
        try {
            HttpClient httpClient = new HttpClient();
            httpClient.setConnectorType(configuration.getConnectorType().toInt());
            httpClient.setMaxConnectionsPerAddress(configuration.getMaxConnectionsPerAddress());
            httpClient.setIdleTimeout(configuration.getIdleTimeout());
            httpClient.setThreadPool(getThreadPool(configuration));
            if (start) {
                httpClient.start();
            }
            LogInfo.info("HttpClient created: " + configuration);
            return httpClient;
        } catch (Exception x) {
            throw new LiveChessClientException("Unable to initialize HttpClient", x);
        }
    }

    /**
     * Also synchronized on the class and reached from getHttpClient while that lock may already be
     * held, which works because Java monitors are reentrant.
     */
    private static synchronized QueuedThreadPool getThreadPool(HttpClientConfiguration configuration) throws Exception {
        QueuedThreadPool pool;
        if (configuration.isThreadPoolShared()) {
            if (sharedThreadPool == null) {
                sharedThreadPool = createThreadPool(configuration);
            }
            pool = sharedThreadPool;
        } else {
            pool = createThreadPool(configuration);
        }
        return pool;
    }

    /**
     * The pool is started here even when the client that receives it is left unstarted.
     */
    private static QueuedThreadPool createThreadPool(HttpClientConfiguration configuration) throws Exception {
        QueuedThreadPool pool = new QueuedThreadPool(configuration.getThreadPoolMaxThreads());
        pool.setDaemon(configuration.isThreadPoolDaemon());
        pool.start();
        return pool;
    }
}
