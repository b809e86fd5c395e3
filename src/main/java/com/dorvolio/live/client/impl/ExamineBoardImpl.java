/*
 * Reads an examine board's fields from the map kept by ServerModel. The map is either the one the
 * server sent, or one the first constructor builds from the given settings under the tid
 * ExamineBoard. Each getter casts the stored value, and list fields go through
 * MessageListenerImpl.list. A missing key yields null, or false for muting.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineRole;
import com.dorvolio.live.client.User;

import java.util.List;
import java.util.Map;

/**
 * An examine board as the server last reported it, kept as the server's map; a new one has no id
 * until the server gives it one.
 */
public class ExamineBoardImpl extends ServerModel implements ExamineBoard {

    public ExamineBoardImpl(Long id, String title, User owner, Boolean isPrivate, Boolean presented,
                            Integer requiredMembershipLevel) {
        // The owner is stored by username, and a null owner leaves that field null. The id, title
        // and flags go into the map as given, nulls included.
        this(LiveChessClientImpl.request("ExamineBoard", "id", id, "title", title,
                "owner", owner != null ? owner.getUsername() : null, "isPrivate", isPrivate, "presented", presented,
                "requiredMembershipLevel", requiredMembershipLevel));
    }

    public ExamineBoardImpl(Map<String, Object> data) {
        super(data);
    }

    @Override
    public String getTitle() {
        return (String) data.get("title");
    }

    @Override
    public String getOwner() {
        return (String) data.get("owner");
    }

    @Override
    public Boolean isPresented() {
        return (Boolean) data.get("presented");
    }

    @Override
    public String getFen() {
        return (String) data.get("fen");
    }

    @Override
    public List<String> getMoves() {
        return MessageListenerImpl.list(data.get("moves"));
    }

    @Override
    public String getSquares() {
        return (String) data.get("squares");
    }

    @Override
    public String getArrows() {
        return (String) data.get("arrows");
    }

    @Override
    public List<String> getMembers() {
        return MessageListenerImpl.list(data.get("members"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public ExamineRole getRole(String username) {
        // roles maps a username to a role name. A missing map or a missing member gives null, and
        // a name that is no ExamineRole constant makes valueOf throw IllegalArgumentException.
        Object role = data.get("roles") != null ? ((Map<String, Object>) data.get("roles")).get(username) : null;
        return role != null ? ExamineRole.valueOf((String) role) : null;
    }

    @Override
    public boolean isMuted(String username) {
        // Without a muted entry, no member counts as muted.
        return data.get("muted") != null && MessageListenerImpl.list(data.get("muted")).contains(username);
    }
}
