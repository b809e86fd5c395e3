package com.dorvolio.live.client;

/**
 * Handle of a list subscription: the protected channel and the key the server issued for it.
 */
public interface SubscriptionId {

    String getChannel();

    String getId();
}
