package com.dorvolio.live.client;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Describes callback listener interface for the subscription request.
 */
public interface SubscriptionListener {

	/**
	 * Successful subscription onCometd subscribe request callback.
	 *
	 * @param subscriptionId the susccessfully completed subscription ID
	 */
	void onSuccessfulSubscription(SubscriptionId subscriptionId);

	/**
	 * Failure handling for subscrtiption request override.
	 * If a failure callback is invoked asynchronously by Bayeux Client itself, such a callback should do nothing.
	 * Otherwise, if it is not the case, and we need to avoid the async invocation, we do set "retry" to true.
	 *
	 * @param subscriptionId the subscription ID
	 * @param error          the corresponding error message
	 * @param retry          "retry" callback
	 */
	void onSubscriptionFailure(SubscriptionId subscriptionId, String error, AtomicBoolean retry);

}
