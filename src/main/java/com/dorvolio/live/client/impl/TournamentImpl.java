/*
 * Presents a tournament as typed getters over the inherited server data map. Each getter reads its
 * key on every call and caches nothing. Numbers, lists and the time control are converted through
 * MessageListenerImpl helpers, while strings and the rated flag are plain casts.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.util.GameTimeConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A tournament kept as the server's map of it.
 */
public class TournamentImpl extends ServerModel implements Tournament {

    public TournamentImpl(Map<String, Object> data) {
        super(data);
    }

    @Override
    public String getName() {
        // A plain cast: a missing name gives null, and a non-String value throws
        // ClassCastException.
        return (String) data.get("name");
    }

    @Override
    public Date getStartTime() {
        // The value is read through Number, so an Integer or a Long both give epoch milliseconds.
        // A missing startTime throws NullPointerException on the unboxing.
        return new Date(((Number) data.get("startTime")).longValue());
    }

    @Override
    public GameTimeConfig getTimeConfig() {
        return MessageListenerImpl.timeConfig(data);
    }

    @Override
    public Boolean isRated() {
        // The return type is boxed, so a missing rated key yields null rather than false.
        return (Boolean) data.get("rated");
    }

    @Override
    public Integer getMinRating() {
        return MessageListenerImpl.integer(data.get("minRating"));
    }

    @Override
    public Integer getMaxRating() {
        return MessageListenerImpl.integer(data.get("maxRating"));
    }

    @Override
    public Integer getMaxPlayers() {
        return MessageListenerImpl.integer(data.get("maxPlayers"));
    }

    @Override
    public Integer getMinMembershipLevel() {
        return MessageListenerImpl.integer(data.get("minMembershipLevel"));
    }

    @Override
    public Integer getRounds() {
        return MessageListenerImpl.integer(data.get("rounds"));
    }

    @Override
    public List<String> getPlayers() {
        return MessageListenerImpl.list(data.get("players"));
    }

    @Override
    public String getStatus() {
        return (String) data.get("status");
    }
}
