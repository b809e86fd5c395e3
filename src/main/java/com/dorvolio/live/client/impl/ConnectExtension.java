/*
 * Watches incoming Bayeux messages on a client session and tells the SystemUserImpl when the
 * connection first comes up or when a connect later fails. Both receive hooks share the connected
 * flag, so notifyOnConnect fires once per change from disconnected to connected. Only a failed
 * /meta/connect while connected resets the flag and calls notifyOnConnectFailed. Every hook
 * returns true, so no message is dropped.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.util.Utils;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

public class ConnectExtension extends ClientSession.Extension.Adapter {
    private final SystemUserImpl user;
    private volatile boolean connected;

    public ConnectExtension(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public boolean rcv(ClientSession session, Message.Mutable message) {
        // A successful handshake reply alone does not set connected; the flag waits for the next
        // successful message on another channel.
        if (message.isSuccessful() && !connected) {
            if (!"/meta/handshake".equals(message.getChannel())) {
                // Any successful non-handshake message means the connection is up.
                connected = true;
                user.notifyOnConnect();
            }
        }
        return  true;
    }

    @Override
    public boolean rcvMeta(ClientSession session, Message.Mutable message) {
        if (message.isSuccessful()) {
            if (!connected && !"/meta/handshake".equals(message.getChannel())) {
                connected = true;
                user.notifyOnConnect();
            }
        } else {
            // Failures while already disconnected, or on meta channels other than /meta/connect,
            // are ignored, so each drop is reported once.
            if (connected) {
                if ("/meta/connect".equals(message.getChannel())) {
                    connected = false;
                    user.notifyOnConnectFailed(Utils.exception(message));
                }
            }
        }
        return  true;
    }

    @Override
    public boolean sendMeta(ClientSession session, Message.Mutable message) {
        return true;
    }

    public boolean isConnected() {
        return connected;
    }
}
