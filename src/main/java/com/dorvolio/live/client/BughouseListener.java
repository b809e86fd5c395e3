package com.dorvolio.live.client;

/**
 * Hears requests to pair for bughouse and their answers; partner is the other side's username.
 */
public interface BughouseListener {

    void onPairRequested(String partner);

    void onPairAccepted(String partner);

    void onPairDeclined(String partner);

    void onPairRequestCancelled(String partner);
}
