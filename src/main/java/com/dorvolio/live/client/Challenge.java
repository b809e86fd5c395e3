package com.dorvolio.live.client;

import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

/**
 * A challenge to a named user, or a seek (no user named) that anyone may accept.
 *
 * @see LiveChessClientFacade#createSimpleChallenge(User, String)
 */
public interface Challenge {

    Long getId();

    User getFrom();

    String getTo();

    GameType getGameType();

    PieceColor getColor();

    Boolean isRated();

    GameTimeConfig getGameTimeConfig();

    GameRatingClass getGameRatingClass();

    Integer getMinMembershipLevel();

    Integer getMinRating();

    Integer getMaxRating();

    boolean isSeek();

    String getBy();

    Long getRematchGameId();
}
