/*
 * Implements the live chess client. It holds the connection settings read at connect and builds
 * one CometD transport per connection configuration for a BayeuxClientImpl. Each request is sent
 * as a map with a tid, published on the UserServices channel through the current SystemUserImpl.
 * Listeners go to that user either per kind through setListener, or under a request key so answers
 * can be routed back. Such keys are fixed ones like challenge:id, game:id or chat:id, or generated
 * ones like request:n. connect must run before nearly every request method, since they dereference
 * user, which stays null until then.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.*;
import com.dorvolio.live.client.impl.util.ConcurrentTaskExecutor;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.LogInfo;
import com.dorvolio.live.util.Notation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.cometd.bayeux.Channel;
import org.cometd.client.transport.LongPollingTransport;
import org.cometd.websocket.client.WebSocketTransport;
import org.eclipse.jetty.client.Address;
import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * The client: keeps the connection settings, logs its user in through the transports of its
 * configurations, the first one primary, and turns each request into a message on the service channel.
 */
public class LiveChessClientImpl implements LiveChessClient, Constants {
    /**
     * Shared by all instances so each client gets a distinct id, starting at 1.
     */
    private static final AtomicLong ID_SEQUENCE = new AtomicLong();
    /**
     * Created and started lazily, once, by the synchronized getWebSocketClientFactory. It is then
     * shared by every WebSocket transport of every client.
     */
    private static WebSocketClientFactory webSocketClientFactory;

    /**
     * Taken from ID_SEQUENCE at construction; used to label log lines and returned by getId.
     */
    private final Long id = ID_SEQUENCE.incrementAndGet();
    /**
     * Per-client counter shared by requestKey and subscribeToList, so generated keys and list ids
     * never repeat within one client. For example, a first requestKey gives request:1, then
     * subscribeToUserList gives users2.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor();
    /**
     * getSupportedClientFeatures returns this live set, so callers see later changes made through
     * setSupportedClientFeature.
     */
    private final Set<ClientFeature> supportedClientFeatures = EnumSet.noneOf(ClientFeature.class);
    private volatile String authUrl;
    /**
     * Read at connect. The first entry gives the primary transport and the URL, and the remaining
     * entries give the further transports. At least one entry is needed, or indexing transports[0]
     * throws.
     */
    private volatile List<? extends ConnectionConfiguration> connectionConfigurations;
    /**
     * Stored here and read by others through isGameTimeoutDetectionEnabled.
     */
    private volatile boolean gameTimeoutDetectionEnabled;
    /**
     * Read on each makeMove and queryGameState call, so a change applies from the next request on.
     */
    private volatile boolean criticalActionsResendingEnabled;
    private volatile List<String> clientInfo;
    private volatile Long chatGroupId;
    /**
     * Both backoff values are passed as plain longs to BayeuxClientImpl at connect. Changing them
     * afterwards does not reach a session already built.
     */
    private volatile long maxBackoffInterval;
    private volatile long backoffIncrement;
    /**
     * Starts as PROTOCOL_VERSION; this class has no setter for it.
     */
    private volatile String protocolVersion = PROTOCOL_VERSION;
    /**
     * Goes from Created to LoggingIn at connect, and to Disconnected on disconnect or leave. Other
     * moves go through the package-private setClientState.
     */
    private volatile ClientState clientState = ClientState.Created;
    /**
     * Replaced by each connect. Before the first connect it is null, so most request methods throw
     * NullPointerException.
     */
    private volatile SystemUserImpl user;

    public LiveChessClientImpl(String authUrl, List<? extends ConnectionConfiguration> connectionConfigurations) {
        this.authUrl = authUrl;
        this.connectionConfigurations = connectionConfigurations;
    }

    // ---------------- Session ----------------

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    @Override
    public void setConnectionConfigurations(List<? extends ConnectionConfiguration> configurations) {
        this.connectionConfigurations = configurations;
    }

    public List<? extends ConnectionConfiguration> getConnectionConfigurations() {
        return connectionConfigurations;
    }

    @Override
    public void setExecuteMethod(ConcurrentTaskExecutor.ExecuteMethod executeMethod) {
        // The choice is stored on the executor, not in this class.
        taskExecutor.setExecuteMethod(executeMethod);
    }

    public ConcurrentTaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    @Override
    public void setGameTimeoutDetectionEnabled(boolean enabled) {
        gameTimeoutDetectionEnabled = enabled;
    }

    public boolean isGameTimeoutDetectionEnabled() {
        return gameTimeoutDetectionEnabled;
    }

    @Override
    public void setCriticalActionsResendingEnabled(boolean enabled) {
        criticalActionsResendingEnabled = enabled;
    }

    public boolean isCriticalActionsResendingEnabled() {
        return criticalActionsResendingEnabled;
    }

    @Override
    public void setClientInfo(String userAgent, String version, String handle) {
        // Always a three-entry list in the order user agent, version, handle. A new list replaces
        // the old one whole, so readers of the volatile field never see a half-filled list.
        List<String> info = new ArrayList<String>();
        info.add(userAgent);
        info.add(version);
        info.add(handle);
        clientInfo = info;
    }

    public List<String> getClientInfo() {
        return clientInfo;
    }

    @Override
    public Set<ClientFeature> getSupportedClientFeatures() {
        return supportedClientFeatures;
    }

    @Override
    public void setSupportedClientFeature(ClientFeature clientFeature, boolean supported) {
        // Adding a feature already present, or removing one that is absent, leaves the set
        // unchanged.
        if (supported) {
            supportedClientFeatures.add(clientFeature);
        } else {
            supportedClientFeatures.remove(clientFeature);
        }
    }

    @Override
    public void setChatGroupId(Long groupId) {
        chatGroupId = groupId;
    }

    public Long getChatGroupId() {
        return chatGroupId;
    }

    @Override
    public void setMaxBackoffInterval(long maxBackoffInterval) {
        this.maxBackoffInterval = maxBackoffInterval;
    }

    @Override
    public void setBackoffIncrement(long backoffIncrement) {
        this.backoffIncrement = backoffIncrement;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public ClientState getClientState() {
        return clientState;
    }

    void setClientState(ClientState clientState) {
        // Logs before assigning, so the line can show both the old and the new state.
        LogInfo.info("Client state: id=" + id + ", " + this.clientState + " -> " + clientState);
        this.clientState = clientState;
    }

    @Override
    public boolean isConnected() {
        return clientState == ClientState.Connected;
    }

    @Override
    public boolean isInvalid() {
        return clientState == ClientState.Invalid;
    }

    public SystemUserImpl getUser() {
        return user;
    }

    @Override
    public void connect(String userToken, String password, ConnectionListener connectionListener, SubscriptionListener listener) {
        // Listeners belong to this new user, so per-kind and request listeners set on an earlier
        // user are not carried over to the new session.
        SystemUserImpl user = new SystemUserImpl(userToken, password, this);
        user.setListener(ConnectionListener.class, connectionListener);
        user.setListener(SubscriptionListener.class, listener);
        // Assigned before the handshake starts, so request methods called while logging in reach
        // this user.
        this.user = user;
        setClientState(ClientState.LoggingIn);
        // One transport per configuration, in list order. For example, three configurations give
        // transports[0] as the primary and the other two as the array passed below.
        org.cometd.client.transport.ClientTransport[] transports = new org.cometd.client.transport.ClientTransport[connectionConfigurations.size()];
        for (int i = 0; i < transports.length; i++) {
            transports[i] = createTransport(connectionConfigurations.get(i));
        }
        // copyOfRange(transports, 1, length) is empty when there is a single configuration. The
        // URL always comes from the first configuration.
        BayeuxClientImpl bayeuxClient = new BayeuxClientImpl(transports[0], Arrays.copyOfRange(transports, 1, transports.length),
                connectionConfigurations.get(0).getURL(), user, maxBackoffInterval, backoffIncrement);
        // The user must know its Bayeux client before anything is sent; unsubscribeFromList later
        // reaches the client through the user.
        user.setBayeuxClient(bayeuxClient);
        MetaChannelListenerImpl metaChannelListener = new MetaChannelListenerImpl(user);
        // One listener object hears both handshake and connect replies, so it sees the login
        // answer and each later connect reply.
        bayeuxClient.getChannel(Channel.META_HANDSHAKE).addListener(metaChannelListener);
        bayeuxClient.getChannel(Channel.META_CONNECT).addListener(metaChannelListener);
        // Added before handshake, so the extension also applies to the handshake message.
        bayeuxClient.addExtension(new ConnectExtension(user));
        // Returns without waiting for the login to finish. Example, for instance, polls until its
        // ConnectionListener hears onConnectionEstablished before making requests.
        bayeuxClient.handshake();
    }

    @Override
    public void connect(String password, ConnectionListener connectionListener, SubscriptionListener listener) {
        connect(null, password, connectionListener, listener);
    }

    /**
     * Long polling over the configuration's HttpClient for HTTP, its SSL variant for HTTPS, and
     * WebSocket with the configuration's settings for WS and WSS.
     */
    public static org.cometd.client.transport.ClientTransport createTransport(ConnectionConfiguration configuration) {
        // Only the WebSocket branch fills the options map; HTTP and HTTPS get it empty.
        Map<String, Object> options = new HashMap<String, Object>();
        switch (configuration.getClientTransport()) {
            // HTTP and HTTPS configurations must be HttpConnectionConfiguration instances, or the
            // cast throws ClassCastException.
            case HTTP:
                return new LongPollingTransport(options, ((HttpConnectionConfiguration) configuration).getHttpClient());
            case HTTPS:
                return new SslLongPollingTransport(options, ((HttpConnectionConfiguration) configuration).getHttpClient());
            // Every transport other than HTTP and HTTPS is taken as WebSocket. Its configuration
            // must then be a WebSocketConnectionConfiguration.
            default:
                WebSocketConnectionConfiguration ws = (WebSocketConnectionConfiguration) configuration;
                options.put(WebSocketTransport.CONNECT_TIMEOUT_OPTION, ws.getConnectTimeout());
                options.put(WebSocketTransport.MAX_MESSAGE_SIZE_OPTION, ws.getMaxMessageSize());
                options.put(WebSocketTransport.STICKY_RECONNECT_OPTION, ws.getStickyReconnect());
                // All WebSocket transports share one factory, started on first use.
                return WebSocketTransport.create(options, getWebSocketClientFactory());
        }
    }

    /**
     * synchronized so concurrent first calls start only one factory. The static field is set only
     * after start succeeds, so a failed start is tried again on the next call.
     */
    private static synchronized WebSocketClientFactory getWebSocketClientFactory() {
        if (webSocketClientFactory == null) {
            try {
                WebSocketClientFactory factory = new WebSocketClientFactory();
                factory.start();
                webSocketClientFactory = factory;
            } catch (Exception x) {
                // Wraps the checked exception, so createTransport and connect declare no checked
                // exceptions.
                throw new LiveChessClientException("Unable to start WebSocketClientFactory", x);
            }
        }
        return webSocketClientFactory;
    }

    /**
     * Ends the session. isSigningIn tells a disconnect before a new login from a final one.
     */
    @Override
    public void disconnect(boolean isSigningIn) {
        // isSigningIn only appears in this log line; the steps that follow are the same either
        // way.
        LogInfo.info("Disconnect: id=" + id + ", isSigningIn=" + isSigningIn);
        // The state changes before the user is closed. Before any connect, the state alone becomes
        // Disconnected.
        setClientState(ClientState.Disconnected);
        if (user != null) {
            // Closes with a wait of 0, the value leave uses when async.
            user.close(0);
        }
    }

    /**
     * Tells the server the user leaves, then ends the session, waiting for the server's answer
     * unless async.
     */
    @Override
    public void leave(boolean async) {
        // Leave is published before the state change and the close, while the session is still
        // open. Unlike disconnect, this needs a non-null user.
        publish("Leave");
        setClientState(ClientState.Disconnected);
        // async passes 0 and otherwise 5000 as the wait given to close.
        user.close(async ? 0 : 5000);
    }

    @Override
    public void resetListeners() {
        if (user != null) {
            user.resetListeners();
        }
    }

    // ---------------- Requests ----------------

    /**
     * Builds a request: its tid, then field names and values in turn.
     */
    static Map<String, Object> request(String tid, Object... fields) {
        // A new HashMap on each call, with tid naming the request kind. Fields come in name, value
        // pairs: request("Ping", "time", 5, "rid", "request:3") gives {tid=Ping, time=5,
        // rid=request:3}. Names must be Strings, and a repeated name keeps its last value. A field
        // named tid replaces the tid. Null values stay as entries. An odd field count throws
        // ArrayIndexOutOfBoundsException when reading the last value.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("tid", tid);
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        return data;
    }

    private void publish(String tid, Object... fields) {
        // Every request sent this way goes to the UserServices channel through the current user.
        user.publishMessage(ChannelDefinition.UserServices, request(tid, fields));
    }

    /**
     * Keeps the listener of a request whose object has no id yet; the server's answer names the
     * key, and the listener is kept from then on under the id it gave.
     */
    private String requestKey(Object listener) {
        // Keys come from the per-client sequence, so each call yields a new one, such as
        // request:4. Callers send it as rid or boardRid.
        String key = "request:" + sequence.incrementAndGet();
        user.setRequestListener(key, listener);
        return key;
    }

    private void friend(String action, User friend, FriendStatusListener listener) {
        // The listener is registered under friend:username before the request is published, so it
        // is in place when the answer arrives.
        user.setRequestListener("friend:" + friend.getUsername(), listener);
        publish("Friend", "action", action, "username", friend.getUsername());
    }

    private void bughousePair(String action, String partner, BughouseListener listener) {
        // As for friends, the listener is registered under partner:name before the request goes
        // out.
        user.setRequestListener("partner:" + partner, listener);
        publish("BughousePair", "action", action, "partner", partner);
    }

    /**
     * A request about the board: its action, the member it concerns, and the fields it sets.
     */
    private void board(String action, ExamineBoard board, String username, Object... setup) {
        // Setup fields are wrapped in their own map with tid Setup. An action without setup fields
        // still sends a Setup map holding only its tid. username is null for actions on the board
        // as a whole.
        publish("Board", "action", action, "id", board.getId(), "username", username, "setup", request("Setup", setup));
    }

    /**
     * Game type, color and time config must be non-null, since their names or times are read. The
     * other fields may be null and are sent as null. Enum values go by name, so PieceColor.WHITE
     * is sent as WHITE.
     */
    static Map<String, Object> challengeData(Challenge challenge) {
        GameTimeConfig timeConfig = challenge.getGameTimeConfig();
        return request("Challenge", "id", challenge.getId(), "to", challenge.getTo(), "gameType", challenge.getGameType().name(),
                "color", challenge.getColor().name(), "rated", challenge.isRated(),
                "baseTime", timeConfig.getBaseTime(), "timeIncrement", timeConfig.getTimeIncrement(),
                "minMembershipLevel", challenge.getMinMembershipLevel(), "minRating", challenge.getMinRating(),
                "maxRating", challenge.getMaxRating(), "rematchGameId", challenge.getRematchGameId());
    }

    /**
     * Keeps the list's request with its protected channel, and subscribes.
     */
    private SubscriptionId subscribeToList(String kind, Enum<?> orderBy, int limit, Object listener) {
        // The id joins the kind and the next sequence value, for example games5. The channel is
        // then /list/, the username, a slash and that id, so each subscription has its own
        // channel.
        String id = kind + sequence.incrementAndGet();
        String channel = "/list/" + user.getUsername() + "/" + id;
        // The SubscribeList request is built here and stored in the SubscriptionIdImpl handed to
        // subscribe. orderBy must not be null, since its name is read.
        SubscriptionIdImpl subscriptionId = new SubscriptionIdImpl(channel, id, request("SubscribeList", "kind", kind,
                "channel", channel, "id", id, "orderBy", orderBy.name(), "limit", limit));
        // The listener is registered and the id stored before subscribing, so both are in place
        // when list data first arrives on the channel.
        user.setRequestListener(channel, listener);
        user.addSubscriptionId(subscriptionId);
        user.subscribe(subscriptionId);
        return subscriptionId;
    }

    private void unsubscribeFromList(SubscriptionId subscriptionId) {
        // Undoes subscribeToList in reverse order. The stored id and listener go first, then the
        // Bayeux unsubscribe, then the UnsubscribeList request naming the channel.
        user.removeSubscriptionId(subscriptionId.getChannel());
        user.setRequestListener(subscriptionId.getChannel(), null);
        user.getBayeuxClient().unsubscribe(subscriptionId.getChannel());
        publish("UnsubscribeList", "channel", subscriptionId.getChannel());
    }

    @Override
    public SubscriptionId subscribeToUserList(UserListOrderBy orderBy, int limit, UserListListener listener) {
        return subscribeToList("users", orderBy, limit, listener);
    }

    @Override
    public void unsubscribeFromUserList(SubscriptionId userListSubscriptionId) {
        unsubscribeFromList(userListSubscriptionId);
    }

    @Override
    public void requestPaginationInfo(String id) {
        publish("QueryPagination", "id", id);
    }

    @Override
    public SubscriptionId subscribeToSeekList(SeekListOrderBy orderBy, int limit, SeekListListener listener) {
        return subscribeToList("seeks", orderBy, limit, listener);
    }

    @Override
    public void unsubscribeFromSeekList(SubscriptionId inviteSubscriptionId) {
        unsubscribeFromList(inviteSubscriptionId);
    }

    @Override
    public SubscriptionId subscribeToGameList(GameListOrderBy orderBy, int limit, GameListListener gameListListener) {
        return subscribeToList("games", orderBy, limit, gameListListener);
    }

    @Override
    public void unsubscribeFromGameList(SubscriptionId gameListSubscriptionId) {
        unsubscribeFromList(gameListSubscriptionId);
    }

    @Override
    public void subscribeToChallengeEvents(ChallengeListener challengeListener) {
        // Per-kind listeners live on the current user. Calling before connect throws, and a later
        // connect starts without them.
        user.setListener(ChallengeListener.class, challengeListener);
    }

    @Override
    public void unsubscribeFromChallengeEvents() {
        user.setListener(ChallengeListener.class, null);
    }

    @Override
    public void sendChallenge(Challenge challenge, ChallengeListener challengeListener) {
        // The challenge has no server id yet, so its listener goes under a fresh request key, sent
        // as rid next to the challenge data.
        publish("SendChallenge", "challenge", challengeData(challenge), "rid", requestKey(challengeListener));
    }

    @Override
    public void cancelChallenge(Challenge challenge) {
        publish("CancelChallenge", "id", challenge.getId());
    }

    @Override
    public void acceptChallenge(Challenge challenge, ChallengeListener challengeListener) {
        // Accept and reject key the listener as challenge:id, since a received challenge already
        // carries the server's id.
        user.setRequestListener("challenge:" + challenge.getId(), challengeListener);
        publish("AcceptChallenge", "id", challenge.getId());
    }

    @Override
    public void rejectChallenge(Challenge challenge, ChallengeListener challengeListener) {
        user.setRequestListener("challenge:" + challenge.getId(), challengeListener);
        publish("RejectChallenge", "id", challenge.getId());
    }

    @Override
    public void subscribeToGameEvents(GameListener gameListener) {
        user.setListener(GameListener.class, gameListener);
        // The listener is set before QueryCurrentGames is sent, so it is in place for the reply.
        // Example waits for onGameReset after a challenge is accepted.
        publish("QueryCurrentGames");
    }

    @Override
    public void unsubscribeFromGameEvents() {
        user.setListener(GameListener.class, null);
    }

    @Override
    public void subscribeToDebugGameEvents(DebugGameListener listener) {
        user.setListener(DebugGameListener.class, listener);
    }

    @Override
    public void unsubscribeFromDebugGameEvents() {
        user.setListener(DebugGameListener.class, null);
    }

    @Override
    public void makeMove(Game game, String move) throws RuntimeException {
        // moveCount is the game's count before this move; for white's first move e2e4 in Example
        // it is 0. The same map object is kept for resending.
        Map<String, Object> data = request("MakeMove", "gameId", game.getId(), "move", move, "moveCount", game.getMoveCount());
        user.publishMessage(ChannelDefinition.UserServices, data);
        // The debug listener is told only after publishing, with the move converted by
        // Notation.live2coord.
        DebugGameListener debug = user.getDebugGameListener();
        if (debug != null) {
            debug.onMovePublished(game, game.getMoveCount(), Notation.live2coord(move));
        }
        if (criticalActionsResendingEnabled) {
            // With resending on, the game is cast to GameImpl, so only GameImpl games can be
            // passed then. The task keeps the move, the move count from before and the original
            // message.
            user.addResendingTask(new MoveMessageResendingTask(user, (GameImpl) game, move, game.getMoveCount(), data));
        }
    }

    @Override
    public void makeDraw(Game game, String reason) {
        publish("MakeDraw", "gameId", game.getId(), "reason", reason);
    }

    @Override
    public void rejectDraw(Game game, String reason) {
        publish("RejectDraw", "gameId", game.getId(), "reason", reason);
    }

    @Override
    public void makeResign(Game game, String reason) {
        publish("Resign", "gameId", game.getId(), "reason", reason);
    }

    @Override
    public void abortGame(Game game, String reason) {
        publish("Abort", "gameId", game.getId(), "reason", reason);
    }

    @Override
    public void queryGameState(Long gameId, Boolean sync, Boolean waitForMe) {
        // The query is published even for a game the user does not hold. The debug and resend
        // steps run only when user.getGame finds the game.
        Map<String, Object> data = request("QueryGameState", "gameId", gameId, "sync", sync, "waitForMe", waitForMe);
        user.publishMessage(ChannelDefinition.UserServices, data);
        GameImpl game = user.getGame(gameId);
        if (game != null) {
            DebugGameListener debug = user.getDebugGameListener();
            if (debug != null) {
                debug.onQueryGameStatePublished(game);
            }
            if (criticalActionsResendingEnabled) {
                user.addResendingTask(new QueryGameStateMessageResendingTask(user, game, data));
            }
        }
    }

    @Override
    public void queryGameState(Game game, Boolean sync, Boolean waitForMe) {
        queryGameState(game.getId(), sync, waitForMe);
    }

    @Override
    public void queryGameArchive(String username) {
        publish("QueryGameArchive", "username", username);
    }

    @Override
    public void adjustClocks(Long gameId, String username, Integer whiteAdjust, Integer blackAdjust) {
        publish("AdjustClocks", "gameId", gameId, "username", username, "whiteAdjust", whiteAdjust, "blackAdjust", blackAdjust);
    }

    @Override
    public void observeGame(Long gameId, GameListener listener) {
        // game:id keys the listener for this game. unobserveGame clears the same key with null,
        // and exitGame goes through unobserveGame.
        user.setRequestListener("game:" + gameId, listener);
        publish("ObserveGame", "gameId", gameId);
    }

    @Override
    public void unobserveGame(Long gameId) {
        user.setRequestListener("game:" + gameId, null);
        publish("UnobserveGame", "gameId", gameId);
    }

    @Override
    public void exitGame(Game game) {
        unobserveGame(game.getId());
    }

    @Override
    public void observe(String player, GameListener gameListener, ExamineBoardListener examineBoardListener) {
        // Two keys are drawn, one per listener. rid is evaluated first, so its number is one below
        // boardRid's, as with request:7 and request:8.
        publish("Observe", "player", player, "rid", requestKey(gameListener), "boardRid", requestKey(examineBoardListener));
    }

    @Override
    public void follow(String player, FollowListener followListener, GameListener gameListener, ExamineBoardListener examineBoardListener) {
        // Besides the two fresh keys sent with the request, the three listeners are kept under
        // follow:, followGames: and followBoards:, each followed by the player's name.
        user.setRequestListener("follow:" + player, followListener);
        user.setRequestListener("followGames:" + player, gameListener);
        user.setRequestListener("followBoards:" + player, examineBoardListener);
        publish("Follow", "player", player, "rid", requestKey(gameListener), "boardRid", requestKey(examineBoardListener));
    }

    @Override
    public void unfollow(String player, FollowListener followListener) {
        // Registers the listener under the same follow: key that follow uses, before sending
        // Unfollow.
        user.setRequestListener("follow:" + player, followListener);
        publish("Unfollow", "player", player);
    }

    @Override
    public void subscribeToFollowEvents(FollowListener followListener) {
        user.setListener(FollowListener.class, followListener);
    }

    @Override
    public void unsubscribeFromFollowEvents() {
        user.setListener(FollowListener.class, null);
    }

    @Override
    public void observeTopGame(GameListener gameListener) {
        observeTopGame(null, gameListener);
    }

    @Override
    public void observeTopGame(GameRatingClass gameRatingClass, GameListener gameListener) {
        // A null rating class is sent as null, which is how the one-argument observeTopGame calls
        // this.
        publish("ObserveTopGame", "ratingClass", gameRatingClass != null ? gameRatingClass.name() : null, "rid", requestKey(gameListener));
    }

    @Override
    public void subscribeToBughouseEvents(BughouseListener bughouseListener) {
        user.setListener(BughouseListener.class, bughouseListener);
    }

    @Override
    public void unsubscribeFromBughouseEvents() {
        user.setListener(BughouseListener.class, null);
    }

    @Override
    public void requestBughousePair(String partner, BughouseListener bughouseListener) {
        bughousePair("Request", partner, bughouseListener);
    }

    @Override
    public void cancelBughousePairRequest(String partner, BughouseListener bughouseListener) {
        bughousePair("Cancel", partner, bughouseListener);
    }

    @Override
    public void acceptBughousePairRequest(String partner, BughouseListener bughouseListener) {
        bughousePair("Accept", partner, bughouseListener);
    }

    @Override
    public void declineBughousePairRequest(String partner, BughouseListener bughouseListener) {
        bughousePair("Decline", partner, bughouseListener);
    }

    @Override
    public void requestGameComputerAnalysis(Long gameId) {
        publish("RequestAnalysis", "gameId", gameId);
    }

    @Override
    public void subscribeToChatEvents(ChatListener chatListener) {
        user.setListener(ChatListener.class, chatListener);
    }

    @Override
    public void unsubscribeFromChatEvents() {
        user.setListener(ChatListener.class, null);
    }

    @Override
    public Chat enterChat(Game game, UserRoleEnum role, ChatListener chatListener) {
        // A game chat's id is G, the game id, a dash and the role name; game 42 as Player gives
        // G42-Player. The member count is unknown here, so it is null.
        Chat chat = new ChatImpl("G" + game.getId() + "-" + role, null);
        enterChat(chat, chatListener);
        return chat;
    }

    @Override
    public void enterChat(Chat chat, ChatListener chatListener) {
        // The listener is keyed chat:id and exitChat clears it with null. disableChat sends the
        // same ExitChat but leaves the listener registered.
        user.setRequestListener("chat:" + chat.getId(), chatListener);
        publish("EnterChat", "chatId", chat.getId());
    }

    @Override
    public void exitChat(Chat chat) {
        user.setRequestListener("chat:" + chat.getId(), null);
        publish("ExitChat", "chatId", chat.getId());
    }

    @Override
    public void disableChat(Chat chat) {
        publish("ExitChat", "chatId", chat.getId());
    }

    @Override
    public void sendChatMessage(Chat chat, String message) {
        publish("SendChatMessage", "chatId", chat.getId(), "message", message);
    }

    @Override
    public void removeChatMessage(Chat chat, Long messageId) {
        // The three removal methods share the tid RemoveChatMessages. They differ only in which of
        // chatId, messageId and username they send.
        publish("RemoveChatMessages", "chatId", chat.getId(), "messageId", messageId);
    }

    @Override
    public void removeUserChatMessages(User user) {
        publish("RemoveChatMessages", "username", user.getUsername());
    }

    @Override
    public void removeUserChatMessages(Chat chat, User user) {
        publish("RemoveChatMessages", "chatId", chat.getId(), "username", user.getUsername());
    }

    @Override
    public void inviteToPrivateChat(Chat chat, String guest) {
        // The five private chat actions share the tid PrivateChat. username is the guest for
        // Invite, Cancel and Remove, and the host for Accept and Reject.
        publish("PrivateChat", "action", "Invite", "chatId", chat.getId(), "username", guest);
    }

    @Override
    public void cancelPrivateChatInvitation(Chat chat, String guest) {
        publish("PrivateChat", "action", "Cancel", "chatId", chat.getId(), "username", guest);
    }

    @Override
    public void acceptPrivateChatInvitation(Chat chat, String host) {
        publish("PrivateChat", "action", "Accept", "chatId", chat.getId(), "username", host);
    }

    @Override
    public void rejectPrivateChatInvitation(Chat chat, String host) {
        publish("PrivateChat", "action", "Reject", "chatId", chat.getId(), "username", host);
    }

    @Override
    public void removeFromPrivateChat(Chat chat, String guest) {
        publish("PrivateChat", "action", "Remove", "chatId", chat.getId(), "username", guest);
    }

    @Override
    public void requestVoiceKey(Chat chat, VoiceRole role) {
        publish("RequestVoiceKey", "chatId", chat.getId(), "role", role.name());
    }

    @Override
    public void requestPublicChatInfo() {
        publish("QueryPublicChats");
    }

    @Override
    public void subscribeToAdminEvents(AdminEventListener adminEventListener) {
        user.setListener(AdminEventListener.class, adminEventListener);
    }

    @Override
    public void unsubscribeFromAdminEvents() {
        user.setListener(AdminEventListener.class, null);
    }

    @Override
    public void sendAdminMessage(AdminMessageType adminMessageType, String forUsername, String details, Long timeout) {
        // adminMessageType must not be null, as its name is sent; the other fields may be null.
        publish("AdminMessage", "type", adminMessageType.name(), "username", forUsername, "details", details, "timeout", timeout);
    }

    @Override
    public void subscribeToAnnounces(AnnounceListener announceListener) {
        user.setListener(AnnounceListener.class, announceListener);
    }

    @Override
    public void unsubscribeFromAnnounces() {
        user.setListener(AnnounceListener.class, null);
    }

    @Override
    public void sendAnnounceMessage(String message) {
        publish("Announce", "message", message);
    }

    @Override
    public void sendServerShutdownAlert(int minutesForShutdown) {
        publish("ShutdownAlert", "minutes", minutesForShutdown);
    }

    @Override
    public void enableMaintenance(boolean enabled) {
        publish("Maintenance", "enabled", enabled);
    }

    @Override
    public void setHotConfigProperty(String name, String value) {
        publish("HotConfig", "name", name, "value", value);
    }

    @Override
    public void sendErrorMessage(String message) {
        sendErrorMessage(ErrorType.Error, message);
    }

    @Override
    public void sendErrorMessage(ErrorType type, String message) {
        publish("ErrorReport", "type", type.name(), "message", message);
    }

    @Override
    public void notifyOnIdle(long timeInMiliseconds) {
        publish("Idle", "time", timeInMiliseconds);
    }

    @Override
    public void queryLagInfo(String username) {
        publish("QueryLagInfo", "username", username);
    }

    @Override
    public void saveSettings(UserSettings userSettings) {
        // Only a UserSettingsImpl can be saved, since it is cast to reach toMap.
        publish("SaveSettings", "settings", ((UserSettingsImpl) userSettings).toMap());
    }

    @Override
    public void subscribeToFriendStatusEvents(FriendStatusListener friendStatusListener) {
        user.setListener(FriendStatusListener.class, friendStatusListener);
    }

    @Override
    public void unsubscribeFromFriendStatusEvents() {
        user.setListener(FriendStatusListener.class, null);
    }

    @Override
    public void requestFriend(User friend, FriendStatusListener friendStatusListener) {
        friend("Request", friend, friendStatusListener);
    }

    @Override
    public void deleteFriend(User friend, FriendStatusListener friendStatusListener) {
        friend("Delete", friend, friendStatusListener);
    }

    @Override
    public void acceptFriendRequest(User friend, FriendStatusListener friendStatusListener) {
        friend("Accept", friend, friendStatusListener);
    }

    @Override
    public void declineFriendRequest(User friend, FriendStatusListener friendStatusListener) {
        friend("Decline", friend, friendStatusListener);
    }

    @Override
    public void blockUser(User user) {
        // Block and unblock send the same tid and differ only in the blocked flag.
        publish("Block", "username", user.getUsername(), "blocked", true);
    }

    @Override
    public void unblockUser(User user) {
        publish("Block", "username", user.getUsername(), "blocked", false);
    }

    @Override
    public void startExamineBoard(String title, Boolean isPrivate, Boolean presented, Integer requiredMembershipLevel, ExamineBoardListener examineBoardListener) {
        // Builds a board from the arguments with a null id and the current user as owner, then
        // starts it like any new board.
        startExamineBoard(new ExamineBoardImpl(null, title, user, isPrivate, presented, requiredMembershipLevel), examineBoardListener);
    }

    @Override
    public void startExamineBoard(ExamineBoard examineBoard, ExamineBoardListener examineBoardListener) {
        // A new board has no id, so its listener goes under a fresh request key. The board must be
        // an ExamineBoardImpl, whose map is sent whole.
        publish("Board", "action", "Start", "board", ((ExamineBoardImpl) examineBoard).toMap(), "rid", requestKey(examineBoardListener));
    }

    @Override
    public void startExamineBoard(Long examineBoardId, boolean wait, ExamineBoardListener examineBoardListener) {
        // Starting an existing board by id keys the listener as board:id, the same key observe and
        // exit use.
        user.setRequestListener("board:" + examineBoardId, examineBoardListener);
        publish("Board", "action", "Start", "id", examineBoardId, "wait", wait);
    }

    @Override
    public void observeExamineBoard(Long examineBoardId, ExamineBoardListener examineBoardListener) {
        user.setRequestListener("board:" + examineBoardId, examineBoardListener);
        publish("Board", "action", "Observe", "id", examineBoardId);
    }

    @Override
    public void exitExamineBoard(Long examineBoardId) {
        user.setRequestListener("board:" + examineBoardId, null);
        publish("Board", "action", "Exit", "id", examineBoardId);
    }

    @Override
    public void setupExamineBoard(ExamineBoard examineBoard, String title, Boolean isPrivate, Integer requiredMembershipLevel, Boolean presented, Boolean rated, Boolean flipped, String fen, String pgn, List<String> clocks) {
        // Every setup variant sends action Setup with only its own fields. Fields a variant does
        // not pass are absent from the Setup map, not null.
        board("Setup", examineBoard, null, "title", title, "isPrivate", isPrivate, "requiredMembershipLevel", requiredMembershipLevel,
                "presented", presented, "rated", rated, "flipped", flipped, "fen", fen, "pgn", pgn, "clocks", clocks);
    }

    @Override
    public void makeMovesOnExamineBoard(ExamineBoard examineBoard, String variation, Integer variationNumber) {
        board("Setup", examineBoard, null, "variation", variation, "variationNumber", variationNumber);
    }

    @Override
    public void setupExamineBoardSquares(ExamineBoard examineBoard, String squareHighlightSetup, String squareColor) {
        board("Setup", examineBoard, null, "squares", squareHighlightSetup, "squareColor", squareColor);
    }

    @Override
    public void setupExamineBoardArrows(ExamineBoard examineBoard, String arrowHighlightSetup, String arrowColor) {
        board("Setup", examineBoard, null, "arrows", arrowHighlightSetup, "arrowColor", arrowColor);
    }

    @Override
    public void grantExamineBoardRole(ExamineBoard examineBoard, String whom, ExamineRole role) {
        board("Grant", examineBoard, whom, "role", role.name());
    }

    @Override
    public void kickExamineBoardMember(ExamineBoard examineBoard, String whom) {
        board("Kick", examineBoard, whom);
    }

    @Override
    public void muteExamineBoardMember(ExamineBoard examineBoard, String whom) {
        board("Mute", examineBoard, whom);
    }

    @Override
    public void unmuteExamineBoardMember(ExamineBoard examineBoard, String whom) {
        board("Unmute", examineBoard, whom);
    }

    @Override
    public void muteExamineBoardMembers(ExamineBoard examineBoard, Boolean guests, Boolean members, Boolean observers) {
        board("Setup", examineBoard, null, "mutedGuests", guests, "mutedMembers", members, "mutedObservers", observers);
    }

    @Override
    public void unmuteExamineBoardMembers(ExamineBoard examineBoard, Boolean guests, Boolean members, Boolean observers) {
        // Only a true argument becomes false in the request; false and null both become null. For
        // example, (true, null, false) sends mutedGuests=false and null for the other two.
        board("Setup", examineBoard, null, "mutedGuests", Boolean.TRUE.equals(guests) ? false : null,
                "mutedMembers", Boolean.TRUE.equals(members) ? false : null, "mutedObservers", Boolean.TRUE.equals(observers) ? false : null);
    }

    @Override
    public void inviteUserToExamineBoard(ExamineBoard examineBoard, String who) {
        board("Invite", examineBoard, who);
    }

    @Override
    public void cancelUserInvitationToExamineBoard(ExamineBoard examineBoard, String who) {
        board("CancelInvite", examineBoard, who);
    }

    @Override
    public void acceptInvitationToExamineBoard(ExamineBoard examineBoard) {
        board("Accept", examineBoard, null);
    }

    @Override
    public void rejectInvitationToExamineBoard(ExamineBoard examineBoard) {
        board("Reject", examineBoard, null);
    }

    @Override
    public void queryExamineBoardState(Long examineBoardId, Boolean requestMoves, Boolean requestStatus) {
        publish("Board", "action", "Query", "id", examineBoardId, "requestMoves", requestMoves, "requestStatus", requestStatus);
    }

    @Override
    public void queryExamineBoardState(ExamineBoard examineBoard, Boolean requestMoves, Boolean requestStatus) {
        queryExamineBoardState(examineBoard.getId(), requestMoves, requestStatus);
    }

    @Override
    public void subscribeToExamineBoardEvents(ExamineBoardListener examineBoardListener) {
        user.setListener(ExamineBoardListener.class, examineBoardListener);
    }

    @Override
    public SubscriptionId subscribeToExamineBoardList(ExamineBoardListOrderBy orderBy, int limit, ExamineBoardListListener examineBoardListListener) {
        return subscribeToList("boards", orderBy, limit, examineBoardListListener);
    }

    @Override
    public void unsubscribeFromExamineBoardList(SubscriptionId subscriptionId) {
        unsubscribeFromList(subscriptionId);
    }

    @Override
    public void scheduleTournament(String name, Date startTime, GameTimeConfig timeConfig, Boolean rated, Integer minRating, Integer maxRating, Integer maxPlayers, Integer minMembershipLevel, Integer rounds, TournamentListener tournamentListener) {
        // The fields are nested in a map with tid Tournament. startTime goes as epoch milliseconds
        // from getTime. Both startTime and timeConfig must be non-null.
        publish("ScheduleTournament", "tournament", request("Tournament", "name", name, "startTime", startTime.getTime(),
                "baseTime", timeConfig.getBaseTime(), "timeIncrement", timeConfig.getTimeIncrement(), "rated", rated,
                "minRating", minRating, "maxRating", maxRating, "maxPlayers", maxPlayers,
                "minMembershipLevel", minMembershipLevel, "rounds", rounds), "rid", requestKey(tournamentListener));
    }

    @Override
    public void scheduleTournament(Tournament tournament, TournamentListener tournamentListener) {
        // Copies the settings into the long form, so the tournament's id, players and status are
        // not sent.
        scheduleTournament(tournament.getName(), tournament.getStartTime(), tournament.getTimeConfig(), tournament.isRated(),
                tournament.getMinRating(), tournament.getMaxRating(), tournament.getMaxPlayers(),
                tournament.getMinMembershipLevel(), tournament.getRounds(), tournamentListener);
    }

    @Override
    public void cancelTournament(Long tournamentId) {
        publish("Tournament", "action", "Cancel", "id", tournamentId);
    }

    @Override
    public void joinTournament(Long tournamentId) {
        publish("Tournament", "action", "Join", "id", tournamentId);
    }

    @Override
    public void withdrawFromTournament(Long tournamentId) {
        publish("Tournament", "action", "Withdraw", "id", tournamentId);
    }

    @Override
    public void enterTournament(Long tournamentId, TournamentListener tournamentListener) {
        // Entering and exiting are aliases of observing and unobserving, both keyed tournament:id.
        observeTournament(tournamentId, tournamentListener);
    }

    @Override
    public void exitTournament(Long tournamentId) {
        unobserveTournament(tournamentId);
    }

    @Override
    public void queryTournamentState(Long tournamentId) {
        publish("Tournament", "action", "Query", "id", tournamentId);
    }

    @Override
    public void subscribeToTournamentEvents(TournamentListener tournamentListener) {
        user.setListener(TournamentListener.class, tournamentListener);
    }

    @Override
    public void observeTournament(Long tournamentId, TournamentListener tournamentListener) {
        user.setRequestListener("tournament:" + tournamentId, tournamentListener);
        publish("Tournament", "action", "Observe", "id", tournamentId);
    }

    @Override
    public void unobserveTournament(Long tournamentId) {
        user.setRequestListener("tournament:" + tournamentId, null);
        publish("Tournament", "action", "Unobserve", "id", tournamentId);
    }

    @Override
    public SubscriptionId subscribeToPublicEventList(PublicEventListOrderBy orderBy, int limit, PublicEventListListener listener) {
        return subscribeToList("events", orderBy, limit, listener);
    }

    @Override
    public void unsubscribeFromPublicEventList(SubscriptionId publicEventListSubscription) {
        unsubscribeFromList(publicEventListSubscription);
    }

    @Override
    public void pingHttp(String host, int port, String hostHeader, String path, final PingListener listener) {
        // Timing starts before the exchange is built. The reported round trip is the wall-clock
        // milliseconds until the response completes.
        final long start = System.currentTimeMillis();
        ContentExchange exchange = new ContentExchange() {
            @Override
            protected void onResponseComplete() {
                // Jetty calls these callbacks on its own threads, so the listener runs there and
                // not on the caller's thread.
                listener.onPingReceived(System.currentTimeMillis() - start, getResponseStatus());
            }

            @Override
            protected void onConnectionFailed(Throwable x) {
                listener.onPingFailed(x);
            }

            @Override
            protected void onException(Throwable x) {
                listener.onPingFailed(x);
            }
        };
        exchange.setAddress(new Address(host, port));
        // The Host header is set apart from the address, so a server reached at host:port can be
        // asked for another virtual host.
        exchange.setRequestHeader("Host", hostHeader);
        exchange.setRequestURI(path);
        try {
            // Uses the HttpClientProvider client, not the connection configurations. An
            // IOException from send is also reported through onPingFailed.
            HttpClientProvider.getHttpClient().send(exchange);
        } catch (IOException x) {
            listener.onPingFailed(x);
        }
    }

    @Override
    public void pingCometd(PingListener listener) {
        // The send time and a fresh request key for the listener go with the Ping request.
        publish("Ping", "time", System.currentTimeMillis(), "rid", requestKey(listener));
    }
}
