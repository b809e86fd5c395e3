package com.dorvolio.live.client;

/**
 * Hears friend requests and their answers, and the friends' status: online, offline or playing.
 */
public interface FriendStatusListener {

    void onFriendRequested(User from);

    void onFriendRequestAccepted(User friend);

    void onFriendRequestDeclined(User friend);

    void onFriendDeleted(User friend);

    void onFriendStatusChanged(User friend, String status);
}
