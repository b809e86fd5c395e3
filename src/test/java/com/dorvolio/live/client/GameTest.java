/*
 * Plays games between pairs of logged-in clients started by startGame, where the first client
 * plays white with a GameTimeConfig of 50 and 0. Moves, draw offers, aborts, resignations, clock
 * adjustments and timeouts are sent by one client and read back from the other client's Recorder.
 * The sender's own echo is usually consumed as well, so that the next await sees the next event.
 * Cutting a client's network with setNetworkDown checks that critical actions are published again
 * and that the resending is then cancelled.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.rules.GameResult;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GameTest extends StandInTest {

    @Test
    public void movesReachBothPlayersInTurn() throws Exception {
        Recorder white = new Recorder();
        LiveChessClient whiteClient = login("alice", "pa", white);
        Recorder black = new Recorder();
        LiveChessClient blackClient = login("bob", "pb", black);
        Game game = startGame(whiteClient, white, blackClient, black);
        whiteClient.makeMove(game, "e2e4");
        // After white's first move, black's game counts 1 move. White's own update is consumed
        // next, so the following await reads the reply.
        assertEquals(1, ((Game) black.await("onGameUpdated")[0]).getMoveCount());
        white.await("onGameUpdated");
        blackClient.makeMove(game, "e7e5");
        assertEquals("e2e4 e7e5", ((Game) white.await("onGameUpdated")[0]).getMoves());
        black.await("onGameUpdated");
        // Black moves again out of turn. Black's update still shows only 2 moves, and names must
        // find nothing left for white after its 300 ms wait.
        blackClient.makeMove(game, "d7d5");
        assertEquals(2, ((Game) black.await("onGameUpdated")[0]).getMoveCount());
        assertEquals(Arrays.asList(), white.names());
    }

    @Test
    public void gamesEndByDrawResignAbortAndTime() throws Exception {
        Recorder white = new Recorder();
        LiveChessClient whiteClient = login("carol", "pc", white);
        Recorder black = new Recorder();
        LiveChessClient blackClient = login("dave", "pd", black);
        Game game = startGame(whiteClient, white, blackClient, black);
        whiteClient.makeDraw(game, null);
        // getDraws holds one flag per color, white first. White's offer sets white's flag, and
        // black's rejection clears it again.
        assertEquals(Arrays.asList(true, false), ((Game) black.await("onGameUpdated")[0]).getDraws());
        white.await("onGameUpdated");
        blackClient.rejectDraw(game, null);
        assertEquals(Arrays.asList(false, false), ((Game) white.await("onGameUpdated")[0]).getDraws());
        whiteClient.makeMove(game, "e2e4");
        white.await("onGameUpdated");
        blackClient.makeMove(game, "e7e5");
        white.await("onGameUpdated");
        // An abort after both sides have moved still sends white an update, but the game stays
        // InProgress, so the resignation that follows is what ends it.
        whiteClient.abortGame(game, null);
        white.await("onGameUpdated");
        assertEquals(Game.GameStatus.InProgress, game.getStatus());
        whiteClient.makeResign(game, null);
        // getResults lists white's result before black's, so white resigning gives Resigned then
        // Win.
        assertEquals(Arrays.asList(GameResult.Resigned, GameResult.Win), ((Game) black.await("onGameOver")[0]).getResults());
        white.await("onGameOver");

        game = startGame(whiteClient, white, blackClient, black);
        // Aborting a fresh game before any move ends it with Aborted for both colors.
        blackClient.abortGame(game, null);
        assertEquals(Arrays.asList(GameResult.Aborted, GameResult.Aborted), ((Game) white.await("onGameOver")[0]).getResults());
        black.await("onGameOver");

        // Timeout detection and resending are turned on only for white, and the debug listener
        // reports each publish, republish and cancellation.
        whiteClient.setGameTimeoutDetectionEnabled(true);
        whiteClient.setCriticalActionsResendingEnabled(true);
        whiteClient.subscribeToDebugGameEvents(white.as(DebugGameListener.class));
        game = startGame(whiteClient, white, blackClient, black);
        // The expected clocks fit a start of 3000 for each side: 3000 - 2990 = 10 for white and
        // 3000 + 100 = 3100 for black.
        whiteClient.adjustClocks(game.getId(), "carol", -2990, 100);
        assertEquals(Arrays.asList(10L, 3100L), ((Game) black.await("onGameClockAdjusted")[0]).getClocks());
        // A second adjustment is consumed on black's side, and the sleep lets it settle before
        // white's network goes down for 2000 ms.
        whiteClient.adjustClocks(game.getId(), "carol", 10, 0);
        black.await("onGameClockAdjusted");
        Thread.sleep(300);
        ((LiveChessClientImpl) whiteClient).getUser().getBayeuxClient().setNetworkDown(2000);
        white.await("onTimeoutPublished");
        white.await("onTimeoutRepublished");
        assertEquals(Arrays.asList(GameResult.Timeout, GameResult.Win), ((Game) black.await("onGameOver")[0]).getResults());
        white.await("onTimeoutRepublishCancelled");
        // The one expected onTimeoutPublished was consumed above, so a second one left over would
        // fail here.
        assertFalse(white.names().contains("onTimeoutPublished"));

        // carol's archive holds the 3 games of this test: the resigned game, the aborted game and
        // the timed-out game.
        whiteClient.queryGameArchive("carol");
        assertEquals(3, ((Collection<?>) white.await("onGameArchiveReceived")[1]).size());
    }

    @Test
    public void moveLostWhileNetworkIsDownIsResentUntilPlayed() throws Exception {
        Recorder white = new Recorder();
        LiveChessClient whiteClient = login("alice", "pa", white);
        Recorder black = new Recorder();
        LiveChessClient blackClient = login("bob", "pb", black);
        Game game = startGame(whiteClient, white, blackClient, black);
        // Resending is enabled after the game starts. The sleep lets the connection settle before
        // the 1500 ms outage.
        whiteClient.setCriticalActionsResendingEnabled(true);
        whiteClient.subscribeToDebugGameEvents(white.as(DebugGameListener.class));
        Thread.sleep(300);
        ((LiveChessClientImpl) whiteClient).getUser().getBayeuxClient().setNetworkDown(1500);
        // The move text e2-e4 is published as e2e4, which appears as argument 2 of
        // onMovePublished.
        whiteClient.makeMove(game, "e2-e4");
        assertEquals("e2e4", white.await("onMovePublished")[2]);
        // A second move sent while e2e4 is still pending cancels the resending of e2e4 and is
        // itself republished. Black ends up with d2-d4 as the only move, and then the resending of
        // d2d4 is cancelled too.
        whiteClient.makeMove(game, "d2-d4");
        assertEquals("e2e4", white.await("onMoveRepublishCancelled")[2]);
        white.await("onMoveRepublished");
        assertEquals("d2-d4", ((Game) black.await("onGameUpdated")[0]).getMoves());
        assertEquals("d2d4", white.await("onMoveRepublishCancelled")[2]);
        whiteClient.unsubscribeFromDebugGameEvents();
    }
}
