package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.client.impl.SubscriptionIdImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        SubscriptionId id = carol.subscribeToUserList(LiveChessClient.UserListOrderBy.Username, 2, recorder.as(UserListListener.class));
        assertEquals(id, recorder.await("onSuccessfulSubscription")[0]);
        assertEquals(Arrays.asList("alice", "bob"), names(recorder.await("onUserListReceived")));
        bob.leave(false);
        assertEquals(Arrays.asList("alice", "carol"), names(recorder.await("onUserListReceived")));
        carol.requestPaginationInfo(id.getId());
        assertEquals(Arrays.asList(2, 2), Arrays.asList(recorder.await("onPaginationInfoReceived")));
        carol.unsubscribeFromUserList(id);
        login("dave", "pd", new Recorder());
        assertEquals(Arrays.asList(), recorder.names());
    }

    @Test
    public void forgedListChannelIsRefusedWithoutRetry() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = login("dave", "pd", recorder);
        SystemUserImpl user = ((LiveChessClientImpl) client).getUser();
        SubscriptionIdImpl forged = new SubscriptionIdImpl("/list/alice/users1", "users1");
        user.addSubscriptionId(forged);
        user.subscribe(forged);
        Object[] failure = recorder.await("onSubscriptionFailure");
        assertEquals(forged, failure[0]);
        assertFalse(((AtomicBoolean) failure[2]).get());
    }
}
