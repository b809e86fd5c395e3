package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.client.impl.SslLongPollingTransport;

import org.cometd.client.transport.LongPollingTransport;
import org.cometd.websocket.client.WebSocketTransport;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClientCreationTest extends StandInTest {

    @Test
    public void clientsFromHttpAndWebSocketUrlsLogIn() throws Exception {
        String csv = url() + "," + url().replace("http:", "ws:");
        for (String clientUrl : csv.split(",")) {
            Recorder recorder = new Recorder();
            LiveChessClient client = LiveChessClientFacade.createClient(null, clientUrl);
            client.connect("dave", "pd", recorder.as(ConnectionListener.class), null);
            assertEquals("dave", ((User) recorder.await("onConnectionEstablished")[0]).getUsername());
            client.disconnect(false);
        }
        LiveChessClientImpl both = (LiveChessClientImpl) LiveChessClientFacade.createClient(csv, false, 5000L, 4096, true);
        assertEquals(ClientTransport.HTTP, both.getConnectionConfigurations().get(0).getClientTransport());
        WebSocketConnectionConfiguration ws = (WebSocketConnectionConfiguration) both.getConnectionConfigurations().get(1);
        assertEquals(5000L, ws.getConnectTimeout());
        assertEquals(4096, ws.getMaxMessageSize());
        assertTrue(ws.getStickyReconnect());
    }

    @Test
    public void urlIsFixedToTheTransportsPrefixAndPort() {
        assertEquals("http://h:80/cometd", new SimpleConnectionConfiguration(ClientTransport.WS, "ws://h/cometd", true).getURL());
        assertEquals("https://h:8443/c", new SimpleConnectionConfiguration(ClientTransport.WSS, "wss://h:8443/c", true).getURL());
        assertEquals("ws://h/cometd", new SimpleConnectionConfiguration(ClientTransport.WS, "ws://h/cometd", false).getURL());
    }

    @Test
    public void transportFollowsTheConfiguration() {
        assertEquals(LongPollingTransport.class, transportFor("http://h/c").getClass());
        assertEquals(SslLongPollingTransport.class, transportFor("https://h/c").getClass());
        assertEquals(WebSocketTransport.class, transportFor("wss://h/c").getClass());
    }

    private static org.cometd.client.transport.ClientTransport transportFor(String url) {
        LiveChessClientImpl client = (LiveChessClientImpl) LiveChessClientFacade.createClient(null, url);
        return LiveChessClientImpl.createTransport(client.getConnectionConfigurations().get(0));
    }
}
