/*
 * Holds one chat message posted by a user, together with optional Long-to-Long latency maps and a
 * split of such maps per ClientTransportTypeArea, and exposes them through the ChatMessage
 * interface. Both constructors route every value through the public setters, so the null check on
 * the ID applies at construction as well as on later updates. Identity rests on the ID alone:
 * equals and hashCode ignore text, author, time and all latency maps. Two instances with the same
 * ID but different text are therefore equal and land in the same hash bucket.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientTransportTypeArea;
import com.dorvolio.live.client.impl.util.DateTimeUtils;

import java.util.Date;
import java.util.Map;

public class ChatMessageImpl implements ChatMessage {
	/**
	 * Never null once construction succeeds, because setId rejects null; equals and hashCode call
	 * methods on it without a null check.
	 */
	private Long id;
	private Date dateTime;
	private UserImpl author;
	private String message;
	private boolean vulgar;

    private Map<Long, Long> latencies;
    private Map<Long, Long> usLatencies;
    
    private Map<Long, Long> moveLatencies;
    private Map<Long, Long> usMoveLatencies;

    /**
     * Keyed by transport area, each value being a map of the same Long-to-Long shape as the other
     * latency fields; getSplitMoveLatencies returns it.
     */
    private Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatenciesMap;

    /**
     * Leaves all five latency maps null, so callers of the latency getters must handle null for
     * messages built this way.
     */
    public ChatMessageImpl(Long id, Date dateTime, UserImpl author, String message, boolean vulgar) {
        this(id,dateTime,author,message,vulgar,null,null,null,null,null);
    }
    
    /**
     * The maps are stored by reference through the setters, so later changes to a map passed in
     * here show through the getters.
     */
    public ChatMessageImpl(Long id, Date dateTime, UserImpl author, String message, boolean vulgar,
            Map<Long, Long> latencies, Map<Long, Long> usLatencies, Map<Long, Long> moveLatencies,
            Map<Long, Long> usMoveLatencies,
            Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatenciesMap) {
        setId(id);
        setDateTime(dateTime);
        setAuthor(author);
        setMessage(message);
        setVulgar(vulgar);
        setLatencies(latencies);
        setUsLatencies(usLatencies);
        setMoveLatencies(moveLatencies);
        setUsMoveLatencies(usMoveLatencies);
        setSplitMoveLatenciesMap(splitMoveLatenciesMap);
    }

    /**
	 * Returns message ID
	 *
	 * @return message ID
	 */
    @Override
	public Long getId() {
		return id;
	}
	/**
	 * Throws NullPointerException with its own message instead of storing null, which keeps equals
	 * and hashCode from failing later.
	 */
	public void setId(Long id) {
		if (id == null) {
            throw new NullPointerException("Message ID is null");
        }
		this.id = id;
	}

	/**
	 * Returns time the message was posted
	 *
	 * @return date-time the message was posted
	 */
    @Override
	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Returns user that posted the message
	 *
	 * @return User that posted the message
	 */
    @Override
	public UserImpl getAuthor() {
		return author;
	}
	public void setAuthor(UserImpl author) {
		this.author = author;
	}

	/**
	 * Returns message text
	 *
	 * @return message text
	 */
    @Override
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns whether message contains any vulgar words.
	 *
	 * @return true if chat message contains vulgar words, otherwise - false.
	 */
    @Override
	public boolean isVulgar() {
		return vulgar;
	}
	public void setVulgar(boolean vulgar) {
		this.vulgar = vulgar;
	}

    @Override
    public Map<Long, Long> getLatencies() {
        return latencies;
    }

    public void setLatencies(final Map<Long, Long> latencies) {
        this.latencies = latencies;
    }

    @Override
    public Map<Long, Long> getUsLatencies() {
        return usLatencies;
    }

    public void setUsLatencies(final Map<Long, Long> usLatencies) {
        this.usLatencies = usLatencies;
    }

    @Override
    public Map<Long, Long> getMoveLatencies() {
        return moveLatencies;
    }

    public void setMoveLatencies(final Map<Long, Long> moveLatencies) {
        this.moveLatencies = moveLatencies;
    }

    @Override
    public Map<Long, Long> getUsMoveLatencies() {
        return usMoveLatencies;
    }

    public void setUsMoveLatencies(final Map<Long, Long> usMoveLatencies) {
        this.usMoveLatencies = usMoveLatencies;
    }

    @Override
    public Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies() {
        return splitMoveLatenciesMap;
    }

    public void setSplitMoveLatenciesMap(final Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatenciesMap) {
        this.splitMoveLatenciesMap = splitMoveLatenciesMap;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a ChatMessageImpl
        // even when the IDs match.
        if (o==null||getClass() != o.getClass()) {
            return false;
        }

        final ChatMessageImpl that = (ChatMessageImpl) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Latency maps are left out of the text. Null values print as null, so a message with ID 7
        // and nothing else set gives ChatMessageImpl{id=7, dateTime=null, author=null,
        // message=null, vulgar=false}.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("{");
        sb.append("id=").append(id);
        sb.append(", dateTime=").append(dateTime != null ? DateTimeUtils.fromTime(dateTime) : null);
        // The author appears only by username; the "=" is added only in the null branch because
        // the non-null branch already writes ".username=".
        sb.append(", author").append(author != null ? ".username=\"" + author.getUsername() + "\"" :
                "=null");
        sb.append(", message=").append(message != null ? "\"" + message + "\"" : null);
        sb.append(", vulgar=").append(vulgar);
        sb.append("}");
        return sb.toString();
    }
}
