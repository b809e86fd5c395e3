package com.dorvolio.live.util;

/**
 * Kinds of games.
 */
public enum GameType {
    Chess,
    Chess960,
    Bughouse
}
