/*
 * Adds login fields to the ext map of each outgoing handshake. On a successful handshake reply
 * whose ext carries a username, it stores that name on the user. Other meta messages pass through
 * both hooks unchanged. sendMeta dereferences user.getClient(), so the client must be attached to
 * the user before a handshake is sent.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

/**
 * Puts the user's login data into the handshake's ext, and takes the username the server
 * answers with (a login by password alone learns it so).
 */
public class TestExtension extends ClientSession.Extension.Adapter implements Constants {
    private final SystemUserImpl user;

    public TestExtension(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public boolean sendMeta(ClientSession session, Message.Mutable message) {
        if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
            LiveChessClientImpl client = user.getClient();
            // getExt(true) creates the ext map when the message has none, so the puts below never
            // meet a null map.
            Map<String, Object> ext = message.getExt(true);
            ext.put("username", user.getUsername());
            ext.put("password", user.getAuthKey());
            ext.put("protocolVersion", client.getProtocolVersion());
            ext.put("clientInfo", client.getClientInfo());
            // Features are sent as their enum constant names, so the server receives a list of
            // strings rather than enum objects.
            List<String> features = new ArrayList<String>();
            for (ClientFeature feature : client.getSupportedClientFeatures()) {
                features.add(feature.name());
            }
            ext.put("features", features);
            ext.put("chatGroupId", client.getChatGroupId());
        }
        // Returning true lets the message continue on its way. A false here would drop every
        // outgoing meta message, not just handshakes.
        return true;
    }

    @Override
    public boolean rcvMeta(ClientSession session, Message.Mutable message) {
        // Only a successful handshake reply with a non-null ext username changes anything. A
        // failed handshake, or a reply without the field, leaves the stored username as it was.
        if (Channel.META_HANDSHAKE.equals(message.getChannel()) && message.isSuccessful() && message.getExt() != null
                && message.getExt().get("username") != null) {
            user.setUsername(message.getExt().get("username").toString());
        }
        return true;
    }
}
