/*
 * Covers user list subscriptions: ordering and size limits, live updates until unsubscribing,
 * refusal of a subscription to another user's list channel, and a retry after a failure while the
 * server is down. List contents are read through names, which turns the List of User in argument 0
 * of a recorded call into usernames. The last test runs its own StandInServer with one user, so
 * that it can stop that server and start another on the same port.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.client.impl.SubscriptionIdImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.stub.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListTest extends StandInTest {

    @SuppressWarnings("unchecked")
    private static List<String> names(Object[] call) {
        List<String> rv = new ArrayList<String>();
        for (User user : (List<User>) call[0]) rv.add(user.getUsername());
        return rv;
    }

    @Test
    public void userListIsOrderedCutAndFollowsChangesUntilUnsubscribed() throws Exception {
        login("alice", "pa", new Recorder());
        LiveChessClient bob = login("bob", "pb", new Recorder());
        Recorder recorder = new Recorder();
        LiveChessClient carol = login("carol", "pc", recorder);
        // Ordered by username and limited to 2, with alice, bob and carol logged in, the list
        // starts as alice and bob. Once bob leaves, carol takes the second place.
        SubscriptionId id = carol.subscribeToUserList(LiveChessClient.UserListOrderBy.Username, 2, recorder.as(UserListListener.class));
        assertEquals(id, recorder.await("onSuccessfulSubscription")[0]);
        assertEquals(Arrays.asList("alice", "bob"), names(recorder.await("onUserListReceived")));
        bob.leave(false);
        assertEquals(Arrays.asList("alice", "carol"), names(recorder.await("onUserListReceived")));
        // The pagination info for this subscription id arrives as two arguments, both equal to 2
        // here.
        carol.requestPaginationInfo(id.getId());
        assertEquals(Arrays.asList(2, 2), Arrays.asList(recorder.await("onPaginationInfoReceived")));
        // After unsubscribing, dave's login must cause no list call. names waits 300 ms and
        // expects nothing left, which also proves every earlier call was consumed.
        carol.unsubscribeFromUserList(id);
        login("dave", "pd", new Recorder());
        assertEquals(Arrays.asList(), recorder.names());
    }

    @Test
    public void forgedListChannelIsRefusedWithoutRetry() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = login("dave", "pd", recorder);
        SystemUserImpl user = ((LiveChessClientImpl) client).getUser();
        // dave's user registers and subscribes a subscription id for a channel under alice's name
        // directly, without going through subscribeToUserList.
        SubscriptionIdImpl forged = new SubscriptionIdImpl("/list/alice/users1", "users1", new HashMap<String, Object>());
        user.addSubscriptionId(forged);
        user.subscribe(forged);
        Object[] failure = recorder.await("onSubscriptionFailure");
        assertEquals(forged, failure[0]);
        // Argument 2 of the failure is an AtomicBoolean, which stays false here. In the next test
        // it is true, and a successful subscription follows.
        assertFalse(((AtomicBoolean) failure[2]).get());
    }

    @Test
    public void listFailedWhileTheServerIsDownIsAskedForAgain() throws Exception {
        // The port the server reports after start is kept, so that a second server can later be
        // started on it and the same client URL reaches that one.
        StandInServer down = new StandInServer(0, Constants.PROTOCOL_VERSION, "erin:pe");
        down.start();
        int port = down.getPort();
        Recorder recorder = new Recorder();
        LiveChessClient client = LiveChessClientFacade.createClient(null, "http://127.0.0.1:" + port + "/cometd");
        client.connect("erin", "pe", recorder.as(ConnectionListener.class), recorder.as(SubscriptionListener.class));
        recorder.await("onConnectionEstablished");
        // With the server stopped, subscribing fails with argument 2 true. After a new server
        // starts on the same port, the subscription is expected to succeed without another call
        // and to list only erin.
        down.stop();
        client.subscribeToUserList(LiveChessClient.UserListOrderBy.Username, 5, recorder.as(UserListListener.class));
        assertTrue(((AtomicBoolean) recorder.await("onSubscriptionFailure")[2]).get());
        StandInServer up = new StandInServer(port, Constants.PROTOCOL_VERSION, "erin:pe");
        up.start();
        recorder.await("onSuccessfulSubscription");
        assertEquals(Arrays.asList("erin"), names(recorder.await("onUserListReceived")));
        up.stop();
    }
}
