package com.dorvolio.live.client;

/**
 * Receives session callbacks for a connected client: establishment, failure, loss, restoration and
 * re-establishment. It also receives server-driven events such as settings changes, another login
 * with the same user, kicks, obsolete protocol and lag reports.
 */
public interface ConnectionListener {

    /**
     * Notifies the client registered with that listener that the
     * user was logged in successfully.
     *
     * @param user     (registered user)
     * @param settings (user settings)
     * @param stats    server stats
     */
    void onConnectionEstablished(User user, UserSettings settings, ServerStats stats);

    /**
     * Notifies the client registered with that listener that the
     * connection failure happened.
     *
     * @param user        logging user
     * @param description connection failure cause
     * @param details     failure details
     * @param cause       throwable which was a reason of connection failure
     */
    void onConnectionFailure(User user, String description, FailureDetails details, Throwable cause);

    /**
     * Notifies the client registered with that listener that the
     * connection has been dropped.
     *
     * @param user   logging out user
     * @param reason reason
     * @param cause  cause
     */
    void onConnectionLost(User user, String reason, Throwable cause);

    /**
     * Passes only the user. onConnectionReestablished also passes settings and server stats.
     */
    void onConnectionRestored(User user);

    /**
     * Notifies the client registered with that listener that the
     * connection has been re-established.
     *
     * @param user     user
     * @param settings user settings
     * @param stats    server stats
     */
    void onConnectionReestablished(User user, UserSettings settings, ServerStats stats);

    /**
     * Notifies the client registered with that listener that the
     * client's command to publish has failed.
     *
     * @param user user
     * @param cause cause, why failed to publish the command
     */
    void onPublishFailed(User user, Throwable cause);

    /**
     * Notifies the client registered with that listener that the
     * settings have been changed.
     *
     * @param user     (registered user)
     * @param settings (user settings)
     */
    void onSettingsChanged(User user, UserSettings settings);

    /**
     * Notifies the client registered with that listener that
     * another client with same login entered server.
     *
     * @param user clients username
     */
    void onOtherClientEntered(User user);

    /**
     * Notification from server when user was kicked from server.
     *
     * @param user      kicked user
     * @param who       who kicked the user
     * @param why       reason
     * @param blockTime duration of blocking user login
     */
    void onKicked(User user, String who, String why, Long blockTime);

    /**
     * Notification that used client protocol version is obsolete.
     *
     * @param user user
     * @param clientVersion client protocol version
     * @param serverVersion protocol version supported by the server
     */
    void onObsoleteProtocolVersion(User user, String clientVersion, String serverVersion);

    /**
     * Lag information.
     *
     * @param user    user
     * @param latency latency
     */
    void onLagInfoReceived(User user, Long latency);
}
