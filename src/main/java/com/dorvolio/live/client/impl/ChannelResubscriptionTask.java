/*
 * Resubscribes one user to one protected channel when a timer runs the task. The subscription id
 * is looked up from the user once, at construction, and reused on every run, so an id registered
 * for the channel afterwards is not picked up. Without an id, run only logs a warning. Tasks are
 * equal when user and channel match, regardless of the stored id.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.util.LogDebug;

import java.util.TimerTask;

/**
 * Timer task that subscribes to a protected channel (for which a valid SubscriptionId is required).
 */
public class ChannelResubscriptionTask extends TimerTask implements Constants {
	private final SystemUserImpl user;
	private final String channelId;
	private final SubscriptionIdImpl subscriptionId;

	public ChannelResubscriptionTask(SystemUserImpl user, String channelId) {
		if (user == null) throw new NullPointerException("User expected");
		if (channelId == null) throw new NullPointerException("ChannelId expected");
		// An empty channel name is rejected like a null one, before any lookup happens.
		if (channelId.length() == 0) throw new IllegalArgumentException("ChannelId expected");
		
		this.user = user;
		this.channelId = channelId;
		// A missing id does not stop construction, so the task can still be scheduled; the warning
		// is then repeated each time it runs.
		subscriptionId = user.getSubscriptionIdFor(channelId);
		
		if (subscriptionId == null) {
			LOG.warn("SubscriptionId not found: task=" + this);
		}
	}
	
	@Override
	public void run() {
		if (subscriptionId != null) {
			LogDebug.debug("Running ChannelResubscriptionTask: task=" + this);
			user.subscribe(subscriptionId);
		} else {
			LOG.warn("Unable to resubscribe because SubscriptionId not found: task=" + this);
		}
	}
		
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChannelResubscriptionTask that = (ChannelResubscriptionTask) o;

		if (!channelId.equals(that.channelId)) return false;
		if (!user.equals(that.user)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = user.hashCode();
		result = 31 * result + channelId.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		// the auth key is masked because this text ends up in the logs
		sb.append("{user={username=").append(user.getUsername()).append(", authKey=").append(user.getAuthKey() != null ? "***" : null).append('}');
		sb.append(", channelId=").append(channelId);
		sb.append(", subscriptionId=").append(subscriptionId);
		sb.append('}');
		return sb.toString();
	}

	public SystemUserImpl getUser() {
		return user;
	}

	public String getChannelId() {
		return channelId;
	}
}
