package com.dorvolio.live.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.dorvolio.live.stub.StandInServer.event;

/**
 * STAND-IN of the live chess server's tournaments and examine boards: it keeps them in memory,
 * registers, reports and cancels tournaments (pairing no rounds), and passes each board's changes
 * to its members, checking no chess rules.
 */
@SuppressWarnings("unchecked")
class BoardHandlers {
    private final StandInServer server;
    private final Map<Long, Set<String>> watchers = new ConcurrentHashMap<Long, Set<String>>();

    BoardHandlers(StandInServer server) {
        this.server = server;
        server.handlers.put("ScheduleTournament", (username, data) -> {
            Map<String, Object> tournament = (Map<String, Object>) data.get("tournament");
            Long id = server.ids.incrementAndGet();
            tournament.put("id", id);
            tournament.put("players", new ArrayList<String>());
            tournament.put("status", "Scheduled");
            server.tournaments.put(id, tournament);
            watchers(id).add(username);
            server.send(username, event("TournamentState", "tournament", tournament, "rid", data.get("rid")));
            server.refreshLists("events");
        });
        server.handlers.put("Tournament", this::tournament);
        server.handlers.put("Board", this::board);
    }

    private void board(String username, Map<String, Object> data) {
        String action = (String) data.get("action");
        Long id = data.get("id") != null ? ((Number) data.get("id")).longValue() : server.ids.incrementAndGet();
        Map<String, Object> board = server.boards.get(id);
        if (board == null && data.get("board") != null) {
            board = (Map<String, Object>) data.get("board");
            board.put("id", id);
            board.put("members", new ArrayList<String>());
            board.put("moves", new ArrayList<String>());
            board.put("roles", new ConcurrentHashMap<String, String>());
            board.put("muted", new ArrayList<String>());
            server.boards.put(id, board);
        }
        if (board == null) {
            server.send(username, event("ExamineBoard", "event", "Refused", "id", id, "reason", "No examine board " + id, "board", event("Board", "id", id)));
            return;
        }
        List<String> members = (List<String>) board.get("members");
        String whom = (String) data.get("username");
        Map<String, Object> setup = (Map<String, Object>) data.get("setup");
        if (action.equals("Start")) {
            board.put("owner", username);
            for (String follower : StandInServer.names(server.followers, username)) {
                members.add(follower);
                server.send(follower, event("FollowedBoard", "player", username, "board", board));
            }
        }
        if (action.equals("Start") || action.equals("Observe") || action.equals("Accept")) members.add(username);
        if (action.equals("Exit")) members.remove(username);
        if (action.equals("Grant")) ((Map<String, Object>) board.get("roles")).put(whom, setup.get("role"));
        if (action.equals("Mute")) ((List<String>) board.get("muted")).add(whom);
        if (action.equals("Unmute")) ((List<String>) board.get("muted")).remove(whom);
        if (action.equals("Setup")) {
            for (Map.Entry<String, Object> field : setup.entrySet()) {
                if (field.getValue() != null) board.put(field.getKey(), field.getValue());
            }
            if (setup.get("variation") != null) ((List<String>) board.get("moves")).add((String) setup.get("variation"));
        }
        if (action.equals("Kick")) {
            members.remove(whom);
            server.send(whom, event("ExamineBoard", "event", "Kicked", "board", board));
        }
        if (action.equals("Invite") || action.equals("CancelInvite") || action.equals("Reject")) {
            server.send(action.equals("Reject") ? (String) board.get("owner") : whom, event("ExamineBoard", "event", action, "board", board, "username", username));
        } else if (action.equals("Query")) {
            server.send(username, event("ExamineBoard", "event", "Updated", "board", board));
        } else {
            for (String member : new HashSet<String>(members)) {
                server.send(member, event("ExamineBoard", "event", "Updated", "board", board, "rid", member.equals(username) ? data.get("rid") : null));
            }
            server.refreshLists("boards");
        }
    }

    private Set<String> watchers(Long id) {
        return StandInServer.names(watchers, id);
    }

    private void tournament(String username, Map<String, Object> data) {
        Long id = ((Number) data.get("id")).longValue();
        Map<String, Object> tournament = server.tournaments.get(id);
        String action = (String) data.get("action");
        List<String> players = tournament != null ? (List<String>) tournament.get("players") : null;
        String refusal = tournament == null ? "No tournament " + id
                : action.equals("Join") && players.size() >= ((Number) tournament.get("maxPlayers")).intValue() ? "The tournament is full" : null;
        if (refusal != null) {
            server.send(username, event("TournamentRefused", "tournament", event("Tournament", "id", id), "reason", refusal));
            return;
        }
        if (action.equals("Observe")) {
            watchers(id).add(username);
        }
        if (action.equals("Observe") || action.equals("Query")) {
            server.send(username, event("TournamentState", "tournament", tournament));
        } else if (action.equals("Unobserve")) {
            watchers(id).remove(username);
        } else {
            if (action.equals("Join")) players.add(username);
            if (action.equals("Withdraw")) players.remove(username);
            if (action.equals("Cancel")) {
                tournament.put("status", "Cancelled");
                server.tournaments.remove(id);
                server.refreshLists("events");
            }
            List<String> told = new ArrayList<String>(watchers(id));
            told.addAll(players);
            told.add(username);
            for (String watcher : new HashSet<String>(told)) {
                server.send(watcher, event(action.equals("Cancel") ? "TournamentCancelled" : "TournamentState", "tournament", tournament));
            }
        }
    }
}
