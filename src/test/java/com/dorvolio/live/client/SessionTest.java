/*
 * Tests how a logged-in client reacts to network outages made with setNetworkDown, and what the
 * server reports about other clients of the same user, lag queries and protocol versions. A short
 * outage is expected to end in onConnectionRestored and a longer one in onConnectionReestablished.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.BayeuxClientImpl;
import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.stub.StandInServer;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SessionTest extends StandInTest {

    @Test
    public void lossIsFollowedByRestoreOrReestablish() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = login("alice", "pa", recorder);
        BayeuxClientImpl bayeux = ((LiveChessClientImpl) client).getUser().getBayeuxClient();
        Thread.sleep(300);
        // During a 500 ms outage the client reports the loss and is Disconnected. A publish made
        // meanwhile fails, and the connection then comes back restored, with the state Connected.
        bayeux.setNetworkDown(500);
        recorder.await("onConnectionLost");
        assertEquals(ClientState.Disconnected, client.getClientState());
        client.queryLagInfo("alice");
        recorder.await("onPublishFailed");
        recorder.await("onConnectionRestored");
        assertEquals(ClientState.Connected, client.getClientState());
        Thread.sleep(300);
        // A 5000 ms outage ends in onConnectionReestablished instead, and names then expects every
        // call to have been consumed.
        bayeux.setNetworkDown(5000);
        recorder.await("onConnectionLost");
        recorder.await("onConnectionReestablished");
        assertTrue(client.isConnected());
        assertEquals(Arrays.asList(), recorder.names());
        client.disconnect(false);
    }

    @Test
    public void serverTellsOfOtherClientsProtocolAndLag() throws Exception {
        LiveChessClient carol = login("carol", "pc", new Recorder());
        Recorder older = new Recorder();
        // bob logs in twice, and the older session is told of the newer one through
        // onOtherClientEntered.
        login("bob", "pb", older);
        Recorder first = new Recorder();
        LiveChessClient client = login("bob", "pb", first);
        older.await("onOtherClientEntered");
        client.queryLagInfo("carol");
        assertTrue((Long) first.await("onLagInfoReceived")[1] >= 0);
        carol.leave(false);
        // After resetListeners, the lag reply for bob is expected to produce no call on the first
        // recorder.
        client.resetListeners();
        client.queryLagInfo("bob");
        assertEquals(Arrays.asList(), first.names());

        // A server announcing version 9.9 makes the client report an obsolete protocol, with its
        // own version and the server's as arguments 1 and 2, yet the login still completes.
        // Stopping that server then brings onConnectionLost with a non-null argument 2.
        StandInServer newer = new StandInServer(0, "9.9", "erin:pe");
        newer.start();
        Recorder recorder = new Recorder();
        LiveChessClientFacade.createClient(null, "http://127.0.0.1:" + newer.getPort() + "/cometd")
                .connect("erin", "pe", recorder.as(ConnectionListener.class), null);
        assertEquals(Arrays.asList(Constants.PROTOCOL_VERSION, "9.9"),
                Arrays.asList(recorder.await("onObsoleteProtocolVersion")).subList(1, 3));
        recorder.await("onConnectionEstablished");
        newer.stop();
        assertNotNull(recorder.await("onConnectionLost")[2]);
    }
}
