package com.dorvolio.live.client;

/**
 * Chat of the live chess service.
 */
public interface Chat {

    String getId();
}
