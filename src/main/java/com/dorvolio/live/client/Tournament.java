package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;

import java.util.Date;
import java.util.List;

/**
 * A tournament as the server last reported it.
 */
public interface Tournament {

    Long getId();

    String getName();

    Date getStartTime();

    GameTimeConfig getTimeConfig();

    Boolean isRated();

    Integer getMinRating();

    Integer getMaxRating();

    Integer getMaxPlayers();

    Integer getMinMembershipLevel();

    Integer getRounds();

    /**
     * Usernames of the players who joined.
     */
    List<String> getPlayers();

    /**
     * Scheduled or Cancelled.
     */
    String getStatus();
}
