package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the seek list subscribed to with LiveChessClient#subscribeToSeekList.
 */
public interface SeekListListener {

    /**
     * The whole list, in the order asked, cut at the limit; again on each change.
     */
    void onSeekListReceived(List<Challenge> seeks);

    void onPaginationInfoReceived(int total, int limit);
}
