package com.dorvolio.live.client;

/**
 * Examine board of the live chess service.
 */
public interface ExamineBoard {

    Long getId();
}
