package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.stub.StandInServer;
import com.dorvolio.live.util.GameTimeConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests: one stand-in server for the class, and clients logged in to it.
 */
public abstract class StandInTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, Constants.PROTOCOL_VERSION, "alice:pa:1500", "bob:pb:1400", "carol:pc:1300", "dave:pd:1200");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    protected static String url() {
        return "http://127.0.0.1:" + server.getPort() + "/cometd";
    }

    /**
     * A client logged in as that user, whose listeners all record to the recorder.
     */
    protected static LiveChessClient login(String username, String password, Recorder recorder) throws InterruptedException {
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        client.connect(username, password, recorder.as(ConnectionListener.class), recorder.as(SubscriptionListener.class));
        recorder.await("onConnectionEstablished");
        return client;
    }

    /**
     * A game of white against black, both subscribed to game events; as white's listener got it.
     */
    protected static Game startGame(LiveChessClient white, Recorder whiteRecorder, LiveChessClient black, Recorder blackRecorder)
            throws InterruptedException {
        white.subscribeToGameEvents(whiteRecorder.as(GameListener.class));
        black.subscribeToGameEvents(blackRecorder.as(GameListener.class));
        whiteRecorder.await("onGameListReceived");
        blackRecorder.await("onGameListReceived");
        black.subscribeToChallengeEvents(blackRecorder.as(ChallengeListener.class));
        white.sendChallenge(LiveChessClientFacade.createCustomSeekOrChallenge(((LiveChessClientImpl) white).getUser(),
                ((LiveChessClientImpl) black).getUser().getUsername(), null, PieceColor.WHITE, true,
                new GameTimeConfig(50, 0), null, null, null), null);
        black.acceptChallenge((Challenge) blackRecorder.await("onChallengeReceived")[0], null);
        blackRecorder.await("onGameReset");
        return (Game) whiteRecorder.await("onGameReset")[0];
    }
}
