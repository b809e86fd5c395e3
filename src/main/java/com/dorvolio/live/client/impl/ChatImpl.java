/*
 * Immutable chat value holding its id and the member count given at creation. The count may be
 * null, as in the game chats the client names itself.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Chat;

/**
 * A chat by its id.
 */
public class ChatImpl implements Chat {
    private final String id;
    private final Integer membersCount;

    public ChatImpl(String id, Integer membersCount) {
        this.id = id;
        this.membersCount = membersCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Integer getMembersCount() {
        return membersCount;
    }

    @Override
    public String toString() {
        return "Chat{id=" + id + ", membersCount=" + membersCount + "}";
    }
}
