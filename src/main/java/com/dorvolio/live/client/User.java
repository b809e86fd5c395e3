package com.dorvolio.live.client;

/**
 * A user of the live chess service.
 */
public interface User {

    String getUsername();
}
