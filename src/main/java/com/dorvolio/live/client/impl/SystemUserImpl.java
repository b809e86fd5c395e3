package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.DebugGameListener;
import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.client.LiveChessClientException;
import com.dorvolio.live.client.ServerStats;
import com.dorvolio.live.client.SubscriptionListener;
import com.dorvolio.live.client.UserSettings;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * The logged-in user of a client: its session, its subscriptions, its listeners and the tasks
 * that resend or resubscribe for it.
 */
public class SystemUserImpl extends UserImpl {
    public static final Logger LOG = Logger.getLogger(SystemUserImpl.class);
    /**
     * Delay before a failed list subscription is tried again, and between resends.
     */
    public static final long RETRY_DELAY = 1000L;

    private final String authKey;
    private final LiveChessClientImpl client;
    private volatile BayeuxClientImpl bayeuxClient;
    /**
     * The listener of each kind, as set by connect and the subscribeTo methods.
     */
    private final Map<Class<?>, Object> listeners = new ConcurrentHashMap<Class<?>, Object>();
    /**
     * Listeners given with a single request, by what they hear of ("game:12", "chat:G12", ...).
     */
    private final Map<String, Object> requestListeners = new ConcurrentHashMap<String, Object>();
    private final Map<String, SubscriptionIdImpl> subscriptionIds = new ConcurrentHashMap<String, SubscriptionIdImpl>();
    /**
     * The timeout pending and the resending tasks of each game, by kind and game id.
     */
    private final Map<String, TimerTask> tasks = new ConcurrentHashMap<String, TimerTask>();
    private final Map<Long, GameImpl> games = new ConcurrentHashMap<Long, GameImpl>();
    private final Timer timer = new Timer("SystemUserImpl timer", true);
    private volatile boolean reestablishing;
    private volatile boolean closed;

    public SystemUserImpl(String username, String authKey, LiveChessClientImpl client) {
        super(username);
        this.authKey = authKey;
        this.client = client;
    }

    public String getAuthKey() {
        return authKey;
    }

    public LiveChessClientImpl getClient() {
        return client;
    }

    public BayeuxClientImpl getBayeuxClient() {
        return bayeuxClient;
    }

    void setBayeuxClient(BayeuxClientImpl bayeuxClient) {
        this.bayeuxClient = bayeuxClient;
    }

    public boolean isConnected() {
        return client.getClientState() == ClientState.Connected;
    }

    // ---------------- Listeners ----------------

    public <T> void setListener(Class<T> kind, T listener) {
        if (listener != null) {
            listeners.put(kind, listener);
        } else {
            listeners.remove(kind);
        }
    }

    public <T> T getListener(Class<T> kind) {
        return kind.cast(listeners.get(kind));
    }

    public void setRequestListener(String key, Object listener) {
        if (listener != null) {
            requestListeners.put(key, listener);
        } else {
            requestListeners.remove(key);
        }
    }

    public Object getRequestListener(String key) {
        return requestListeners.get(key);
    }

    public void resetListeners() {
        listeners.clear();
        requestListeners.clear();
    }

    public SubscriptionListener getSubscriptionListener() {
        return getListener(SubscriptionListener.class);
    }

    public DebugGameListener getDebugGameListener() {
        return getListener(DebugGameListener.class);
    }

    /**
     * Calls the listener of that kind, if one is set, the way the client's ConcurrentTaskExecutor
     * runs tasks.
     */
    public <T> void notify(Class<T> kind, Consumer<T> call) {
        call(getListener(kind), call);
    }

    public <T> void call(final T listener, final Consumer<T> call) {
        if (listener != null) {
            client.getTaskExecutor().execute(new Runnable() {
                public void run() {
                    call.accept(listener);
                }
            });
        }
    }

    // ---------------- Session ----------------

    public void publishMessage(ChannelDefinition channel, Map<String, Object> data) {
        if (LOG.isDebugEnabled()) LOG.debug("publish: user=" + getUsername() + ", data=" + data);
        if (bayeuxClient.isNetworkDown()) {
            final Throwable cause = new LiveChessClientException("Network is down, cannot publish " + data.get("tid"), null);
            notify(ConnectionListener.class, l -> l.onPublishFailed(this, cause));
        }
        bayeuxClient.publish(channel.getChannel(), data);
    }

    /**
     * Asks the server for the list again and subscribes to its channel, in one batch so that the
     * server has issued the channel when the subscribe arrives. Only a channel left without a
     * subscriber is subscribed; releasing it drops the count that a failed subscribe leaves in
     * CometD, so that the subscribe goes out.
     */
    public void subscribe(final SubscriptionIdImpl subscriptionId) {
        if (bayeuxClient.getChannel(subscriptionId.getChannel()).release()) {
            bayeuxClient.batch(() -> {
                publishMessage(ChannelDefinition.UserServices, subscriptionId.getRequest());
                bayeuxClient.subscribe(subscriptionId.getChannel());
            });
        }
    }

    public void addSubscriptionId(SubscriptionIdImpl subscriptionId) {
        subscriptionIds.put(subscriptionId.getChannel(), subscriptionId);
    }

    public SubscriptionIdImpl removeSubscriptionId(String channel) {
        return subscriptionIds.remove(channel);
    }

    public SubscriptionIdImpl getSubscriptionIdFor(String channel) {
        return subscriptionIds.get(channel);
    }

    public void addChannelResubscriptionTask(ChannelResubscriptionTask task) {
        timer.schedule(task, RETRY_DELAY);
    }

    /**
     * After every handshake the user's channel and its lists are subscribed anew.
     */
    private void subscribeAll() {
        bayeuxClient.subscribe(ChannelDefinition.User.getChannel() + getUsername());
        for (SubscriptionIdImpl subscriptionId : subscriptionIds.values()) {
            subscribe(subscriptionId);
        }
    }

    public void notifyOnHandshake() {
        subscribeAll();
    }

    public void notifyOnRehandshake() {
        reestablishing = true;
        subscribeAll();
    }

    public void notifyOnHandshakeFailed(final FailureDetails details, final Throwable th) {
        if (client.getClientState() == ClientState.LoggingIn) {
            client.setClientState(ClientState.Invalid);
            notify(ConnectionListener.class, l -> l.onConnectionFailure(this, "Login refused: " + details, details, th));
        }
    }

    /**
     * The server's answer to a login: the user, its settings and the server stats.
     */
    void notifyOnLogin(final UserSettings settings, final ServerStats stats) {
        boolean reestablished = reestablishing;
        reestablishing = false;
        client.setClientState(ClientState.Connected);
        if (reestablished) {
            notify(ConnectionListener.class, l -> l.onConnectionReestablished(this, settings, stats));
        } else {
            notify(ConnectionListener.class, l -> l.onConnectionEstablished(this, settings, stats));
        }
    }

    /**
     * The connection is back: the user hears it once, unless a new handshake was needed, which
     * the server's answer to the login reports.
     */
    public synchronized void notifyOnConnect() {
        if (client.getClientState() == ClientState.Disconnected && !reestablishing && !closed) {
            client.setClientState(ClientState.Connected);
            notify(ConnectionListener.class, l -> l.onConnectionRestored(this));
        }
    }

    public synchronized void notifyOnConnectFailed(final Throwable th) {
        if (client.getClientState() == ClientState.Connected) {
            client.setClientState(ClientState.Disconnected);
            notify(ConnectionListener.class, l -> l.onConnectionLost(this, "Connection lost", th));
        }
    }

    /**
     * Ends the session and every task kept for it; waits up to the given time for the server's
     * answer, or not at all for zero.
     */
    void close(long wait) {
        closed = true;
        timer.cancel();
        if (wait > 0) {
            bayeuxClient.disconnect(wait);
        } else {
            bayeuxClient.disconnect();
        }
    }

    // ---------------- Games ----------------

    /**
     * One GameImpl per game, so that tasks holding it see each new state.
     */
    GameImpl updateGame(GameState state, GameType gameType, GameTimeConfig gameTimeConfig, Boolean rated) {
        GameImpl game = games.get(state.gameId);
        if (game == null) {
            games.put(state.gameId, game = new GameImpl(gameType, gameTimeConfig, rated, state));
        } else {
            game.setState(state);
        }
        return game;
    }

    public GameImpl getGame(Long gameId) {
        return games.get(gameId);
    }

    /**
     * With timeout detection on, a player whose game's side to move runs out of time tells the
     * server. Each new state of the game replaces the timeout pending for it.
     */
    void watchTimeout(final GameImpl game) {
        TimerTask pending = tasks.remove("Timeout" + game.getId());
        if (pending != null) {
            pending.cancel();
        }
        if (!client.isGameTimeoutDetectionEnabled() || game.isGameOver() || !game.getState().players.contains(this)) {
            return;
        }
        pending = new TimerTask() {
            public void run() {
                Map<String, Object> data = LiveChessClientImpl.request("Timeout", "gameId", game.getId());
                publishMessage(ChannelDefinition.UserServices, data);
                DebugGameListener debug = getDebugGameListener();
                if (debug != null) {
                    debug.onTimeoutPublished(game);
                }
                if (client.isCriticalActionsResendingEnabled()) {
                    addResendingTask(new TimeoutMessageResendingTask(SystemUserImpl.this, game, data));
                }
            }
        };
        tasks.put("Timeout" + game.getId(), pending);
        timer.schedule(pending, Math.max(0, game.getClocks().get(game.getMoveCount() % 2) * 100));
    }

    // ---------------- Resending ----------------

    /**
     * Runs the task on the timer, in place of the one of its kind kept for its game.
     */
    void addResendingTask(MessageResendingTask task) {
        cancelResendingTask(task.getClass(), task.getGame().getId());
        tasks.put(task.getClass().getSimpleName() + task.getGame().getId(), task);
        timer.schedule(task, RETRY_DELAY, RETRY_DELAY);
    }

    private void cancelResendingTask(Class<?> kind, long gameId) {
        MessageResendingTask task = (MessageResendingTask) tasks.remove(kind.getSimpleName() + gameId);
        DebugGameListener debug = getDebugGameListener();
        if (task != null) {
            task.cancel();
            if (debug != null) {
                task.notifyCancelled(debug);
            }
        }
    }

    public void cancelMoveMessageResendingTask(long gameId) {
        cancelResendingTask(MoveMessageResendingTask.class, gameId);
    }

    public void cancelQueryGameStateMessageResendingTask(long gameId) {
        cancelResendingTask(QueryGameStateMessageResendingTask.class, gameId);
    }

    public void cancelTimeoutMessageResendingTask(long gameId) {
        cancelResendingTask(TimeoutMessageResendingTask.class, gameId);
    }
}
