/*
 * Tracks handshake and connect results on the Bayeux meta channels and turns them into
 * notifications on SystemUserImpl. onMessage routes each reply by the channel's ID to
 * metaHandshake or metaConnect. Those two methods share the volatile flags wasHandshaken and
 * wasDisconnected, which decide whether a successful handshake is reported as a first handshake or
 * a re-handshake. For example, a handshake succeeds, a connect then fails and the next handshake
 * succeeds: that third call sees both flags true and calls notifyOnRehandshake.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.util.Utils;

import java.util.Formatter;

import org.apache.log4j.Logger;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Bayeux request meta channel messages listener.
 */
public class MetaChannelListenerImpl implements ClientSessionChannel.MessageListener {

    public MetaChannelListenerImpl(SystemUserImpl currentUser) {
        this.currentUser = currentUser;
    }

    public static final Logger LOG = SystemUserImpl.LOG;

    private final SystemUserImpl currentUser;

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        final boolean successful = message.isSuccessful();

        // /meta/connect
        if ("/meta/connect".equals(clientSessionChannel.getId())) {
            metaConnect(successful, message);

        // /meta/handshake
        } else if ("/meta/handshake".equals(clientSessionChannel.getId())) {
            metaHandshake(successful, message);
        } else {
            if (!successful) {
                LOG.warn("MetaChannelListenerImpl: Unsuccessful message: clientSessionChannelId=" + clientSessionChannel.getId() + ", message=" + message);
            }
        }
    }

    public void metaHandshake(final boolean success, final Message message) {
        // Computed before the flags change below, so it reflects the state left by earlier calls.
        final boolean reestablish = wasHandshaken && wasDisconnected;
        if (!success || wasDisconnected || !wasHandshaken) {
            LOG.warn(new Formatter().format(getClass().getSimpleName() + ".metaHandshake: success=%b, reestablish=%b, message=\"%s\"", success, reestablish,Utils.messageToString(message,"\n  ",!success)));
        }
        if (!success) {
            // A failure before any successful handshake does not mark the session disconnected, so
            // the next success is reported as a first handshake.
            if (wasHandshaken) {
                wasDisconnected = true;
            }
            Object hfdetails = null;
 			// hfdetails is optional. details stays null when there is no ext or no such entry, and
 			// notifyOnHandshakeFailed still receives the exception built from the message.
 			if(message.getExt()!=null) {
           		hfdetails = message.getExt().get("hfdetails");
            } else {
				LOG.warn("message.getExt() returns null");
            }
            FailureDetails details = null;
            if (hfdetails != null) {
     			details = FailureDetails.fromFailureId(hfdetails.toString());
            }
            currentUser.notifyOnHandshakeFailed(details, Utils.exception(message));
        } else {
            wasDisconnected = false;
            wasHandshaken = true;
            if (reestablish) {
                currentUser.notifyOnRehandshake();
            } else {
                currentUser.notifyOnHandshake();
            }
        }
    }

    public void metaConnect(boolean success, Message message) {
        if (!success || wasDisconnected) {
            LOG.warn(new Formatter().format("metaConnect: success=%b, message=\"%s\"", success, message.toString()));
        }
        if (!success) {
            // Only after a successful handshake does a failed connect mark the session
            // disconnected, which lets the next successful handshake count as a re-handshake.
            if (wasHandshaken) {
                wasDisconnected = true;
            }
            currentUser.notifyOnConnectFailed(Utils.exception(message));
        } else {
            // Clearing the flag here means a handshake that follows this successful connect is
            // reported as a first handshake, not a re-handshake.
            wasDisconnected = false;
            currentUser.notifyOnConnect();
        }
    }

    private volatile boolean wasHandshaken = false;
    private volatile boolean wasDisconnected = false;
}
