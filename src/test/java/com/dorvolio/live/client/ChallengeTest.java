/*
 * Tests challenges and seeks between logged-in clients. A challenge from one client is checked as
 * the other side receives it, and is then accepted, rejected, cancelled or refused, with each
 * outcome awaited on Recorders. Accepting a direct challenge or an open seek starts a game,
 * reported through onGameReset. The seek list is sent again, empty, once its only seek is taken.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ChallengeTest extends StandInTest {

    @Test
    public void acceptedChallengeStartsAGameWithTheAskedColors() throws Exception {
        Recorder alice = new Recorder();
        LiveChessClient aliceClient = login("alice", "pa", alice);
        Recorder bob = new Recorder();
        LiveChessClient bobClient = login("bob", "pb", bob);
        aliceClient.subscribeToGameEvents(alice.as(GameListener.class));
        bobClient.subscribeToGameEvents(bob.as(GameListener.class));
        bobClient.subscribeToChallengeEvents(bob.as(ChallengeListener.class));
        // GameTimeConfig(50, 0) is 5 minutes with no increment: 50 * 6 = 300 seconds, which is
        // Blitz. The last argument is the maximum rating, read back below as 2000.
        Challenge asked = LiveChessClientFacade.createCustomSeekOrChallenge(LiveChessClientFacade.createUser("alice"), "bob",
                GameType.Chess, PieceColor.WHITE, true, new GameTimeConfig(50, 0), 1, 1000, 2000);
        aliceClient.sendChallenge(asked, alice.as(ChallengeListener.class));
        Challenge received = (Challenge) bob.await("onChallengeReceived")[0];
        // The sender's onChallengeSent and the receiver's onChallengeReceived carry the same
        // challenge id.
        assertEquals(((Challenge) alice.await("onChallengeSent")[0]).getId(), received.getId());
        assertEquals("alice", received.getFrom().getUsername());
        assertEquals(PieceColor.WHITE, received.getColor());
        assertEquals(new GameTimeConfig(50, 0), received.getGameTimeConfig());
        assertEquals(Integer.valueOf(2000), received.getMaxRating());
        assertTrue(received.isRated());
        // A set of the locally built challenge and the received one holds one element, so the two
        // compare equal and hash alike.
        assertEquals(1, new HashSet<Challenge>(Arrays.asList(asked, received)).size());
        bobClient.acceptChallenge(received, bob.as(ChallengeListener.class));
        bob.await("onChallengeRemoved");
        alice.await("onChallengeRemoved");
        // Alice asked for white, so she is the white player. Bob's game equals hers.
        Game game = (Game) alice.await("onGameReset")[0];
        assertEquals("alice", game.getWhitePlayer().getUsername());
        assertEquals(game, bob.await("onGameReset")[0]);
        assertEquals(GameType.Chess, game.getGameType());
    }

    @Test
    public void rejectCancelAndRefusalsReachTheSender() throws Exception {
        Recorder carol = new Recorder();
        LiveChessClient carolClient = login("carol", "pc", carol);
        Recorder dave = new Recorder();
        LiveChessClient daveClient = login("dave", "pd", dave);
        daveClient.subscribeToChallengeEvents(dave.as(ChallengeListener.class));
        User from = LiveChessClientFacade.createUser("carol");
        carolClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(from, "dave"), carol.as(ChallengeListener.class));
        // Dave's rejection reaches carol as onChallengeSent then onChallengeRejected, and dave
        // sees the challenge removed.
        daveClient.rejectChallenge((Challenge) dave.await("onChallengeReceived")[0], dave.as(ChallengeListener.class));
        carol.await("onChallengeSent");
        carol.await("onChallengeRejected");
        dave.await("onChallengeRemoved");
        carolClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(from, "dave"), carol.as(ChallengeListener.class));
        // Cancelling right after sending still delivers received and then removed to dave.
        carolClient.cancelChallenge((Challenge) carol.await("onChallengeSent")[0]);
        dave.await("onChallengeReceived");
        dave.await("onChallengeRemoved");
        carolClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(from, "erin"), carol.as(ChallengeListener.class));
        // No client for erin is logged in here, so the challenge is refused with a reason at index
        // 1.
        assertNotNull(carol.await("onChallengeRefused")[1]);
        Recorder subscribed = new Recorder();
        carolClient.subscribeToChallengeEvents(subscribed.as(ChallengeListener.class));
        // With a null listener, the refusal goes to the listener subscribed to challenge events,
        // with the text "ghost is not logged in".
        carolClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(from, "ghost"), null);
        assertEquals("ghost is not logged in", subscribed.await("onChallengeRefused")[1]);

        daveClient.subscribeToSeekList(LiveChessClient.SeekListOrderBy.Default, 10, dave.as(SeekListListener.class));
        // The seek list starts empty. Carol's simple seek is its first entry, and after dave
        // accepts it the list arrives again with no entries.
        assertEquals(0, ((List<?>) dave.await("onSeekListReceived")[0]).size());
        carolClient.sendChallenge(LiveChessClientFacade.createSimpleSeek(from), carol.as(ChallengeListener.class));
        Challenge seek = (Challenge) ((List<?>) dave.await("onSeekListReceived")[0]).get(0);
        assertTrue(seek.isSeek());
        daveClient.subscribeToGameEvents(dave.as(GameListener.class));
        daveClient.acceptChallenge(seek, dave.as(ChallengeListener.class));
        dave.await("onGameReset");
        assertEquals(0, ((List<?>) dave.await("onSeekListReceived")[0]).size());
    }
}
