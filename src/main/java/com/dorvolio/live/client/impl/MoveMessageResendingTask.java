/*
 * Republishes a stored move message to the user services channel each time it runs. It stops when
 * the game ends, when the game's move count passes the one the move was made at, or when the run
 * limit is reached; it then cancels itself and tells the user to drop it. genTaskId builds the
 * identifier given to MessageResendingTask from user, game ID, move and move count.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.DebugGameListener;
import com.dorvolio.live.util.Notation;

import java.util.Map;

public class MoveMessageResendingTask extends MessageResendingTask {
    public static final int MAX_EXECUTION_COUNT = 100;

    private final GameImpl game;
    private final String move;
    private final int moveCount;
    private int executionCounter;

    public MoveMessageResendingTask(SystemUserImpl user, GameImpl game, String move, int moveCount,
                                    Map<String, Object> cometdMessageData) {
        super(genTaskId(user, game.getId(), move, moveCount), user, cometdMessageData);
        this.game = game;
        this.move = move;
        this.moveCount = moveCount;
    }

    public static String genTaskId(SystemUserImpl user, long gameId, String move, int moveCount) {
        return MoveMessageResendingTask.class.getSimpleName() + ": username=" + user.getUsername() +
                ", gameId=" + gameId + ", move=" + Notation.live2coord(move) + ", moveCount=" + moveCount;
    }

    @Override
    public void doRun() {
        final SystemUserImpl user = getUser();
        // The counter goes up on every run, including runs that publish nothing because the user
        // is disconnected. With MAX_EXECUTION_COUNT 100, the 101st run sees 100 and cancels, so at
        // most 100 publishes happen.
        if (!(executionCounter++ < MAX_EXECUTION_COUNT) || game.isGameOver() || game.getMoveCount() > moveCount) {
            cancel();
            user.cancelMoveMessageResendingTask(game.getId());
        } else {
            // While disconnected, a run publishes nothing but still uses up one of the allowed
            // runs.
            if (user.isConnected()) {
                user.publishMessage(ChannelDefinition.UserServices, getCometdMessageData());
                if (user.getDebugGameListener() != null) {
                    user.getDebugGameListener().onMoveRepublished(game, moveCount, Notation.live2coord(move));
                }
            }
        }
    }

    @Override
    void notifyCancelled(DebugGameListener debug) {
        debug.onMoveRepublishCancelled(game, moveCount, Notation.live2coord(move));
    }

    public GameImpl getGame() {
        return game;
    }

    public String getMove() {
        return move;
    }

    public int getMoveCount() {
        return moveCount;
    }
}
