/*
 * Combines a game's fixed settings, given once at construction, with a replaceable GameState
 * snapshot. Every status, player, move, clock, draw and result getter reads whichever snapshot is
 * current. The id is taken from the first snapshot's gameId and never changes afterwards. So
 * equals and hashCode use it alone, and setState never changes a game's identity.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.User;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.List;

/**
 * A game: its fixed settings and the last state the server sent. Games are equal by id.
 */
public class GameImpl implements Game {
    private final Long id;
    private final GameType gameType;
    private final GameTimeConfig gameTimeConfig;
    private final Boolean rated;
    /**
     * volatile so that a snapshot set by setState on one thread is seen by getters called on
     * another.
     */
    private volatile GameState state;

    public GameImpl(GameType gameType, GameTimeConfig gameTimeConfig, Boolean rated, GameState state) {
        // state must not be null. Its gameId must be set too, because equals and hashCode
        // dereference id.
        this.id = state.gameId;
        this.gameType = gameType;
        this.gameTimeConfig = gameTimeConfig;
        this.rated = rated;
        this.state = state;
    }

    public GameState getState() {
        return state;
    }

    public void setState(GameState state) {
        this.state = state;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public GameStatus getStatus() {
        return state.gameStatus;
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }

    @Override
    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    @Override
    public Boolean isRated() {
        return rated;
    }

    @Override
    public User getWhitePlayer() {
        // players holds white at index 0 and black at index 1.
        return state.players.get(0);
    }

    @Override
    public User getBlackPlayer() {
        return state.players.get(1);
    }

    @Override
    public String getMoves() {
        return state.moves;
    }

    @Override
    public int getMoveCount() {
        // A snapshot with no moveCount reads as zero moves.
        return state.moveCount != null ? state.moveCount : 0;
    }

    @Override
    public List<Long> getClocks() {
        return state.clocks;
    }

    @Override
    public List<Boolean> getDraws() {
        return state.draws;
    }

    @Override
    public List<GameResult> getResults() {
        return state.results;
    }

    @Override
    public boolean isGameOver() {
        return state.gameStatus == GameStatus.Finished;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two objects for the same game holding different snapshots are
        // equal.
        return this == o || o instanceof GameImpl && id.equals(((GameImpl) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{gameType=" + gameType + ", gameTimeConfig=" + gameTimeConfig +
                ", rated=" + rated + ", state=" + state + "}";
    }
}
