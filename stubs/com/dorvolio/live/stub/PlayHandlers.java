package com.dorvolio.live.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import static com.dorvolio.live.stub.StandInServer.event;

/**
 * STAND-IN of the live chess server's challenges and games: it delivers challenges, starts games
 * and keeps their state as sent to it, checking no chess rules.
 */
@SuppressWarnings("unchecked")
class PlayHandlers {
    private final StandInServer server;
    private final Map<Long, Map<String, Object>> challenges = new ConcurrentHashMap<Long, Map<String, Object>>();
    private final Random random = new Random();
    private final Map<Long, Set<String>> observers = new ConcurrentHashMap<Long, Set<String>>();

    PlayHandlers(StandInServer server) {
        this.server = server;
        server.handlers.put("SendChallenge", this::sendChallenge);
        server.handlers.put("CancelChallenge", (username, data) -> {
            Map<String, Object> challenge = removeChallenge(data.get("id"));
            if (challenge != null && challenge.get("to") != null) {
                server.send((String) challenge.get("to"), event("ChallengeRemoved", "challenge", challenge));
            }
        });
        server.handlers.put("AcceptChallenge", (username, data) -> {
            Map<String, Object> challenge = removeChallenge(data.get("id"));
            String from = challenger(challenge);
            boolean fromWhite = "WHITE".equals(challenge.get("color")) || "UNDEFINED".equals(challenge.get("color")) && random.nextBoolean();
            server.send(from, event("ChallengeRemoved", "challenge", challenge));
            server.send(username, event("ChallengeRemoved", "challenge", challenge));
            startGame(challenge, fromWhite ? from : username, fromWhite ? username : from);
        });
        server.handlers.put("RejectChallenge", (username, data) -> {
            Map<String, Object> challenge = removeChallenge(data.get("id"));
            server.send(challenger(challenge), event("ChallengeRejected", "challenge", challenge));
            server.send(username, event("ChallengeRemoved", "challenge", challenge));
        });
        addGameHandlers();
        addWatchHandlers();
    }

    private void addGameHandlers() {
        server.handlers.put("QueryCurrentGames", (username, data) -> server.send(username, event("CurrentGames", "games", gamesOf(username, false))));
        server.handlers.put("QueryGameArchive", (username, data) -> server.send(username, event("GameArchive",
                "username", data.get("username"), "games", gamesOf((String) data.get("username"), true))));
        server.handlers.put("QueryGameState", (username, data) -> server.send(username, event("GameState", "game", tick(game(data)))));
        server.handlers.put("MakeMove", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            int moveCount = (Integer) game.get("moveCount");
            if (!"InProgress".equals(game.get("status")) || !username.equals(player(game, moveCount % 2))
                    || ((Number) data.get("moveCount")).intValue() != moveCount) {
                server.send(username, event("GameState", "game", game));
                return;
            }
            List<Long> clocks = (List<Long>) game.get("clocks");
            clocks.set(moveCount % 2, clocks.get(moveCount % 2) + 10 * ((Number) game.get("timeIncrement")).longValue());
            game.put("moves", (moveCount > 0 ? game.get("moves") + " " : "") + data.get("move"));
            game.put("moveCount", moveCount + 1);
            game.put("abortables", Arrays.asList(moveCount < 1, moveCount < 1));
            sendGame(game, "GameState");
        });
        server.handlers.put("MakeDraw", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            List<Boolean> draws = (List<Boolean>) game.get("draws");
            draws.set(side(game, username), true);
            if (draws.get(0) && draws.get(1)) {
                end(game, 0, "Draw", "Draw");
            } else {
                sendGame(game, "GameState");
            }
        });
        server.handlers.put("RejectDraw", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            ((List<Boolean>) game.get("draws")).set(1 - side(game, username), false);
            sendGame(game, "GameState");
        });
        server.handlers.put("Resign", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            end(game, side(game, username), "Resigned", "Win");
        });
        server.handlers.put("Timeout", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            int side = (Integer) game.get("moveCount") % 2;
            if ("InProgress".equals(game.get("status")) && ((List<Long>) game.get("clocks")).get(side) <= 0) {
                end(game, side, "Timeout", "Win");
            } else {
                server.send(username, event("GameState", "game", game));
            }
        });
        server.handlers.put("Abort", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            if (((List<Boolean>) game.get("abortables")).get(side(game, username))) {
                game.put("aborterUsername", username);
                end(game, 0, "Aborted", "Aborted");
            } else {
                server.send(username, event("GameState", "game", game));
            }
        });
        server.handlers.put("AdjustClocks", (username, data) -> {
            Map<String, Object> game = tick(game(data));
            List<Long> clocks = (List<Long>) game.get("clocks");
            Number white = (Number) data.get("whiteAdjust");
            Number black = (Number) data.get("blackAdjust");
            clocks.set(0, clocks.get(0) + white.longValue());
            clocks.set(1, clocks.get(1) + black.longValue());
            for (int i = 0; i < 2; i++) {
                server.send(player(game, i), event("ClockAdjusted", "game", game, "from", username,
                        "adjustment", white.intValue() != 0 ? white : black));
            }
        });
        server.handlers.put("RequestAnalysis", (username, data) -> {
            Map<String, Object> game = game(data);
            game.put("analysis", !Boolean.TRUE.equals(game.get("analysis")));
            server.send(username, event("Analysis", "gameId", game.get("id"), "enabled", game.get("analysis"), "engine", "stand-in engine"));
        });
    }

    private void addWatchHandlers() {
        server.handlers.put("ObserveGame", (username, data) -> observe(username, game(data), null));
        server.handlers.put("UnobserveGame", (username, data) -> observersOf(game(data)).remove(username));
        server.handlers.put("Observe", this::observePlayer);
        server.handlers.put("Follow", (username, data) -> {
            String player = (String) data.get("player");
            StandInServer.names(server.followers, player).add(username);
            server.send(username, event("Follow", "action", "Started", "player", player));
            server.send(player, event("Follow", "action", "Follower", "player", username));
            observePlayer(username, data);
        });
        server.handlers.put("Unfollow", (username, data) -> {
            StandInServer.names(server.followers, (String) data.get("player")).remove(username);
            server.send(username, event("Follow", "action", "Ended", "player", data.get("player")));
        });
        server.handlers.put("ObserveTopGame", (username, data) -> {
            Map<String, Object> top = null;
            for (Map<String, Object> game : server.games.values()) {
                GameRatingClass ratingClass = GameRatingClass.fromGameTypeAndTimeClass(GameType.valueOf((String) game.get("gameType")),
                        new GameTimeConfig(((Number) game.get("baseTime")).intValue(), ((Number) game.get("timeIncrement")).intValue()).getGameTimeClass());
                if ("InProgress".equals(game.get("status")) && (data.get("ratingClass") == null || ratingClass.name().equals(data.get("ratingClass")))
                        && (top == null || rating(game) > rating(top))) {
                    top = game;
                }
            }
            observe(username, top, data.get("rid"));
        });
        server.handlers.put("BughousePair", (username, data) -> {
            server.send((String) data.get("partner"), event("BughousePair", "action", data.get("action"), "partner", username));
            if ("Accept".equals(data.get("action"))) {
                server.send(username, event("BughousePair", "action", "Accept", "partner", data.get("partner")));
            }
        });
    }

    private int rating(Map<String, Object> game) {
        return server.ratings.get(player(game, 0)) + server.ratings.get(player(game, 1));
    }

    private Set<String> observersOf(Map<String, Object> game) {
        return StandInServer.names(observers, (Long) game.get("id"));
    }

    /**
     * The game's state to the observer from now on; no game comes back as an empty game list.
     */
    private void observe(String username, Map<String, Object> game, Object rid) {
        if (game == null) {
            server.send(username, event("CurrentGames", "games", new ArrayList<Object>(), "rid", rid));
        } else {
            observersOf(game).add(username);
            server.send(username, event("GameState", "game", tick(game), "rid", rid));
        }
    }

    /**
     * Observes what the player does now: a game, else an examine board it owns.
     */
    private void observePlayer(String username, Map<String, Object> data) {
        String player = (String) data.get("player");
        for (Map<String, Object> game : server.games.values()) {
            if ("InProgress".equals(game.get("status")) && plays(game, player)) {
                observe(username, game, data.get("rid"));
                return;
            }
        }
        for (Map<String, Object> board : server.boards.values()) {
            if (player.equals(board.get("owner"))) {
                server.handlers.get("Board").handle(username, event("Board", "action", "Observe", "id", board.get("id"), "rid", data.get("boardRid")));
                return;
            }
        }
        observe(username, null, data.get("rid"));
    }

    private Map<String, Object> game(Map<String, Object> data) {
        return server.games.get(((Number) data.get("gameId")).longValue());
    }

    private static int side(Map<String, Object> game, String username) {
        return username.equals(player(game, 0)) ? 0 : 1;
    }

    private List<Map<String, Object>> gamesOf(String username, boolean finished) {
        List<Map<String, Object>> rv = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> game : server.games.values()) {
            if ("Finished".equals(game.get("status")) == finished && plays(game, username)) {
                rv.add(game);
            }
        }
        return rv;
    }

    /**
     * Runs the clock of the side to move up to now.
     */
    private static Map<String, Object> tick(Map<String, Object> game) {
        if ("InProgress".equals(game.get("status"))) {
            long tenths = (System.currentTimeMillis() - (Long) game.get("lastMoveTime")) / 100;
            List<Long> clocks = (List<Long>) game.get("clocks");
            int side = (Integer) game.get("moveCount") % 2;
            clocks.set(side, clocks.get(side) - tenths);
            game.put("lastMoveTime", (Long) game.get("lastMoveTime") + tenths * 100);
        }
        return game;
    }

    /**
     * Ends the game: the given side gets the result, the other side the other result.
     */
    private void end(Map<String, Object> game, int side, String result, String otherResult) {
        game.put("status", "Finished");
        game.put("results", side == 0 ? Arrays.asList(result, otherResult) : Arrays.asList(otherResult, result));
        sendGame(game, "GameState");
        server.refreshLists("games");
    }

    private void sendChallenge(String username, Map<String, Object> data) {
        Map<String, Object> challenge = (Map<String, Object>) data.get("challenge");
        challenge.put("from", server.user(username));
        String to = (String) challenge.get("to");
        String reason = to == null ? null : !server.isOnline(to) ? to + " is not logged in"
                : server.social.isBlocked(to, username) ? to + " blocked " + username : null;
        if (reason != null) {
            server.send(username, event("ChallengeRefused", "challenge", challenge, "reason", reason, "rid", data.get("rid")));
            return;
        }
        Long id = server.ids.incrementAndGet();
        challenge.put("id", id);
        (to == null ? server.seeks : challenges).put(id, challenge);
        server.send(username, event("ChallengeSent", "challenge", challenge, "rid", data.get("rid")));
        if (to != null) {
            server.send(to, event("ChallengeReceived", "challenge", challenge));
        } else {
            server.refreshLists("seeks");
        }
    }

    private Map<String, Object> removeChallenge(Object id) {
        Map<String, Object> challenge = challenges.remove(id);
        if (challenge == null && (challenge = server.seeks.remove(id)) != null) {
            server.refreshLists("seeks");
        }
        return challenge;
    }

    /**
     * A new game of the challenge's settings; its clocks in tenths of a second.
     */
    Map<String, Object> startGame(Map<String, Object> settings, String white, String black) {
        long clock = ((Number) settings.get("baseTime")).longValue() * 60;
        Map<String, Object> game = event("Game", "id", server.ids.incrementAndGet(), "gameType", settings.get("gameType"),
                "baseTime", settings.get("baseTime"), "timeIncrement", settings.get("timeIncrement"), "rated", settings.get("rated"),
                "status", "InProgress", "players", Arrays.asList(server.user(white), server.user(black)),
                "abortables", Arrays.asList(true, true), "clocks", new ArrayList<Long>(Arrays.asList(clock, clock)), "draws", new ArrayList<Boolean>(Arrays.asList(false, false)),
                "moveCount", 0, "moves", "", "lastMoveTime", System.currentTimeMillis());
        server.games.put((Long) game.get("id"), game);
        sendGame(game, "GameReset");
        for (String player : Arrays.asList(white, black)) {
            server.social.friendStatus(player, "playing");
            for (String follower : StandInServer.names(server.followers, player)) {
                observersOf(game).add(follower);
                server.send(follower, event("FollowedGame", "player", player, "game", game));
            }
        }
        server.refreshLists("games");
        return game;
    }

    private static String challenger(Map<String, Object> challenge) {
        return (String) ((Map<String, Object>) challenge.get("from")).get("username");
    }

    private static boolean plays(Map<String, Object> game, String username) {
        return username.equals(player(game, 0)) || username.equals(player(game, 1));
    }

    static String player(Map<String, Object> game, int index) {
        return (String) ((Map<String, Object>) ((List<Object>) game.get("players")).get(index)).get("username");
    }

    /**
     * The game's state to both players.
     */
    void sendGame(Map<String, Object> game, String tid) {
        for (int i = 0; i < 2; i++) {
            server.send(player(game, i), event(tid, "game", game));
        }
        for (String observer : observersOf(game)) {
            server.send(observer, event(tid, "game", game));
        }
    }
}
