package com.dorvolio.live.client;

/**
 * Role of a member of an examine board.
 */
public enum ExamineRole {
    Owner,
    Examiner,
    Observer
}
