package com.dorvolio.live.client;

/**
 * Memory of the server, in bytes.
 *
 * @see ServerStats#getMemoryUsage()
 */
public interface MemoryUsage {

    long getUsed();

    long getMax();
}
