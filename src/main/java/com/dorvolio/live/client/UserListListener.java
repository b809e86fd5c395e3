package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the user list subscribed to with LiveChessClient#subscribeToUserList.
 */
public interface UserListListener {

    /**
     * The whole list, in the order asked, cut at the limit; again on each change.
     */
    void onUserListReceived(List<User> users);

    void onPaginationInfoReceived(int total, int limit);
}
