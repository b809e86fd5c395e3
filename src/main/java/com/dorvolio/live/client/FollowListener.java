package com.dorvolio.live.client;

/**
 * Hears the players the user follows, and who follows the user.
 *
 * @see LiveChessClient#follow(String, FollowListener, GameListener, ExamineBoardListener)
 */
public interface FollowListener {

    void onFollowStarted(String player);

    void onFollowEnded(String player);

    /**
     * A followed player started a game; its states go to the GameListener given to follow.
     */
    void onFollowedGameStarted(String player, Game game);

    void onFollowedBoardStarted(String player, ExamineBoard board);

    void onFollowerAdded(String follower);
}
