package com.dorvolio.live.client;

import java.util.List;

/**
 * An examine board as the server last reported it.
 */
public interface ExamineBoard {

    Long getId();

    String getTitle();

    String getOwner();

    Boolean isPresented();

    String getFen();

    /**
     * The variations played on the board, in order.
     */
    List<String> getMoves();

    String getSquares();

    String getArrows();

    /**
     * Usernames of the members.
     */
    List<String> getMembers();

    /**
     * The role granted to that member, null when none was.
     */
    ExamineRole getRole(String username);

    boolean isMuted(String username);
}
