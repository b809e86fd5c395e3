/*
 * Holds the settings a WebSocket connection needs on top of the transport and URL kept by the
 * parent class: a connect timeout, a maximum text message size and a sticky-reconnect flag. The
 * shorter constructor passes true for fixURL. Every value is fixed at construction, and equals and
 * hashCode cover both the parent state and these three fields, so instances can serve as map keys.
 */
package com.dorvolio.live.client;

public class SimpleWebSocketConnectionConfiguration extends SimpleConnectionConfiguration implements WebSocketConnectionConfiguration {

	private final long connectTimeout;
	private final int maxMessageSize;
	private final boolean stickyReconnect;

	public SimpleWebSocketConnectionConfiguration(ClientTransport clientTransport, String url, long connectTimeout, int maxMessageSize, boolean stickyReconnect) {
		this(clientTransport, url, true, connectTimeout, maxMessageSize, stickyReconnect);
	}

	public SimpleWebSocketConnectionConfiguration(ClientTransport clientTransport, String url, boolean fixURL, long connectTimeout, int maxMessageSize, boolean stickyReconnect) {
		super(clientTransport, url, fixURL);
		this.connectTimeout = connectTimeout;
		this.maxMessageSize = maxMessageSize;
		this.stickyReconnect = stickyReconnect;
	}

	@Override
	public int getMaxMessageSize() {
		return maxMessageSize;
	}

	@Override
	public boolean getStickyReconnect() {
		return stickyReconnect;
	}

	@Override
	public long getConnectTimeout() {
		return connectTimeout;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof test, rather than a class check, lets a subclass instance compare equal
		// to this one; the parent's equals then decides the shared fields.
		if (!(o instanceof SimpleWebSocketConnectionConfiguration)) return false;
		if (!super.equals(o)) return false;

		SimpleWebSocketConnectionConfiguration that = (SimpleWebSocketConnectionConfiguration) o;

		if (connectTimeout != that.connectTimeout) return false;
		if (maxMessageSize != that.maxMessageSize) return false;
		if (stickyReconnect != that.stickyReconnect) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit timeout into an int by XORing its high half into its low half, so a
		// timeout of 5 contributes 5.
		result = 31 * result + (int) (connectTimeout ^ (connectTimeout >>> 32));
		result = 31 * result + maxMessageSize;
		result = 31 * result + (stickyReconnect ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("{clientTransport=").append(getClientTransport());
		sb.append(", url='").append(getURL()).append('\'');
		sb.append(", connectTimeout=").append(connectTimeout);
		sb.append(", maxMessageSize=").append(maxMessageSize);
		sb.append(", stickyReconnect=").append(stickyReconnect);
		sb.append('}');
		return sb.toString();
	}
}
