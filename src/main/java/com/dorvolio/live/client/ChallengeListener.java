package com.dorvolio.live.client;

/**
 * Hears challenges: those the user receives, and what becomes of those it sent or answered.
 *
 * @see LiveChessClient#subscribeToChallengeEvents(ChallengeListener)
 */
public interface ChallengeListener {

    void onChallengeReceived(Challenge challenge);

    /**
     * The server took the user's challenge and gave it its id.
     */
    void onChallengeSent(Challenge challenge);

    /**
     * The challenge is gone: cancelled, or accepted and its game started.
     */
    void onChallengeRemoved(Challenge challenge);

    void onChallengeRejected(Challenge challenge);

    /**
     * The server could not deliver the challenge, for the reason given.
     */
    void onChallengeRefused(Challenge challenge, String reason);
}
