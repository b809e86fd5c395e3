package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.User;

/**
 * An examine board; a new one has no id until the server gives it one.
 */
public class ExamineBoardImpl implements ExamineBoard {
    private Long id;
    private String title;
    private User owner;
    private Boolean isPrivate;
    private Boolean presented;
    private Integer requiredMembershipLevel;

    public ExamineBoardImpl(Long id, String title, User owner, Boolean isPrivate, Boolean presented,
                            Integer requiredMembershipLevel) {
        this.id = id;
        this.title = title;
        this.owner = owner;
        this.isPrivate = isPrivate;
        this.presented = presented;
        this.requiredMembershipLevel = requiredMembershipLevel;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", title=" + title + ", owner=" +
                (owner != null ? owner.getUsername() : null) + ", isPrivate=" + isPrivate + ", presented=" + presented +
                ", requiredMembershipLevel=" + requiredMembershipLevel + "}";
    }
}
