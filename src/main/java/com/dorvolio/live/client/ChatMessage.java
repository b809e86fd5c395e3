package com.dorvolio.live.client;

import java.util.Date;
import java.util.Map;

/**
 * Represents chat message sent by a user in chat
 *
 * @see com.dorvolio.live.client.ChatListener
 * @see com.dorvolio.live.client.Chat
 */
public interface ChatMessage {

    /**
     * Returns message id.
     *
     * @return message id
     */
    Long getId();

    /**
     * Returns message date time.
     *
     * @return message date time
     */
    Date getDateTime();

    /**
     * Returns message author.
     *
     * @return message author
     */
    User getAuthor();

    /**
     * Returns message text.
     *
     * @return message text
     */
    String getMessage();

    /**
     * Returns <code>true</code> if message is marked as vulgar one.
     *
     * @return <code>true</code> if message is marked as vulgar
     */
    boolean isVulgar();

    /**
     * Each of these latency maps goes from one Long to another Long. The split variant below also
     * keys by transport area.
     */
    Map<Long, Long> getLatencies();

    Map<Long, Long> getUsLatencies();

    Map<Long, Long> getMoveLatencies();

    Map<Long, Long> getUsMoveLatencies();

    /**
     * Keys rely on ClientTransportTypeArea equality, so entries with the same transport type and
     * us flag share one key.
     */
    Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies();
}
