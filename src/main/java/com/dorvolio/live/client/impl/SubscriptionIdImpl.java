package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.SubscriptionId;

import java.util.Map;

/**
 * A protected list channel, the key the server issued for it, and the request that asks for it.
 */
public class SubscriptionIdImpl implements SubscriptionId {
    private final String channel;
    private final String id;
    private final Map<String, Object> request;

    public SubscriptionIdImpl(String channel, String id, Map<String, Object> request) {
        this.channel = channel;
        this.id = id;
        this.request = request;
    }

    public Map<String, Object> getRequest() {
        return request;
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
