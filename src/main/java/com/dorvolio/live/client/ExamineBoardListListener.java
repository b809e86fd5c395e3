package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the list of presented examine boards.
 */
public interface ExamineBoardListListener {

    /**
     * The whole list, cut at the limit; again on each change.
     */
    void onExamineBoardListReceived(List<ExamineBoard> boards);

    void onPaginationInfoReceived(int total, int limit);
}
