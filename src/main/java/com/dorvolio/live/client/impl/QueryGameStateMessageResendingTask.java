/*
 * Republishes a stored game-state query to the user services channel on each run. It stops once
 * the game ends, a newer move is recorded, the run limit is reached or the user is disconnected.
 * The move count is captured when the task is created, so any move recorded afterwards ends the
 * task.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.DebugGameListener;

import java.util.Map;

public class QueryGameStateMessageResendingTask extends MessageResendingTask {
    public static final int MAX_EXECUTION_COUNT = 100;

    private final GameImpl game;
    private final int moveCount;
    private int executionCounter;

    public QueryGameStateMessageResendingTask(SystemUserImpl user, GameImpl game,
                                              Map<String, Object> cometdMessageData) {
        super(genTaskId(user, game.getId()), user, cometdMessageData);
        this.game = game;
        this.moveCount = game.getMoveCount();
    }

    public static String genTaskId(SystemUserImpl user, long gameId) {
        return QueryGameStateMessageResendingTask.class.getSimpleName() + ": username=" + user.getUsername() +
                ", gameId=" + gameId;
    }

    @Override
    public void doRun() {
        final SystemUserImpl user = getUser();
        // A disconnected user cancels this task outright, whereas the move resender only skips
        // that run.
        if (!(executionCounter++ < MAX_EXECUTION_COUNT) || game.isGameOver() || game.getMoveCount() > moveCount
                || !user.isConnected()) {
            cancel();
            user.cancelQueryGameStateMessageResendingTask(game.getId());
        } else {
            user.publishMessage(ChannelDefinition.UserServices, getCometdMessageData());
            if (user.getDebugGameListener() != null) {
                user.getDebugGameListener().onQueryGameStateRepublished(game);
            }
        }
    }

    @Override
    void notifyCancelled(DebugGameListener debug) {
        debug.onQueryGameStateRepublishCancelled(game);
    }

    public GameImpl getGame() {
        return game;
    }
}
