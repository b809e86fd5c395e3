package com.dorvolio.live.client;

/**
 * Hears the examine boards the user started or observes, and invitations to boards.
 */
public interface ExamineBoardListener {

    void onExamineBoardUpdated(ExamineBoard board);

    void onKickedFromExamineBoard(ExamineBoard board);

    void onExamineBoardInvitation(ExamineBoard board, String from);

    void onExamineBoardInvitationCancelled(ExamineBoard board, String from);

    void onExamineBoardInvitationRejected(ExamineBoard board, String who);

    void onExamineBoardRequestRefused(Long examineBoardId, String reason);
}
