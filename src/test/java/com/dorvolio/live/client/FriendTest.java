/*
 * Exercises friend requests, friend status changes and user blocking between clients logged in to
 * the class's shared server. Friend events are read through name, which takes the User in argument
 * 0 of a recorded call. The first test runs one chain: a request and accept, seeing the friend go
 * offline, a declined request, and deleting the friend. The second test blocks a user, has that
 * user's challenge refused, unblocks, and challenges again.
 */
package com.dorvolio.live.client;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FriendTest extends StandInTest {

    private static String name(Object[] call) {
        return ((User) call[0]).getUsername();
    }

    @Test
    public void friendsAreMadeSeenOfflineDeclinedAndDeleted() throws Exception {
        Recorder alice = new Recorder();
        LiveChessClient aliceClient = login("alice", "pa", alice);
        aliceClient.subscribeToFriendStatusEvents(alice.as(FriendStatusListener.class));
        Recorder bob = new Recorder();
        LiveChessClient bobClient = login("bob", "pb", bob);
        bobClient.subscribeToFriendStatusEvents(bob.as(FriendStatusListener.class));
        // These Users are built from the username alone and serve only as targets of the friend
        // actions below.
        User bobUser = LiveChessClientFacade.createUser("bob");
        User aliceUser = LiveChessClientFacade.createUser("alice");
        aliceClient.requestFriend(bobUser, alice.as(FriendStatusListener.class));
        assertEquals("alice", name(bob.await("onFriendRequested")));
        bobClient.acceptFriendRequest(aliceUser, bob.as(FriendStatusListener.class));
        // The acceptance is reported to both sides, each side seeing the other user.
        assertEquals("bob", name(alice.await("onFriendRequestAccepted")));
        assertEquals("alice", name(bob.await("onFriendRequestAccepted")));
        // When bob leaves, alice's onFriendStatusChanged carries the string offline as argument 1.
        bobClient.leave(false);
        assertEquals("offline", alice.await("onFriendStatusChanged")[1]);
        Recorder carol = new Recorder();
        LiveChessClient carolClient = login("carol", "pc", carol);
        carolClient.subscribeToFriendStatusEvents(carol.as(FriendStatusListener.class));
        aliceClient.requestFriend(LiveChessClientFacade.createUser("carol"), alice.as(FriendStatusListener.class));
        carol.await("onFriendRequested");
        // declineFriendRequest names the requester, alice, and alice's refusal names carol, who
        // declined.
        carolClient.declineFriendRequest(aliceUser, carol.as(FriendStatusListener.class));
        assertEquals("carol", name(alice.await("onFriendRequestDeclined")));
        // bob is still alice's friend here, because the earlier accept was not undone, so the
        // deletion is reported naming bob.
        aliceClient.deleteFriend(bobUser, alice.as(FriendStatusListener.class));
        assertEquals("bob", name(alice.await("onFriendDeleted")));
    }

    @Test
    public void blockedUsersChallengesAreRefusedUntilUnblocked() throws Exception {
        Recorder blocker = new Recorder();
        LiveChessClient blockerClient = login("dave", "pd", blocker);
        blockerClient.subscribeToChallengeEvents(blocker.as(ChallengeListener.class));
        Recorder sender = new Recorder();
        LiveChessClient senderClient = login("carol", "pc", sender);
        User carol = LiveChessClientFacade.createUser("carol");
        // The sleeps after blocking and after unblocking let the change take effect before a
        // challenge is sent; otherwise the challenge could reach the server first.
        blockerClient.blockUser(carol);
        Thread.sleep(300);
        // The challenge is from carol to dave. While carol is blocked, argument 1 of the refusal
        // is expected to read dave blocked carol.
        senderClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(carol, "dave"), sender.as(ChallengeListener.class));
        assertEquals("dave blocked carol", sender.await("onChallengeRefused")[1]);
        blockerClient.unblockUser(carol);
        Thread.sleep(300);
        senderClient.sendChallenge(LiveChessClientFacade.createSimpleChallenge(carol, "dave"), sender.as(ChallengeListener.class));
        // Once carol is unblocked, the same challenge reaches the ChallengeListener that dave
        // subscribed at the start.
        blocker.await("onChallengeReceived");
    }
}
