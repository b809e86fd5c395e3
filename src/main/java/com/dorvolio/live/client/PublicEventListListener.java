package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the public events: scheduled tournaments and presented examine boards.
 */
public interface PublicEventListListener {

    /**
     * The whole list, cut at the limit; again on each change.
     */
    void onPublicEventListReceived(List<Tournament> tournaments, List<ExamineBoard> boards);

    void onPaginationInfoReceived(int total, int limit);
}
