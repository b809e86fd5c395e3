package com.dorvolio.live.client;

import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.List;

/**
 * A game as the server last reported it.
 *
 * @see GameListener
 */
public interface Game {

    enum GameStatus {
        Starting,
        InProgress,
        Finished
    }

    Long getId();

    GameStatus getStatus();

    GameType getGameType();

    GameTimeConfig getGameTimeConfig();

    Boolean isRated();

    User getWhitePlayer();

    User getBlackPlayer();

    /**
     * Moves in the order played, separated by spaces.
     */
    String getMoves();

    int getMoveCount();

    /**
     * White's then black's remaining time, in tenths of a second.
     */
    List<Long> getClocks();

    /**
     * White's then black's draw offer.
     */
    List<Boolean> getDraws();

    /**
     * White's then black's result; null while the game runs.
     */
    List<GameResult> getResults();

    boolean isGameOver();
}
