/*
 * Adds the Jetty HttpClient used for HTTP transport connections.
 */
package com.dorvolio.live.client;

import org.eclipse.jetty.client.HttpClient;

public interface HttpConnectionConfiguration extends ConnectionConfiguration {

    HttpClient getHttpClient();

}
