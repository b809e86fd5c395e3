package com.dorvolio.live.client;

/**
 * Represents client state.
 *
 * @see LiveChessClient#getClientState()
 */
public enum ClientState {
    /**
     * Created state.
     */
    Created,

    /**
     * Logging in state.
     */
    LoggingIn,

    /**
     * Connected state.
     */
    Connected,

    /**
     * Disconnected state.
     */
    Disconnected,

    /**
     * Invalid state.
     */
    Invalid
}
