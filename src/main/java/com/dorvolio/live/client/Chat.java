package com.dorvolio.live.client;

/**
 * A chat: of a game, public, or one a host invited guests to.
 */
public interface Chat {

    String getId();

    /**
     * As the server last reported it; null when it did not.
     */
    Integer getMembersCount();
}
