/*
 * Checks HTTP pings to the server's own port and to port 1, and a ping over a logged-in client's
 * CometD connection, reading the results from PingListener calls.
 */
package com.dorvolio.live.client;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PingTest extends StandInTest {

    @Test
    public void httpPingGivesStatusOrFailure() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        // A ping to the server's port reports status 200 as argument 1, and the same request to
        // port 1 ends in onPingFailed.
        client.pingHttp("127.0.0.1", server.getPort(), "live.example", "/ping", recorder.as(PingListener.class));
        assertEquals(200, recorder.await("onPingReceived")[1]);
        client.pingHttp("127.0.0.1", 1, "live.example", "/ping", recorder.as(PingListener.class));
        recorder.await("onPingFailed");
    }

    @Test
    public void cometdPingGivesRoundTripTime() throws Exception {
        Recorder recorder = new Recorder();
        login("alice", "pa", recorder).pingCometd(recorder.as(PingListener.class));
        // The CometD ping also reports onPingReceived, with argument 1 null.
        assertNull(recorder.await("onPingReceived")[1]);
    }
}
