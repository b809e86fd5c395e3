package com.dorvolio.live.client;

/**
 * Interface for implementing a class which will listen for game debug events.
 *
 * @see com.dorvolio.live.client.LiveChessClient#subscribeToDebugGameEvents(DebugGameListener)
 * @see com.dorvolio.live.client.LiveChessClient#unsubscribeFromDebugGameEvents()
 */
public interface DebugGameListener {

    /**
     * Notifies the client registered with that listener that move was published at given ply.
     *
     * @param game base game event
     * @param ply ply
     * @param san move in standard algebraic notation
     */
    void onMovePublished(Game game, int ply, String san);

    /**
     * Notifies the client registered with that listener that move was republished at given ply.
     *
     * @param game base game event
     * @param ply ply
     * @param san move in standard algebraic notation
     */
    void onMoveRepublished(Game game, int ply, String san);

    /**
     * Notifies the client registered with that listener that move republish was cancelled at given ply.
     *
     * @param game base game event
     * @param ply ply
     * @param san move in standard algebraic notation
     */
    void onMoveRepublishCancelled(Game game, int ply, String san);

    /**
     * Notifies the client registered with that listener that timeout was published.
     *
     * @param game base game event
     */
    void onTimeoutPublished(Game game);

    /**
     * Notifies the client registered with that listener that timeout was republished.
     *
     * @param game base game event
     */
    void onTimeoutRepublished(Game game);

    /**
     * Notifies the client registered with that listener that timeout republish was cancelled.
     *
     * @param game base game event
     */
    void onTimeoutRepublishCancelled(Game game);

    /**
     * Notifies the client registered with that listener that ask for game state was published.
     *
     * @param game base game event
     */
    void onQueryGameStatePublished(Game game);

    /**
     * Notifies the client registered with that listener that ask for game state was republished.
     *
     * @param game base game event
     */
    void onQueryGameStateRepublished(Game game);

    /**
     * Notifies the client registered with that listener that ask for game state republish was cancelled.
     *
     * @param game base game event
     */
    void onQueryGameStateRepublishCancelled(Game game);
}
