package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ConnectionListener;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Turns the server's messages, each a map with a tid naming the event, into models and calls the
 * listener of that kind.
 */
public class MessageListenerImpl implements ClientSessionChannel.MessageListener {
    private final SystemUserImpl user;

    public MessageListenerImpl(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        Map<String, Object> data = message.getDataAsMap();
        String tid = (String) data.get("tid");
        try {
            handle(tid, data);
        } catch (RuntimeException x) {
            SystemUserImpl.LOG.warn("MessageListenerImpl: Handling failure: user=" + user.getUsername() + ", message=" + message, x);
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(String tid, Map<String, Object> data) {
        if ("Connected".equals(tid)) {
            user.notifyOnLogin(new UserSettingsImpl((Map<String, Object>) data.get("settings")),
                    new ServerStatsImpl((Map<String, Object>) data.get("stats")));
        } else if ("OtherClientEntered".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onOtherClientEntered(user));
        } else if ("ObsoleteProtocolVersion".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onObsoleteProtocolVersion(user,
                    (String) data.get("clientVersion"), (String) data.get("serverVersion")));
        } else if ("LagInfo".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onLagInfoReceived(new UserImpl((String) data.get("username")),
                    (Long) data.get("latency")));
        } else {
            SystemUserImpl.LOG.warn("MessageListenerImpl: Unknown message: user=" + user.getUsername() + ", data=" + data);
        }
    }
}
