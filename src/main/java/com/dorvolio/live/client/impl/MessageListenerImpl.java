/*
 * Receives each CometD message on a subscribed channel, reads its data map and passes the tid, the
 * channel id and the map to handle. handle picks a branch by tid, or for chat events by the
 * presence of a chatId key, and builds models with the static helpers at the end of the class. It
 * picks the target through listener(...), which reads and re-keys the request listeners kept in
 * SystemUserImpl, so a listener given with one request keeps hearing later events about the same
 * game, chat or board. It then invokes that listener through user.call or user.notify. game() goes
 * through user.updateGame, so each game id keeps a single GameImpl that is updated in place.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.AdminEventListener;
import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.BughouseListener;
import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatListener;
import com.dorvolio.live.client.ChallengeListener;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineBoardListListener;
import com.dorvolio.live.client.ExamineBoardListener;
import com.dorvolio.live.client.FollowListener;
import com.dorvolio.live.client.FriendStatusListener;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListListener;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.PingListener;
import com.dorvolio.live.client.PublicEventListListener;
import com.dorvolio.live.client.SeekListListener;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserListListener;
import com.dorvolio.live.client.VoiceRole;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Turns the server's messages, each a map with a tid naming the event, into models and calls the
 * listener of that kind.
 */
public class MessageListenerImpl implements ClientSessionChannel.MessageListener {
    /**
     * The user whose session this serves; every branch reads its listener registry, request
     * listeners and game cache.
     */
    private final SystemUserImpl user;

    public MessageListenerImpl(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        Map<String, Object> data = message.getDataAsMap();
        String tid = (String) data.get("tid");
        // A message without a tid gets past the first null-safe equals checks and fails at
        // tid.startsWith; that exception, like a bad cast or an unknown enum name, is caught
        // below.
        try {
            handle(tid, channel.getId(), data);
        } catch (RuntimeException x) {
            SystemUserImpl.LOG.warn("MessageListenerImpl: Handling failure: user=" + user.getUsername() + ", message=" + message, x);
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(String tid, String channel, final Map<String, Object> data) {
        // Built for every message because the clock, admin and announce branches pass the sender
        // along.
        final User from = new UserImpl((String) data.get("from"));
        if ("Connected".equals(tid)) {
            // ServerStatsImpl accepts a null stats map, so a login answer without stats still
            // reaches notifyOnLogin, which chooses between established and reestablished.
            user.notifyOnLogin(new UserSettingsImpl((Map<String, Object>) data.get("settings")),
                    new ServerStatsImpl((Map<String, Object>) data.get("stats")));
        } else if ("OtherClientEntered".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onOtherClientEntered(user));
        } else if ("ObsoleteProtocolVersion".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onObsoleteProtocolVersion(user,
                    (String) data.get("clientVersion"), (String) data.get("serverVersion")));
        } else if ("LagInfo".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onLagInfoReceived(new UserImpl((String) data.get("username")),
                    (Long) data.get("latency")));
        } else if ("List".equals(tid)) {
            // A list answer arrives on the list's own channel, so the channel id is the key under
            // which its listener was stored.
            list(user.getRequestListener(channel), (String) data.get("kind"), maps(data.get("items")));
        } else if ("PaginationInfo".equals(tid)) {
            // A pagination notice names in its data the channel it belongs to, so its listener is
            // looked up by that name rather than by the channel it came on.
            paginationInfo(user.getRequestListener((String) data.get("channel")),
                    ((Number) data.get("total")).intValue(), ((Number) data.get("limit")).intValue());
        } else if (tid.startsWith("Challenge")) {
            final ChallengeImpl challenge = challenge((Map<String, Object>) data.get("challenge"));
            // A refusal is keyed by the request id itself, and String.valueOf turns a missing rid
            // into "null". Other challenge events are keyed by "challenge:" plus the id, where
            // listener() will have moved a request's listener.
            ChallengeListener listener = listener(ChallengeListener.class, "ChallengeRefused".equals(tid) ? String.valueOf(data.get("rid"))
                    : "challenge:" + challenge.getId(), data);
            // Each check compares tid with a different constant, so at most one callback fires.
            if ("ChallengeReceived".equals(tid)) user.call(listener, l -> l.onChallengeReceived(challenge));
            if ("ChallengeSent".equals(tid)) user.call(listener, l -> l.onChallengeSent(challenge));
            if ("ChallengeRemoved".equals(tid)) user.call(listener, l -> l.onChallengeRemoved(challenge));
            if ("ChallengeRejected".equals(tid)) user.call(listener, l -> l.onChallengeRejected(challenge));
            if ("ChallengeRefused".equals(tid)) user.call(listener, l -> l.onChallengeRefused(challenge, (String) data.get("reason")));
        } else if ("GameReset".equals(tid) || "GameState".equals(tid) || "ClockAdjusted".equals(tid)) {
            final GameImpl game = game((Map<String, Object>) data.get("game"));
            // The timeout is rescheduled from the new clocks before any listener hears of the
            // state.
            user.watchTimeout(game);
            GameListener listener = listener(GameListener.class, "game:" + game.getId(), data);
            if ("GameReset".equals(tid)) user.call(listener, l -> l.onGameReset(game));
            // A GameState message reports either the end of the game or an ordinary update,
            // depending on the state it carries.
            if ("GameState".equals(tid)) user.call(listener, l -> {
                if (game.isGameOver()) l.onGameOver(game); else l.onGameUpdated(game);
            });
            // Both clocks come from the freshly stored state, truncated to int; a missing
            // adjustment passes null.
            if ("ClockAdjusted".equals(tid)) user.call(listener, l -> l.onGameClockAdjusted(game,
                    from, game.getClocks().get(0).intValue(), game.getClocks().get(1).intValue(),
                    integer(data.get("adjustment"))));
        } else if ("CurrentGames".equals(tid) || "GameArchive".equals(tid)) {
            final List<Game> games = new ArrayList<Game>();
            for (Map<String, Object> game : maps(data.get("games"))) games.add(game(game));
            // CurrentGames answers a request, so the listener is keyed by the rid itself;
            // GameArchive goes to the registered GameListener together with the user whose archive
            // it is.
            if ("CurrentGames".equals(tid)) user.call(listener(GameListener.class, String.valueOf(data.get("rid")), data), l -> l.onGameListReceived(games));
            if ("GameArchive".equals(tid)) user.notify(GameListener.class, l -> l.onGameArchiveReceived(new UserImpl((String) data.get("username")), games));
        } else if ("FollowedGame".equals(tid)) {
            final String player = (String) data.get("player");
            final GameImpl game = game((Map<String, Object>) data.get("game"));
            // Copies the listener given when following this player's games onto the new game's
            // key, so that later GameState messages without a rid reach it. If there is none,
            // setRequestListener(null) removes any listener under "game:" plus the id. This must
            // run before the GameListener lookup two lines down.
            user.setRequestListener("game:" + game.getId(), user.getRequestListener("followGames:" + player));
            user.call(listener(FollowListener.class, "follow:" + player, data), l -> l.onFollowedGameStarted(player, game));
            user.call(listener(GameListener.class, "game:" + game.getId(), data), l -> l.onGameReset(game));
        } else if ("FollowedBoard".equals(tid)) {
            final String player = (String) data.get("player");
            final ExamineBoardImpl board = new ExamineBoardImpl((Map<String, Object>) data.get("board"));
            // Same copying for a followed player's examine board, from "followBoards:" plus the
            // player to "board:" plus the id.
            user.setRequestListener("board:" + board.getId(), user.getRequestListener("followBoards:" + player));
            user.call(listener(FollowListener.class, "follow:" + player, data), l -> l.onFollowedBoardStarted(player, board));
        } else if ("Follow".equals(tid)) {
            final String player = (String) data.get("player");
            // "Follower" means someone else follows this user, so it goes to the registered
            // FollowListener instead of a per-player one.
            FollowListener listener = "Follower".equals(data.get("action")) ? user.getListener(FollowListener.class)
                    : listener(FollowListener.class, "follow:" + player, data);
            if ("Started".equals(data.get("action"))) user.call(listener, l -> l.onFollowStarted(player));
            if ("Ended".equals(data.get("action"))) user.call(listener, l -> l.onFollowEnded(player));
            if ("Follower".equals(data.get("action"))) user.call(listener, l -> l.onFollowerAdded(player));
        } else if ("BughousePair".equals(tid)) {
            final String partner = (String) data.get("partner");
            // Pairing events for one partner share the key "partner:" plus that name across
            // request, answer and cancel.
            BughouseListener listener = listener(BughouseListener.class, "partner:" + partner, data);
            if ("Request".equals(data.get("action"))) user.call(listener, l -> l.onPairRequested(partner));
            if ("Accept".equals(data.get("action"))) user.call(listener, l -> l.onPairAccepted(partner));
            if ("Decline".equals(data.get("action"))) user.call(listener, l -> l.onPairDeclined(partner));
            if ("Cancel".equals(data.get("action"))) user.call(listener, l -> l.onPairRequestCancelled(partner));
        } else if (data.containsKey("chatId")) {
            // The members count is left null; only PublicChats carries one.
            final Chat chat = new ChatImpl((String) data.get("chatId"), null);
            final String username = (String) data.get("username");
            ChatListener listener = listener(ChatListener.class, "chat:" + chat.getId(), data);
            if ("ChatMessage".equals(tid)) {
                // time is read as milliseconds since the epoch, as the Date constructor takes it.
                final ChatMessageImpl message = new ChatMessageImpl((Long) data.get("id"), new Date((Long) data.get("time")),
                        new UserImpl(username), (String) data.get("message"), false);
                user.call(listener, l -> l.onMessageReceived(chat, message));
            }
            if ("ChatMessagesRemoved".equals(tid)) user.call(listener, l -> l.onMessagesRemoved(chat, MessageListenerImpl.<Long>list(data.get("ids"))));
            if ("Invite".equals(tid)) user.call(listener, l -> l.onPrivateChatInvitation(chat, username));
            if ("Accept".equals(tid)) user.call(listener, l -> l.onPrivateChatInvitationAccepted(chat, username));
            if ("Reject".equals(tid)) user.call(listener, l -> l.onPrivateChatInvitationRejected(chat, username));
            if ("Cancel".equals(tid)) user.call(listener, l -> l.onPrivateChatInvitationCancelled(chat, username));
            if ("Remove".equals(tid)) user.call(listener, l -> l.onRemovedFromPrivateChat(chat, username));
            // An unknown role name makes valueOf throw, which onMessage logs.
            if ("VoiceKey".equals(tid)) user.call(listener, l -> l.onVoiceKeyReceived(chat, VoiceRole.valueOf((String) data.get("role")), (String) data.get("key")));
        } else if ("PublicChats".equals(tid)) {
            final List<Chat> chats = new ArrayList<Chat>();
            // integer() leaves membersCount null when the server omits it.
            for (Map<String, Object> chat : maps(data.get("chats"))) chats.add(new ChatImpl((String) chat.get("id"), integer(chat.get("membersCount"))));
            user.notify(ChatListener.class, l -> l.onPublicChatsReceived(chats));
        } else if ("AdminMessage".equals(tid)) {
            user.notify(AdminEventListener.class, l -> l.onAdminMessageReceived(from, new UserImpl((String) data.get("username")),
                    LiveChessClient.AdminMessageType.valueOf((String) data.get("type")), (String) data.get("message"),
                    (String) data.get("details"), (Long) data.get("timeout")));
        } else if ("Kicked".equals(tid)) {
            // The session is ended before the listener hears of the kick, so the callback runs
            // with the client already disconnecting.
            user.getClient().disconnect(false);
            user.notify(ConnectionListener.class, l -> l.onKicked(user, (String) data.get("from"), (String) data.get("details"), (Long) data.get("timeout")));
        } else if ("ShutdownAlert".equals(tid)) {
            user.notify(AdminEventListener.class, l -> l.onServerShutdownAlertReceived(from, (String) data.get("message")));
        } else if ("Maintenance".equals(tid)) {
            user.notify(AdminEventListener.class, l -> l.onServerMaintenanceAlertReceived(from, (String) data.get("message")));
        } else if ("HotConfig".equals(tid)) {
            user.notify(AdminEventListener.class, l -> l.onHotConfigPropertySet(from, (String) data.get("name"), (String) data.get("value")));
        } else if ("Announce".equals(tid)) {
            user.notify(AnnounceListener.class, l -> l.onAnnounceReceived(from, (String) data.get("message")));
        } else if ("SettingsChanged".equals(tid)) {
            user.notify(ConnectionListener.class, l -> l.onSettingsChanged(user, new UserSettingsImpl((Map<String, Object>) data.get("settings"))));
        } else if ("Friend".equals(tid)) {
            final User friend = new UserImpl((String) data.get("username"));
            FriendStatusListener listener = listener(FriendStatusListener.class, "friend:" + friend.getUsername(), data);
            if ("Request".equals(data.get("action"))) user.call(listener, l -> l.onFriendRequested(friend));
            if ("Accept".equals(data.get("action"))) user.call(listener, l -> l.onFriendRequestAccepted(friend));
            if ("Decline".equals(data.get("action"))) user.call(listener, l -> l.onFriendRequestDeclined(friend));
            if ("Delete".equals(data.get("action"))) user.call(listener, l -> l.onFriendDeleted(friend));
            if ("Status".equals(data.get("action"))) user.call(listener, l -> l.onFriendStatusChanged(friend, (String) data.get("status")));
        } else if ("Pong".equals(tid)) {
            // Takes the time field as the ping's send time in this client's clock: sent at 5000
            // and received at 5120 gives 120.
            final long roundTripTime = System.currentTimeMillis() - (Long) data.get("time");
            // The pong is keyed by the rid itself, which listener() leaves registered under that
            // rid.
            user.call(listener(PingListener.class, (String) data.get("rid"), data), l -> l.onPingReceived(roundTripTime, null));
        } else if (tid.startsWith("Tournament")) {
            final TournamentImpl model = new TournamentImpl((Map<String, Object>) data.get("tournament"));
            TournamentListener listener = listener(TournamentListener.class, "tournament:" + model.getId(), data);
            if ("TournamentState".equals(tid)) user.call(listener, l -> l.onTournamentUpdated(model));
            if ("TournamentCancelled".equals(tid)) user.call(listener, l -> l.onTournamentCancelled(model));
            // A refused tournament request reports only the id and the server's reason.
            if ("TournamentRefused".equals(tid)) user.call(listener, l -> l.onTournamentRequestRefused(model.getId(), (String) data.get("reason")));
        } else if ("ExamineBoard".equals(tid)) {
            final ExamineBoardImpl board = new ExamineBoardImpl((Map<String, Object>) data.get("board"));
            final String username = (String) data.get("username");
            Object event = data.get("event");
            // Board events share "board:" plus the board id, which FollowedBoard may have filled
            // from a follow request.
            ExamineBoardListener listener = listener(ExamineBoardListener.class, "board:" + board.getId(), data);
            if ("Updated".equals(event)) user.call(listener, l -> l.onExamineBoardUpdated(board));
            if ("Kicked".equals(event)) user.call(listener, l -> l.onKickedFromExamineBoard(board));
            if ("Invite".equals(event)) user.call(listener, l -> l.onExamineBoardInvitation(board, username));
            if ("CancelInvite".equals(event)) user.call(listener, l -> l.onExamineBoardInvitationCancelled(board, username));
            if ("Reject".equals(event)) user.call(listener, l -> l.onExamineBoardInvitationRejected(board, username));
            // A refusal passes only the board id and the reason.
            if ("Refused".equals(event)) user.call(listener, l -> l.onExamineBoardRequestRefused(board.getId(), (String) data.get("reason")));
        } else if ("Analysis".equals(tid)) {
            user.notify(GameListener.class, l -> l.onGameComputerAnalysisRequested((Long) data.get("gameId"),
                    (Boolean) data.get("enabled"), (String) data.get("engine")));
        } else {
            // Only tids matching no branch reach here; a tid starting with "Challenge" or
            // "Tournament" is always taken by its branch.
            SystemUserImpl.LOG.warn("MessageListenerImpl: Unknown message: user=" + user.getUsername() + ", data=" + data);
        }
    }

    /**
     * The listener given with the request the message answers (moved from the request's key to
     * the given key), else the one given for that key, else the one of that kind.
     */
    private <T> T listener(Class<T> kind, String key, Map<String, Object> data) {
        // Example: a request sent with rid "r5" and listener L. A GameReset for game 12 carrying
        // rid "r5" moves L from "r5" to "game:12", and the next GameState for game 12, which has
        // no rid, still finds L there.
        Object requestKey = data.get("rid");
        Object listener = requestKey != null ? user.getRequestListener((String) requestKey) : null;
        if (listener != null) {
            // Removing first and then putting means that when key equals the rid, as for pings and
            // refused challenges, the listener stays under the rid.
            user.setRequestListener((String) requestKey, null);
            user.setRequestListener(key, listener);
        }
        listener = user.getRequestListener(key);
        // A stored listener of another kind, or none (isInstance(null) is false), falls back to
        // the one registered for the kind, which may itself be null; user.call ignores a null
        // listener.
        return kind.isInstance(listener) ? kind.cast(listener) : user.getListener(kind);
    }

    /**
     * The listener is cast to the type the list kind implies; a null listener is skipped by
     * user.call, and a listener of another type throws a ClassCastException that onMessage logs.
     */
    private void list(Object listener, String kind, List<Map<String, Object>> items) {
        if ("users".equals(kind)) {
            final List<User> users = new ArrayList<User>();
            for (Map<String, Object> item : items) users.add(UserImpl.fromMap(item));
            user.call((UserListListener) listener, l -> l.onUserListReceived(users));
        } else if ("seeks".equals(kind)) {
            final List<Challenge> seeks = new ArrayList<Challenge>();
            for (Map<String, Object> item : items) seeks.add(challenge(item));
            user.call((SeekListListener) listener, l -> l.onSeekListReceived(seeks));
        } else if ("games".equals(kind)) {
            final List<Game> games = new ArrayList<Game>();
            for (Map<String, Object> item : items) games.add(game(item));
            user.call((GameListListener) listener, l -> l.onGameListReceived(games));
        } else {
            // Any other kind holds boards, which have a title, mixed with tournaments. "boards"
            // hands over only the boards, and every other kind goes to the public event listener
            // with both lists.
            final List<ExamineBoard> boards = new ArrayList<ExamineBoard>();
            final List<Tournament> tournaments = new ArrayList<Tournament>();
            for (Map<String, Object> item : items) {
                if (item.containsKey("title")) {
                    boards.add(new ExamineBoardImpl(item));
                } else {
                    tournaments.add(new TournamentImpl(item));
                }
            }
            if ("boards".equals(kind)) {
                user.call((ExamineBoardListListener) listener, l -> l.onExamineBoardListReceived(boards));
            } else {
                user.call((PublicEventListListener) listener, l -> l.onPublicEventListReceived(tournaments, boards));
            }
        }
    }

    private void paginationInfo(Object listener, int total, int limit) {
        // Each interface is checked on its own, so a listener implementing several gets each
        // callback, and a null listener gets none.
        if (listener instanceof UserListListener) user.call((UserListListener) listener, l -> l.onPaginationInfoReceived(total, limit));
        if (listener instanceof SeekListListener) user.call((SeekListListener) listener, l -> l.onPaginationInfoReceived(total, limit));
        if (listener instanceof GameListListener) user.call((GameListListener) listener, l -> l.onPaginationInfoReceived(total, limit));
        if (listener instanceof ExamineBoardListListener) user.call((ExamineBoardListListener) listener, l -> l.onPaginationInfoReceived(total, limit));
        if (listener instanceof PublicEventListListener) user.call((PublicEventListListener) listener, l -> l.onPaginationInfoReceived(total, limit));
    }

    // ---------------- Models from the server's maps ----------------

    /**
     * A JSON array (or none) as a list.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object array) {
        // Accepts a decoded JSON array either as a List or as an Object[]; any other type throws
        // ClassCastException.
        return array == null ? null : array instanceof List ? (List<T>) array : (List<T>) Arrays.asList((Object[]) array);
    }

    static List<Map<String, Object>> maps(Object array) {
        // A missing array becomes an empty list, so the loops over players, games and items simply
        // run zero times.
        List<Map<String, Object>> rv = list(array);
        return rv != null ? rv : Collections.<Map<String, Object>>emptyList();
    }

    static Integer integer(Object value) {
        // null stays null so optional fields reach the models as absent; a number is truncated to
        // int, so Long 300 gives 300 and 2.7 gives 2.
        return value != null ? ((Number) value).intValue() : null;
    }

    static GameTimeConfig timeConfig(Map<String, Object> data) {
        // The time fields sit at the top level of the challenge or game map, not in a nested map.
        return new GameTimeConfig(integer(data.get("baseTime")), integer(data.get("timeIncrement")));
    }

    @SuppressWarnings("unchecked")
    static ChallengeImpl challenge(Map<String, Object> data) {
        // The challenger comes as a nested user map, while the recipient is a plain username.
        ChallengeImpl rv = new ChallengeImpl((Long) data.get("id"), UserImpl.fromMap((Map<String, Object>) data.get("from")),
                (String) data.get("to"), GameType.valueOf((String) data.get("gameType")),
                PieceColor.valueOf((String) data.get("color")), (Boolean) data.get("rated"),
                timeConfig(data), integer(data.get("minMembershipLevel")), integer(data.get("minRating")), integer(data.get("maxRating")),
                (Long) data.get("rematchGameId"));
        // by is not a constructor argument, so it is set afterwards.
        rv.setBy((String) data.get("by"));
        return rv;
    }

    /**
     * The game of that id, kept by the user, with the state of the map.
     */
    GameImpl game(Map<String, Object> data) {
        List<UserImpl> players = new ArrayList<UserImpl>();
        for (Map<String, Object> player : maps(data.get("players"))) players.add(UserImpl.fromMap(player));
        // results stays null when absent, which tells "no result yet" apart from an empty list.
        List<GameResult> results = null;
        if (data.get("results") != null) {
            results = new ArrayList<GameResult>();
            for (Object result : list(data.get("results"))) results.add(GameResult.valueOf((String) result));
        }
        // The three fields after results are left null.
        GameState state = new GameState((Long) data.get("id"), (Long) data.get("tournamentId"),
                Game.GameStatus.valueOf((String) data.get("status")), (Long) data.get("gameAge"),
                (String) data.get("aborterUsername"), players, MessageListenerImpl.<Boolean>list(data.get("abortables")),
                MessageListenerImpl.<Long>list(data.get("clocks")), MessageListenerImpl.<Boolean>list(data.get("draws")),
                results, null, null, null, integer(data.get("moveCount")), (String) data.get("moves"));
        // The state goes through the user's game cache, so a known id updates its existing
        // GameImpl and a new id creates one with this type, time and rated flag.
        return user.updateGame(state, GameType.valueOf((String) data.get("gameType")), timeConfig(data), (Boolean) data.get("rated"));
    }
}
