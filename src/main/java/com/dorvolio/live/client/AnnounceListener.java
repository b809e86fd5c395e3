/*
 * Callback that receives announce messages, each with its sending user.
 */
package com.dorvolio.live.client;

/**
 * Hears announces.
 *
 * @see LiveChessClient#subscribeToAnnounces(AnnounceListener)
 */
public interface AnnounceListener {

    void onAnnounceReceived(User from, String message);
}
