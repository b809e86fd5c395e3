package com.dorvolio.live.util;

/**
 * Rating pools: standard chess by time class, the variants one pool each.
 */
public enum GameRatingClass {
    Quick,
    Blitz,
    Standard,
    Chess960,
    Bughouse;

    /**
     * Chess goes by its time class (null without one); a variant by its type.
     */
    public static GameRatingClass fromGameTypeAndTimeClass(GameType gameType, GameTimeClass gameTimeClass) {
        if (gameType == GameType.Chess) {
            return gameTimeClass != null ? valueOf(gameTimeClass.name()) : null;
        }
        return valueOf(gameType.name());
    }
}
