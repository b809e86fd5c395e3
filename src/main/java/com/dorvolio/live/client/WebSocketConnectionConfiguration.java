package com.dorvolio.live.client;

/**
 * @see SimpleWebSocketConnectionConfiguration
 */
public interface WebSocketConnectionConfiguration extends ConnectionConfiguration {


	/**
	 * @return the maximum size of any WebSocket text message, in characters.
	 */
	public int getMaxMessageSize();

	/**
	 * @return whether sticky reconnect mechanism should be used for WebSocket messages
	 */
	public boolean getStickyReconnect();

	/**
	 * Connect timeout. It takes part in equality of SimpleWebSocketConnectionConfiguration.
	 */
	long getConnectTimeout();

}
