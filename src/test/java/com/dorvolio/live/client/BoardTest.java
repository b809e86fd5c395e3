/*
 * Tests examine boards end to end. One client owns a board and others join by observing or by
 * invitation. Each owner command is checked by awaiting the next onExamineBoardUpdated, or a
 * specific event, on a Recorder and reading the board at index 0. Awaits whose result is ignored
 * step past earlier updates so that the next await returns the one being checked.
 */
package com.dorvolio.live.client;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BoardTest extends StandInTest {

    @Test
    public void boardIsStartedObservedSetUpAndPlayed() throws Exception {
        Recorder owner = new Recorder();
        LiveChessClient ownerClient = login("alice", "pa", owner);
        ownerClient.startExamineBoard("Endgames", false, true, null, owner.as(ExamineBoardListener.class));
        ExamineBoard board = (ExamineBoard) owner.await("onExamineBoardUpdated")[0];
        assertEquals("alice", board.getOwner());
        Recorder observer = new Recorder();
        LiveChessClient observerClient = login("bob", "pb", observer);
        observerClient.observeExamineBoard(board.getId(), observer.as(ExamineBoardListener.class));
        // Once bob observes, the owner's next update lists both members. Bob's own join update is
        // taken next, so his following await returns the setup.
        assertEquals(Arrays.asList("alice", "bob"), ((ExamineBoard) owner.await("onExamineBoardUpdated")[0]).getMembers());
        observer.await("onExamineBoardUpdated");
        // Only the FEN argument is set: white king on a1, black king on h1, white to move. So a1a2
        // and h1h2 below are one move per side.
        ownerClient.setupExamineBoard(board, null, null, null, null, null, null, "8/8/8/8/8/8/8/K6k w - - 0 1", null, null);
        assertEquals("8/8/8/8/8/8/8/K6k w - - 0 1", ((ExamineBoard) observer.await("onExamineBoardUpdated")[0]).getFen());
        ownerClient.makeMovesOnExamineBoard(board, "a1a2", 0);
        observer.await("onExamineBoardUpdated");
        ownerClient.makeMovesOnExamineBoard(board, "h1h2", 0);
        assertEquals(Arrays.asList("a1a2", "h1h2"), ((ExamineBoard) observer.await("onExamineBoardUpdated")[0]).getMoves());
        ownerClient.setupExamineBoardArrows(board, "a2a8", "red");
        assertEquals("a2a8", ((ExamineBoard) observer.await("onExamineBoardUpdated")[0]).getArrows());
        observerClient.exitExamineBoard(board.getId());
        // The owner received four updates after the join (setup, two moves, arrows), so the fifth
        // is the one showing bob has left.
        for (int i = 0; i < 4; i++) owner.await("onExamineBoardUpdated");
        assertEquals(Arrays.asList("alice"), ((ExamineBoard) owner.await("onExamineBoardUpdated")[0]).getMembers());
    }

    @Test
    public void membersAreGrantedMutedKickedAndInvited() throws Exception {
        Recorder owner = new Recorder();
        LiveChessClient ownerClient = login("carol", "pc", owner);
        ownerClient.startExamineBoard(LiveChessClientFacade.createExamineBoard("Lesson", null, true, false, null),
                owner.as(ExamineBoardListener.class));
        ExamineBoard board = (ExamineBoard) owner.await("onExamineBoardUpdated")[0];
        Recorder member = new Recorder();
        LiveChessClient memberClient = login("dave", "pd", member);
        // Subscribing to board events before the invitation lets dave receive it while he is not
        // yet a member.
        memberClient.subscribeToExamineBoardEvents(member.as(ExamineBoardListener.class));
        ownerClient.inviteUserToExamineBoard(board, "dave");
        assertEquals("carol", member.await("onExamineBoardInvitation")[1]);
        memberClient.acceptInvitationToExamineBoard(board);
        member.await("onExamineBoardUpdated");
        ownerClient.grantExamineBoardRole(board, "dave", ExamineRole.Examiner);
        ownerClient.muteExamineBoardMember(board, "dave");
        // The grant and the mute each produce an update. The first is skipped, and the second is
        // checked for both the role and the mute.
        member.await("onExamineBoardUpdated");
        board = (ExamineBoard) member.await("onExamineBoardUpdated")[0];
        assertEquals(ExamineRole.Examiner, board.getRole("dave"));
        assertTrue(board.isMuted("dave"));
        ownerClient.unmuteExamineBoardMembers(board, null, true, true);
        member.await("onExamineBoardUpdated");
        ownerClient.kickExamineBoardMember(board, "dave");
        member.await("onKickedFromExamineBoard");
        ownerClient.inviteUserToExamineBoard(board, "dave");
        // The rejected board is index 0 of the second invitation. The owner's rejection event
        // names the user at index 1.
        memberClient.rejectInvitationToExamineBoard((ExamineBoard) member.await("onExamineBoardInvitation")[0]);
        assertEquals("dave", owner.await("onExamineBoardInvitationRejected")[1]);
        ownerClient.subscribeToExamineBoardEvents(owner.as(ExamineBoardListener.class));
        // The request for board id -1 is refused, and the refusal carries that id back at index 0.
        ownerClient.queryExamineBoardState(-1L, true, true);
        assertEquals(-1L, owner.await("onExamineBoardRequestRefused")[0]);
    }
}
