package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.User;

import java.util.HashMap;
import java.util.Map;

/**
 * An examine board as the server last reported it, kept as the server's map; a new one has no id
 * until the server gives it one.
 */
public class ExamineBoardImpl implements ExamineBoard {
    private final Map<String, Object> data;

    public ExamineBoardImpl(Long id, String title, User owner, Boolean isPrivate, Boolean presented,
                            Integer requiredMembershipLevel) {
        this(LiveChessClientImpl.request("ExamineBoard", "id", id, "title", title,
                "owner", owner != null ? owner.getUsername() : null, "isPrivate", isPrivate, "presented", presented,
                "requiredMembershipLevel", requiredMembershipLevel));
    }

    public ExamineBoardImpl(Map<String, Object> data) {
        this.data = new HashMap<String, Object>(data);
    }

    Map<String, Object> toMap() {
        return data;
    }

    @Override
    public Long getId() {
        return (Long) data.get("id");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + data;
    }
}
