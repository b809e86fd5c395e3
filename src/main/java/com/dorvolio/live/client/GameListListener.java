package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the game list subscribed to with LiveChessClient#subscribeToGameList.
 */
public interface GameListListener {

    /**
     * The whole list, in the order asked, cut at the limit; again on each change.
     */
    void onGameListReceived(List<Game> games);

    void onPaginationInfoReceived(int total, int limit);
}
