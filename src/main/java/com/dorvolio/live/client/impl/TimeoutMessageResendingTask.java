/*
 * Repeatedly republishes one stored timeout message for one game to the user-services channel. The
 * game's move count is captured at construction. Each run first decides whether to stop, and
 * stopping also clears the user's record of the task by game id. A run that does not stop
 * publishes and notifies the debug listener only while the user is connected.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.DebugGameListener;

import java.util.Map;

/**
 * Republishes a timeout while the game is in progress at the move count seen at creation, up to
 * the attempt limit.
 */
public class TimeoutMessageResendingTask extends MessageResendingTask {
    public static final int MAX_EXECUTION_COUNT = 100;

    private final GameImpl game;
    private final int moveCount;
    private int executionCounter;

    public TimeoutMessageResendingTask(SystemUserImpl user, GameImpl game, Map<String, Object> cometdMessageData) {
        super(TimeoutMessageResendingTask.class.getSimpleName() + ": username=" + user.getUsername() + ", gameId=" + game.getId(),
                user, cometdMessageData);
        this.game = game;
        this.moveCount = game.getMoveCount();
    }

    @Override
    public void doRun() {
        final SystemUserImpl user = getUser();
        // The post-increment lets runs with the counter at 0 through 99 go on, so the 101st run
        // cancels. A move count above the snapshot means play went on after the timeout was
        // queued, so resending stops.
        if (!(executionCounter++ < MAX_EXECUTION_COUNT) || game.isGameOver() || game.getMoveCount() > moveCount) {
            cancel();
            user.cancelTimeoutMessageResendingTask(game.getId());
        } else if (user.isConnected()) {
            user.publishMessage(ChannelDefinition.UserServices, getCometdMessageData());
            if (user.getDebugGameListener() != null) {
                user.getDebugGameListener().onTimeoutRepublished(game);
            }
        }
    }

    @Override
    void notifyCancelled(DebugGameListener debug) {
        debug.onTimeoutRepublishCancelled(game);
    }

    public GameImpl getGame() {
        return game;
    }
}
