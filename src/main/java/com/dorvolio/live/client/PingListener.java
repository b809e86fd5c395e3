package com.dorvolio.live.client;

/**
 * Receives the events of its kind.
 */
public interface PingListener {
}
