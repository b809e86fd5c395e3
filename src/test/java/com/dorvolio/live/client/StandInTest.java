package com.dorvolio.live.client;

import com.dorvolio.live.stub.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests: one stand-in server for the class, and clients logged in to it.
 */
public abstract class StandInTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, Constants.PROTOCOL_VERSION, "alice:pa", "bob:pb", "carol:pc", "dave:pd");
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
}
