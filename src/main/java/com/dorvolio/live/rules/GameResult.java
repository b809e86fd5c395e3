package com.dorvolio.live.rules;

/**
 * Result of a game for one player.
 */
public enum GameResult {
    Win,
    Draw,
    Timeout,
    Resigned,
    Aborted
}
