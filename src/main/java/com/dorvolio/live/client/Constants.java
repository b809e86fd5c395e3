package com.dorvolio.live.client;

import org.apache.log4j.Logger;

/**
 * Values shared by the client classes.
 */
public interface Constants {
    Logger LOG = Logger.getLogger("com.dorvolio.live.client");

    /**
     * Protocol version this client speaks; sent at login.
     */
    String PROTOCOL_VERSION = "2.1";
}
