package com.dorvolio.live.client;

/**
 * Admin messages listener.
 *
 * @see LiveChessClient#subscribeToAdminEvents(com.dorvolio.live.client.AdminEventListener)
 */
public interface AdminEventListener {

    /**
     * Notifies user that an admin message was received.
     *
     * @param from     message sender
     * @param to       message addressee
     * @param type     type of the message
     * @param message  message
     * @param details  message details
     * @param duration mute/kick/ban duration
     */
    void onAdminMessageReceived(User from, User to, LiveChessClient.AdminMessageType type,
                                String message, String details, Long duration);

    /**
     * Alert informs user about server shutdown.
     *
     * @param from    message sender
     * @param message message
     */
    void onServerShutdownAlertReceived(User from, String message);

    /**
     * Alert informs user about maintenance status (enabled/disabled).
     *
     * @param from    message sender
     * @param message message
     */
    void onServerMaintenanceAlertReceived(User from, String message);

    /**
     * Report to admin that hot config property was set.
     *
     * @param from message sender
     * @param name name of hot config property
     * @param value value of hot config property
     */
    void onHotConfigPropertySet(User from, String name, String value);
}
