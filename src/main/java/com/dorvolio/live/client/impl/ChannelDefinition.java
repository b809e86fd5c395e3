package com.dorvolio.live.client.impl;

/**
 * Bayeux channels of the service: requests go to UserServices; each user hears its events on
 * User followed by its username.
 */
public enum ChannelDefinition {
    UserServices("/service/user"),
    User("/user/");

    private final String channel;

    ChannelDefinition(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
