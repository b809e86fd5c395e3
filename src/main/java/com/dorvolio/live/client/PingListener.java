package com.dorvolio.live.client;

/**
 * Hears how a ping went.
 *
 * @see LiveChessClient#pingHttp(String, int, String, String, PingListener)
 */
public interface PingListener {

    /**
     * @param roundTripTime milliseconds
     * @param httpStatus    the HTTP status, null for a Bayeux ping
     */
    void onPingReceived(long roundTripTime, Integer httpStatus);

    void onPingFailed(Throwable cause);
}
