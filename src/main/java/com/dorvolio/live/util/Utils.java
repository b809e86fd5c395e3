package com.dorvolio.live.util;

import java.util.Map;

import org.cometd.bayeux.Message;

/**
 * Text helpers for logs.
 */
public class Utils {

    /**
     * The channel and success flag; with full set, also every field of the message, each after
     * the separator.
     */
    public static String messageToString(Message message, String separator, boolean full) {
        StringBuilder rv = new StringBuilder(message.getChannel()).append(" successful=").append(message.isSuccessful());
        if (full) {
            for (Map.Entry<String, Object> entry : message.entrySet()) {
                rv.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return rv.toString();
    }

    /**
     * The exception of a message that failed in the client, which CometD keeps in its failure map.
     */
    public static Throwable exception(Message message) {
        Map<?, ?> failure = (Map<?, ?>) message.get("failure");
        return failure != null ? (Throwable) failure.get("exception") : null;
    }
}
