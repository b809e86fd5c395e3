package com.dorvolio.live.client;

/**
 * Tournament of the live chess service.
 */
public interface Tournament {

    Long getId();
}
