/*
 * Describes one server endpoint for a client: its transport and URL.
 */
package com.dorvolio.live.client;

public interface ConnectionConfiguration {

    ClientTransport getClientTransport();

    String getURL();

}
