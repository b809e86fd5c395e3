package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Chat;

/**
 * A chat by its id; chats are equal by id.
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
    public boolean equals(Object o) {
        return o instanceof ChatImpl && id.equals(((ChatImpl) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{id=" + id + ", membersCount=" + membersCount + "}";
    }
}
