/*
 * Checks login through connect: the client state is Created before connect, LoggingIn right after
 * it and Disconnected after disconnect. It also checks the details given for refused logins and
 * login with a password alone. Each client is made with createClient, and its listener calls are
 * read from a Recorder.
 */
package com.dorvolio.live.client;

import java.net.ConnectException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends StandInTest {

    @Test
    public void goodLoginGetsUserSettingsAndStats() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        assertEquals(ClientState.Created, client.getClientState());
        client.connect("alice", "pa", recorder.as(ConnectionListener.class), recorder.as(SubscriptionListener.class));
        // connect returns while the login is still pending, so the state reads LoggingIn until
        // onConnectionEstablished arrives.
        assertEquals(ClientState.LoggingIn, client.getClientState());
        // Argument 0 is the User and argument 2 the ServerStats, whose user count includes at
        // least this user.
        Object[] established = recorder.await("onConnectionEstablished");
        assertEquals("alice", ((User) established[0]).getUsername());
        assertTrue(((ServerStats) established[2]).getUsersCount() >= 1);
        assertTrue(client.isConnected());
        client.disconnect(false);
        assertEquals(ClientState.Disconnected, client.getClientState());
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() throws Exception {
        for (String password : new String[]{"wrong", ""}) {
            Recorder recorder = new Recorder();
            LiveChessClient client = LiveChessClientFacade.createClient(null, url());
            client.connect("bob", password, recorder.as(ConnectionListener.class), null);
            Object[] failure = recorder.await("onConnectionFailure");
            // The failure detail in argument 2 tells an empty password apart from a wrong one.
            assertEquals(password.isEmpty() ? FailureDetails.EmptyPassword : FailureDetails.WrongPassword, failure[2]);
            assertFalse(client.isConnected());
        }
        Recorder recorder = new Recorder();
        // Port 1 on the loopback address has no server here, so the failure carries a
        // ConnectException as argument 3.
        LiveChessClient client = LiveChessClientFacade.createClient(null, "http://127.0.0.1:1/cometd");
        client.connect("bob", "pb", recorder.as(ConnectionListener.class), null);
        assertTrue(recorder.await("onConnectionFailure")[3] instanceof ConnectException);
        client.disconnect(false);
    }

    @Test
    public void passwordAloneNamesTheUser() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        // connect with only a password logs in as the user it belongs to; pc is carol's password
        // in the server's user list.
        client.connect("pc", recorder.as(ConnectionListener.class), null);
        assertEquals("carol", ((User) recorder.await("onConnectionEstablished")[0]).getUsername());
        client.disconnect(false);
    }
}
