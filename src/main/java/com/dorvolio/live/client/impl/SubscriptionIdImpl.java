package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.SubscriptionId;

/**
 * A protected list channel and the key the server issued for it.
 */
public class SubscriptionIdImpl implements SubscriptionId {
    private final String channel;
    private final String id;

    public SubscriptionIdImpl(String channel, String id) {
        this.channel = channel;
        this.id = id;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "SubscriptionId{channel=" + channel + ", id=" + id + "}";
    }
}
