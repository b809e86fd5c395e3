package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Tournament;

import java.util.HashMap;
import java.util.Map;

/**
 * A tournament as the server last reported it, kept as the server's map.
 */
public class TournamentImpl implements Tournament {
    private final Map<String, Object> data;

    public TournamentImpl(Map<String, Object> data) {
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
