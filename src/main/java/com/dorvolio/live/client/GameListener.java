package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Game listener allows to receive data associated with games
 * played by current user and its moves and events.
 *
 * @see LiveChessClient#queryGameArchive(String)
 * @see LiveChessClient#queryGameState(Game, Boolean, Boolean)
 * @see LiveChessClient#queryGameState(Long, Boolean, Boolean)
 * @see LiveChessClient#subscribeToGameEvents(com.dorvolio.live.client.GameListener)
 * @see LiveChessClient#subscribeToGameList(com.dorvolio.live.client.LiveChessClient.GameListOrderBy, int, com.dorvolio.live.client.GameListListener)
 * @see LiveChessClient#observeGame(Long, com.dorvolio.live.client.GameListener)
 * @see LiveChessClient#observe(String, com.dorvolio.live.client.GameListener, com.dorvolio.live.client.ExamineBoardListener)
 * @see LiveChessClient#follow(String, com.dorvolio.live.client.FollowListener, com.dorvolio.live.client.GameListener, com.dorvolio.live.client.ExamineBoardListener)
 * @see LiveChessClient#observeTopGame(com.dorvolio.live.util.GameRatingClass, com.dorvolio.live.client.GameListener)
 */
public interface GameListener {

    /**
     * Notifies the client registered with that listener that archive of games played previously
     * by the user was received.
     *
     * @param from message sender
     * @param archive received archive
     */
    void onGameArchiveReceived(User from, Collection<? extends Game> archive);

    /**
     * Notifies the client registered with that listener that list of games
     * was received.
     *
     * @param gameList game list
     */
    void onGameListReceived(Collection<? extends Game> gameList);

    /**
     * Notifies the client registered with that listener that a game was reset.
     *
     * @param game reset game
     */
    void onGameReset(Game game);

    /**
     * Notifies the client registered with that listener that a game was updated.
     *
     * @param game game
     */
    void onGameUpdated(Game game);

    /**
     * Notifies the client registered with that listener that a game is over.
     *
     * @param game game
     */
    void onGameOver(Game game);

    /**
     * Notifies the client registered with that listener that a game
     * had its clocks adjusted.
     *
     * @param game            game adjusted
     * @param from            message sender
     * @param whiteClock      white clock
     * @param blackClock      black clock
     * @param adjustmentValue adjustment value
     */
    void onGameClockAdjusted(Game game, User from, Integer whiteClock, Integer blackClock,
                             Integer adjustmentValue);

    /**
     * Notifies the client registered with that listener that engine analysis was enabled/disabled.
     *
     * @param gameId  game id
     * @param enabled is analysis enabled
     * @param engine  engine name
     */
    void onGameComputerAnalysisRequested(Long gameId, boolean enabled, String engine);
}
