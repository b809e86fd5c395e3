/*
 * Drives three scenarios through logged-in clients and Recorder listeners: watching a game by its
 * id, by a player's name and as the top game; following a player into new games and examine
 * boards; and answering bughouse pair requests. Each step makes a request on one client, then
 * awaits the named callback on the recorder of the user who should hear of it and checks that
 * callback's arguments.
 */
package com.dorvolio.live.client;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WatchTest extends StandInTest {

    @Test
    public void observerSeesMovesUntilUnobserving() throws Exception {
        Recorder white = new Recorder();
        LiveChessClient whiteClient = login("alice", "pa", white);
        Recorder black = new Recorder();
        LiveChessClient blackClient = login("bob", "pb", black);
        Game game = startGame(whiteClient, white, blackClient, black);
        Recorder observer = new Recorder();
        LiveChessClient observerClient = login("carol", "pc", observer);
        observerClient.observeGame(game.getId(), observer.as(GameListener.class));
        // The first update is the game's state as the observation starts, before any move has been
        // made.
        observer.await("onGameUpdated");
        whiteClient.makeMove(game, "e2e4");
        white.await("onGameUpdated");
        // Index 0 of the awaited callback's arguments is the game, and after white's e2e4 the
        // observer's copy must show exactly one move.
        assertEquals(1, ((Game) observer.await("onGameUpdated")[0]).getMoveCount());
        observerClient.unobserveGame(game.getId());
        // The pause lets the unobserve take effect before black plays e7e5.
        Thread.sleep(300);
        // Erin never logs in during this test, so observing her is expected to find no game and no
        // board, and the answer is an empty game list.
        observerClient.observe("erin", observer.as(GameListener.class), null);
        assertEquals(0, ((Collection<?>) observer.await("onGameListReceived")[0]).size());
        black.await("onGameUpdated");
        blackClient.makeMove(game, "e7e5");
        white.await("onGameUpdated");
        // The game started here is expected to be the top game, so the observer receives that same
        // game again.
        observerClient.observeTopGame(observer.as(GameListener.class));
        assertEquals(game, observer.await("onGameUpdated")[0]);
        assertEquals(Arrays.asList(), observer.names());
    }

    @Test
    public void followerHearsTheNewGamesOfThePlayer() throws Exception {
        Recorder follower = new Recorder();
        LiveChessClient followerClient = login("carol", "pc", follower);
        Recorder player = new Recorder();
        LiveChessClient playerClient = login("dave", "pd", player);
        playerClient.subscribeToFollowEvents(player.as(FollowListener.class));
        followerClient.follow("dave", follower.as(FollowListener.class), follower.as(GameListener.class),
                follower.as(ExamineBoardListener.class));
        assertEquals("dave", follower.await("onFollowStarted")[0]);
        assertEquals("carol", player.await("onFollowerAdded")[0]);
        // Following also observes dave's current play, and since he has no game or board yet,
        // carol receives a game list.
        follower.await("onGameListReceived");
        Recorder other = new Recorder();
        Game game = startGame(playerClient, player, login("bob", "pb", other), other);
        // onFollowedGameStarted passes the player first and the game second, so index 1 is the
        // game.
        assertEquals(game, follower.await("onFollowedGameStarted")[1]);
        assertEquals(game, follower.await("onGameReset")[0]);
        playerClient.startExamineBoard("Lesson", false, false, null, null);
        assertEquals("dave", follower.await("onFollowedBoardStarted")[0]);
        assertEquals("dave", ((ExamineBoard) follower.await("onExamineBoardUpdated")[0]).getOwner());
        followerClient.unfollow("dave", follower.as(FollowListener.class));
        follower.await("onFollowEnded");
        // Carol's client now reports follow events to the other recorder, so dave following carol
        // shows up there instead of on the follower recorder.
        followerClient.subscribeToFollowEvents(other.as(FollowListener.class));
        playerClient.follow("carol", null, null, null);
        assertEquals("dave", other.await("onFollowerAdded")[0]);
    }

    @Test
    public void bughousePairRequestsAreAnswered() throws Exception {
        Recorder alice = new Recorder();
        LiveChessClient aliceClient = login("alice", "pa", alice);
        Recorder bob = new Recorder();
        LiveChessClient bobClient = login("bob", "pb", bob);
        bobClient.subscribeToBughouseEvents(bob.as(BughouseListener.class));
        aliceClient.requestBughousePair("bob", alice.as(BughouseListener.class));
        assertEquals("alice", bob.await("onPairRequested")[0]);
        bobClient.acceptBughousePairRequest("alice", bob.as(BughouseListener.class));
        assertEquals("bob", alice.await("onPairAccepted")[0]);
        // Acceptance reaches both sides, and each side hears the other's name.
        assertEquals("alice", bob.await("onPairAccepted")[0]);
        aliceClient.requestBughousePair("bob", alice.as(BughouseListener.class));
        bob.await("onPairRequested");
        bobClient.declineBughousePairRequest("alice", bob.as(BughouseListener.class));
        alice.await("onPairDeclined");
    }
}
