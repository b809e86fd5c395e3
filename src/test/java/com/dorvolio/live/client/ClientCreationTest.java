/*
 * Checks the factory overload that takes a comma-separated URL list, and the URL rewriting done by
 * SimpleConnectionConfiguration. For each URL list a client logs in as dave, adds the transports
 * its Bayeux client allows to one list, and disconnects.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClientCreationTest extends StandInTest {

    @Test
    public void csvAndHttpsClientsLogInOfferingTheTransportOfEveryUrl() throws Exception {
        List<String> transports = new ArrayList<String>();
        // The first entry puts a ws URL before the http one, giving websocket then long-polling.
        // The second entry is an https URL on the server's SSL port, giving ssl-long-polling.
        for (String urls : new String[]{url().replace("http:", "ws:") + "," + url(), "https://127.0.0.1:" + server.getSslPort() + "/cometd"}) {
            LiveChessClientImpl client = (LiveChessClientImpl) LiveChessClientFacade.createClient(urls, false, 5000L, 4096, true);
            Recorder recorder = new Recorder();
            client.connect("dave", "pd", recorder.as(ConnectionListener.class), null);
            assertEquals("dave", ((User) recorder.await("onConnectionEstablished")[0]).getUsername());
            transports.addAll(client.getUser().getBayeuxClient().getAllowedTransports());
            client.disconnect(false);
        }
        assertEquals(Arrays.asList("websocket", "long-polling", "ssl-long-polling"), transports);
    }

    @Test
    public void urlIsFixedToTheTransportsPrefixAndPort() {
        // With the flag true, ws becomes http with port 80 filled in, and wss becomes https
        // keeping port 8443. With the flag false, the URL is returned unchanged.
        assertEquals("http://h:80/cometd", new SimpleConnectionConfiguration(ClientTransport.WS, "ws://h/cometd", true).getURL());
        assertEquals("https://h:8443/c", new SimpleConnectionConfiguration(ClientTransport.WSS, "wss://h:8443/c", true).getURL());
        assertEquals("ws://h/cometd", new SimpleConnectionConfiguration(ClientTransport.WS, "ws://h/cometd", false).getURL());
    }
}
