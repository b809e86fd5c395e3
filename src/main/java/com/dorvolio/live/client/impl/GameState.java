/*
 * A snapshot of one game as a value object: identifiers, status, age, aborter, per-player lists,
 * move count and the move string, all in public final fields. The lists are stored as given, not
 * copied, so a caller that changes a list after construction changes the snapshot too. equals
 * compares every field except players. hashCode mixes only gameId, tournamentId, gameStatus,
 * moveCount and moves, a subset of what equals checks, so equal snapshots always share a hash.
 * gameId must be non-null because equals and hashCode call methods on it directly.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.tools.Assert;

import java.util.List;

public class GameState {
    /**
     * Required: the constructor passes it to Assert.assertNotNull before any field is set.
     */
    public final Long gameId;
    public final Long tournamentId;
    public final Game.GameStatus gameStatus;
    public final Long gameAge;
    public final String aborterUsername;
    /**
     * toString prints it through UserImpl.toShortString, and equals leaves it out.
     */
    public final List<UserImpl> players;
    public final List<Boolean> abortables;
    public final List<Long> clocks;
    public final List<Boolean> draws;
    public final List<GameResult> results;
    public final List<Double> grudgeMatchScores;
    public final List<Double> tournamentScores;
    public final List<Integer> toggleRates;
    public final Integer moveCount;
    public final String moves;

    public GameState(final Long gameId, final Long tournamentId, final Game.GameStatus gameStatus, final Long gameAge,
                     final String aborterUsername,
                     final List<UserImpl> players,
                     final List<Boolean> abortables,
                     final List<Long> clocks,
                     final List<Boolean> draws,
                     final List<GameResult> results,
                     final List<Double> grudgeMatchScores,
                     final List<Double> tournamentScores,
                     final List<Integer> toggleRates,
                     final Integer moveCount, final String moves) {
        Assert.assertNotNull(gameId);

        this.gameId = gameId;
        this.tournamentId = tournamentId;
        this.gameStatus = gameStatus;
        this.gameAge = gameAge;
        this.aborterUsername = aborterUsername;
        this.players = players;
        this.abortables = abortables;
        this.clocks = clocks;
        this.draws = draws;
        this.results = results;
        this.grudgeMatchScores = grudgeMatchScores;
        this.tournamentScores = tournamentScores;
        this.toggleRates = toggleRates;
        this.moveCount = moveCount;
        this.moves = moves;
    }

    @Override
    public String toString() {
        // Only players goes through UserImpl.toShortString; every other field is appended with its
        // own toString.
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());
        rv.append("{gameId=").append(gameId);
        rv.append(", tournamentId=").append(tournamentId);
        rv.append(", gameStatus=").append(gameStatus);
        rv.append(", gameAge=").append(gameAge);
        rv.append(", aborterUsername=").append(aborterUsername);
        rv.append(", players=").append(UserImpl.toShortString(players));
        rv.append(", abortables=").append(abortables);
        rv.append(", clocks=").append(clocks);
        rv.append(", draws=").append(draws);
        rv.append(", results=").append(results);
        rv.append(", grudgeMatchScores=").append(grudgeMatchScores);
        rv.append(", tournamentScores=").append(tournamentScores);
        rv.append(", toggleRates=").append(toggleRates);
        rv.append(", moveCount=").append(moveCount);
        rv.append(", moves=").append(moves);
        rv.append("}");
        return rv.toString();
    }

    @Override
    @SuppressWarnings({"RedundantIfStatement"})
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This uses instanceof rather than an exact class check, so a subclass instance can
        // compare equal to a GameState.
        if (!(o instanceof GameState)) {
            return false;
        }

        final GameState gameState = (GameState) o;

        if (!gameId.equals(gameState.gameId)) {
            return false;
        }
        // Each nullable field below counts as equal when both sides are null or the left one
        // equals the right. For example, tournamentId null against 5 falls to the right-hand test
        // and returns false.
        if (tournamentId != null ? !tournamentId.equals(gameState.tournamentId) : gameState.tournamentId != null) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough and also covers null on
        // either side.
        if (gameStatus != gameState.gameStatus) {
            return false;
        }
        if (gameAge != null ? !gameAge.equals(gameState.gameAge) : gameState.gameAge != null) {
            return false;
        }
        if (aborterUsername != null ? !aborterUsername.equals(gameState.aborterUsername) : gameState.aborterUsername != null) {
            return false;
        }
        // List equality goes element by element in order, so the same values in a different order
        // make two states differ.
        if (abortables != null ? !abortables.equals(gameState.abortables) : gameState.abortables != null) {
            return false;
        }
        if (clocks != null ? !clocks.equals(gameState.clocks) : gameState.clocks != null) {
            return false;
        }
        if (draws != null ? !draws.equals(gameState.draws) : gameState.draws != null) {
            return false;
        }
        if (results != null ? !results.equals(gameState.results) : gameState.results != null) {
            return false;
        }
        if (grudgeMatchScores != null ? !grudgeMatchScores.equals(gameState.grudgeMatchScores) : gameState.grudgeMatchScores != null) {
            return false;
        }
        if (tournamentScores != null ? !tournamentScores.equals(gameState.tournamentScores) : gameState.tournamentScores != null) {
            return false;
        }
        if (toggleRates != null ? !toggleRates.equals(gameState.toggleRates) : gameState.toggleRates != null) {
            return false;
        }
        if (moveCount != null ? !moveCount.equals(gameState.moveCount) : gameState.moveCount != null) {
            return false;
        }
        if (moves != null ? !moves.equals(gameState.moves) : gameState.moves != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from gameId, each later field is added after multiplying by 31, and null
        // adds 0. For example, gameId 1 with all four other fields null gives 1 × 31⁴ = 923521.
        int result = gameId.hashCode();
        result = 31 * result + (tournamentId != null ? tournamentId.hashCode() : 0);
        result = 31 * result + (gameStatus != null ? gameStatus.hashCode() : 0);
        result = 31 * result + (moveCount != null ? moveCount.hashCode() : 0);
        result = 31 * result + (moves != null ? moves.hashCode() : 0);
        return result;
    }
}
