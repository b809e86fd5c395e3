package com.dorvolio.live.client;

/**
 * Hears the tournaments the user scheduled, entered or observes.
 */
public interface TournamentListener {

    void onTournamentUpdated(Tournament tournament);

    void onTournamentCancelled(Tournament tournament);

    void onTournamentRequestRefused(Long tournamentId, String reason);
}
