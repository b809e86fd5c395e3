package com.dorvolio.live.client.impl;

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
        } else {
            SystemUserImpl.LOG.warn("MessageListenerImpl: Unknown message: user=" + user.getUsername() + ", data=" + data);
        }
    }
}
