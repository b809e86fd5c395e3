/*
 * Reacts to Bayeux /meta/subscribe replies for a SystemUserImpl. It recovers the channel the reply
 * concerns, maps it to the user's SubscriptionIdImpl and tells the user's SubscriptionListener
 * about success or failure. On a failure that may be retried, it queues a
 * ChannelResubscriptionTask with the user. Messages on other channels are ignored. Every exception
 * raised while handling is caught and logged, so a malformed reply never reaches the caller of
 * onMessage.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.SubscriptionListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class MessageCallbackListenerImpl implements ClientSessionChannel.MessageListener, Constants {

    private final SystemUserImpl user;

    public MessageCallbackListenerImpl(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        try {
            if ("/meta/subscribe".equals(message.getChannel())) {
                String subscription = null;
                // A reply that names the channel carries it directly in its subscription field.
                Object subscriptionObj = message.get("subscription");
                if (subscriptionObj != null) {
                    subscription = subscriptionObj.toString();
                } else {
                    // On failure the subscription is taken from the original message inside the failure field.
                    Object failureObj = message.get("failure");
                    if (failureObj != null) {
                        // These casts are unchecked; a failure or message value that is not a map
                        // throws ClassCastException, which the outer catch only logs.
                        Map<String, Object> failure = (Map<String, Object>) failureObj;
                        Object origMessageObj = failure.get("message");
                        if (origMessageObj != null) {
                            Map<String, Object> origMessage = (Map<String, Object>) origMessageObj;
                            subscriptionObj = origMessage.get("subscription");
                            if (subscriptionObj != null) {
                                subscription = subscriptionObj.toString();
                            }
                        }
                    }
                }

                if (subscription != null) {
                    // A null result means the user does not track this channel, and nothing is
                    // notified or retried.
                    SubscriptionIdImpl subscriptionId = user.getSubscriptionIdFor(subscription);
                    if (subscriptionId != null) {
                        SubscriptionListener subscriptionListener = user.getSubscriptionListener();
                        if (message.isSuccessful()) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onSuccessfulSubscription(subscriptionId);
                            }
                        } else {
                            Object errorObj = message.get("error");
                            // Defaults to retry. The AtomicBoolean is handed to the listener
                            // before the check below, so the listener can turn retrying on or off
                            // for this failure.
                            AtomicBoolean mustBeRetried = new AtomicBoolean(true);
                            if (errorObj != null) {
                                // Any error text containing 403 anywhere turns retrying off, so
                                // such a failure produces no ChannelResubscriptionTask unless the
                                // listener sets it back.
                                if (errorObj.toString().contains("403")) {
                                    mustBeRetried.set(false);
                                }
                            }
                            LOG.warn("MessageCallbackListenerImpl.onMessage: Channel Subscription Failure: user=" + user.getUsername() + ", details=" + message);
                            if (subscriptionListener != null) {
                                subscriptionListener.onSubscriptionFailure(subscriptionId, message.toString(), mustBeRetried);
                            }
                            // Read after the listener call, so the listener's decision overrides
                            // the 403 rule.
                            if (mustBeRetried.get()) {
                                ChannelResubscriptionTask channelResubscriptionTask = new ChannelResubscriptionTask(user, subscription);
                                LOG.warn("MessageCallbackListenerImpl.onMessage: ChannelResubscriptionTask scheduled: " + channelResubscriptionTask);
                                user.addChannelResubscriptionTask(channelResubscriptionTask);
                            }
                        }
                    } else {
                        LOG.warn("MessageCallbackListenerImpl.onMessage: Unable to get SubscriptionId: user=" + user.getUsername() + ", subscription=" + subscription + ", message=" + message);
                    }
                } else {
                    LOG.warn("MessageCallbackListenerImpl.onMessage: Unable to get Subscription: user=" + user.getUsername() + ", subscription=" + subscription + ", message=" + message);
                }
            }
        } catch (Exception x) {
            LOG.warn("MessageCallbackListenerImpl.onMessage: Handling Failure: user=" + user.getUsername() + ", channelId=" + clientSessionChannel.getId() + ", message=" + message, x);
        }
    }
}
