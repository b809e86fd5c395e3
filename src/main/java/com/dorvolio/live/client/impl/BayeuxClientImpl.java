/*
 * Extends the CometD Bayeux client with a network-down mode tied to one user. While networkDown
 * holds a positive time, subscribe, unsubscribe and publish only log a warning, and outgoing
 * messages fail at once. Connect replies are marked unsuccessful, and the next connect is
 * scheduled with that time as its backoff. The mode ends when the client next sends a connect,
 * which clears the flag. Handshakes add the user's extension once and share the listeners built in
 * the constructor.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.util.LogInfo;

import org.apache.log4j.Logger;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;

public class BayeuxClientImpl extends BayeuxClient {

	public static final Logger LOG = Logger.getLogger(BayeuxClientImpl.class);

	private final SystemUserImpl user;
	private final ClientSessionChannel.MessageListener messageListener;
	private final ClientSessionChannel.MessageListener messageCallbackListener;
	private volatile TestExtension ext;
	/**
	 * Zero means the network is up; a nonzero value is the time recorded by setNetworkDown, which
	 * is later reused as the reconnect backoff.
	 */
	private volatile long networkDown;

	public BayeuxClientImpl(
			ClientTransport primaryClientTransport,
			ClientTransport[] secondaryClientTransports,
			String url,
			SystemUserImpl user,
			long maxBackoffInterval, long backoffIncrement) throws NullPointerException {

		super(url, primaryClientTransport, secondaryClientTransports);
		setDebugEnabled(LOG.isDebugEnabled());
		LogInfo.info("BayeuxClient: username=" + (user != null ? user.getUsername() : null) +
				", url=" + url +
				", primaryClientTransport=" + primaryClientTransport.getName() +
				", secondaryClientTransports=" + clientTransportsToString(secondaryClientTransports) +
				", maxBackoffInterval=" + maxBackoffInterval);
		
		// The user is checked only after the superclass is built and the log line is written,
		// which is why that log line guards against null.
		if (user == null) {
			throw new NullPointerException("User must not be null");
		}
		this.user = user;
		
		// Zero or negative arguments leave the base client's default backoff settings untouched.
		if (maxBackoffInterval > 0) {
			LOG.warn("Default MaxBackoffInterval: " + getMaxBackoff() + ", newMaxBackoffInterval=" + maxBackoffInterval);
			setOption("maxBackoff", new Long(maxBackoffInterval));
		}
		
		if (backoffIncrement > 0) {
			LOG.warn("Default BackoffIncrement: " + getBackoffIncrement() + ", newBackoffIncrement=" + backoffIncrement);
			setOption("backoffIncrement", new Long(backoffIncrement));
		}

		messageListener = new MessageListenerImpl(user);
		messageCallbackListener = new MessageCallbackListenerImpl(user);
	}

	public SystemUserImpl getUser() {
		return user;
	}
	
	public boolean isNetworkDown() {
		return networkDown > 0;
	}
	
	public void setNetworkDown(long time) {
		// Only the first report is kept; later calls are ignored until sendConnect resets the
		// field to zero, so the backoff stays at the first recorded time.
		if (networkDown == 0) {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection: user=" + user.getUsername() + ", time=" + time);
			networkDown = time;
		}
	}
	
	public void subscribe(String toChannel) {
		if (networkDown == 0) {
			ClientSessionChannel channel = getChannel(toChannel);
			channel.subscribe(messageListener, messageCallbackListener);
		} else {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection, cannot subscribe: user=" + user.getUsername() + ", toChannel=" + toChannel);
		}
	}

	public void unsubscribe(String toChannel) {
		if (networkDown == 0) {
			ClientSessionChannel channel = getChannel(toChannel);
			channel.unsubscribe(messageListener, messageCallbackListener);
			channel.release();
		} else {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection, cannot unsubscribe: user=" + user.getUsername() + ", toChannel=" + toChannel);
		}
	}

	public void publish(String toChannel, Object data) {
		if (networkDown == 0) {
			ClientSessionChannel channel = getChannel(toChannel);
			channel.publish(data, messageCallbackListener);
		} else {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection, cannot publish: user=" + user.getUsername() + ", toChannel=" + toChannel);
		}
	}
	
	@Override
	public void handshake() {
		// The extension is added only on the first handshake, so repeated handshakes do not stack
		// extensions on the client.
		if (ext == null) {
			addExtension(ext = new TestExtension(user));
		}
		super.handshake(messageCallbackListener);
	}

	@Override
	protected void processConnect(Message.Mutable connect) {
		if (networkDown > 0) {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection, cannot ping server: user=" + user.getUsername());
			// Marking the reply unsuccessful makes the base class handle this connect as failed,
			// even if the server accepted it.
			connect.setSuccessful(false);
		}
		super.processConnect(connect);
	}

	@Override
	protected boolean scheduleConnect(long interval, long backoff) {
		if (networkDown > 0) {
			if (LOG.isInfoEnabled()) LOG.warn("Abnormal disconnection, scheduling a reconnection: user=" + user.getUsername() + ", initialBackoff=" + backoff + ", newBackoff=" + networkDown);
			// For example, after setNetworkDown(3000) the next connect is scheduled with a backoff
			// of 3000 instead of the value the base class computed.
			backoff = networkDown;
		}
		return super.scheduleConnect(interval, backoff);
	}

	@Override
	protected boolean sendConnect() {
		if (networkDown > 0) {
			if (LOG.isInfoEnabled()) LOG.info("Abnormal disconnection reset: user=" + user.getUsername());
			networkDown = 0; // reset networkDown flag
		}
		return super.sendConnect();
	}

	@Override
	protected void enqueueSend(Message.Mutable message) {
		if (networkDown > 0) {
			// While the network is down, messages are handed to failMessages instead of the send
			// queue.
			failMessages(null, message);
		} else {
			super.enqueueSend(message);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (" + user + ")";
	}
	
	/**
	 * Builds "[a, b]" for two transports named a and b; an empty array yields an empty string with
	 * no brackets.
	 */
	private static String clientTransportsToString(final ClientTransport[] clientTransports) {
		final StringBuilder rv = new StringBuilder();
		String pref  = "[";
		for (final ClientTransport clientTransport : clientTransports) {
			rv.append(pref).append(clientTransport.getName());
			pref = ", ";
		}
		if (clientTransports.length > 0) {
			rv.append(']');
		}
		return rv.toString();
	}
}
