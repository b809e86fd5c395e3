package com.dorvolio.live.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.CometdServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.cometd.server.transport.JSONTransport;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.ajax.JSON;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * STAND-IN of the live chess server, not the server: a small CometD server on 127.0.0.1 that keeps
 * users and what they do in memory and answers the client's requests with the messages its
 * listeners expect. It applies no chess rules and checks no rights. It serves HTTP on its port
 * and TLS, with the self-signed key of stubs/standin.jks, on a free one.
 *
 * Start: StandInServer PORT [PROTOCOL_VERSION] USER:PASSWORD[:RATING]...
 */
public class StandInServer {

    /**
     * One kind of request, by its tid.
     */
    public interface Handler {
        void handle(String username, Map<String, Object> data);
    }

    private final int requestedPort;
    private final String protocolVersion;
    final Map<String, String> passwords = new LinkedHashMap<String, String>();
    final Map<String, Integer> ratings = new HashMap<String, Integer>();
    final Map<String, ServerSession> sessions = new ConcurrentHashMap<String, ServerSession>();
    final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<String, Map<String, Object>>();
    final Map<Long, Map<String, Object>> seeks = new ConcurrentHashMap<Long, Map<String, Object>>();
    final Map<Long, Map<String, Object>> games = new ConcurrentHashMap<Long, Map<String, Object>>();
    final Map<Long, Map<String, Object>> boards = new ConcurrentHashMap<Long, Map<String, Object>>();
    final Map<Long, Map<String, Object>> tournaments = new ConcurrentHashMap<Long, Map<String, Object>>();
    /**
     * The followers of each player.
     */
    final Map<String, Set<String>> followers = new ConcurrentHashMap<String, Set<String>>();
    /**
     * The list channels issued, each with the request that asked for it and its user.
     */
    final Map<String, Map<String, Object>> lists = new ConcurrentHashMap<String, Map<String, Object>>();
    final Map<String, Handler> handlers = new HashMap<String, Handler>();
    final AtomicLong ids = new AtomicLong();
    SocialHandlers social;
    private Server server;
    private BayeuxServer bayeux;
    private LocalSession sender;

    /**
     * @param users "name:password" or "name:password:rating" each
     */
    public StandInServer(int port, String protocolVersion, String... users) {
        this.requestedPort = port;
        this.protocolVersion = protocolVersion;
        addSessionHandlers();
        addListHandlers();
        new PlayHandlers(this);
        social = new SocialHandlers(this);
        new BoardHandlers(this);
        for (String user : users) {
            String[] parts = user.split(":");
            passwords.put(parts[0], parts[1]);
            ratings.put(parts[0], parts.length > 2 ? Integer.valueOf(parts[2]) : 1200);
        }
    }

    public static void main(String[] args) throws Exception {
        String[] users = new String[args.length - 2];
        System.arraycopy(args, 2, users, 0, users.length);
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1], users);
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/cometd and https://127.0.0.1:"
                + server.getSslPort() + "/cometd");
    }

    public void start() throws Exception {
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(requestedPort);
        server.addConnector(connector);
        SslSelectChannelConnector ssl = new SslSelectChannelConnector();
        ssl.getSslContextFactory().setKeyStorePath("stubs/standin.jks");
        ssl.getSslContextFactory().setKeyStorePassword("standin");
        ssl.setHost("127.0.0.1");
        server.addConnector(ssl);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        ServletHolder cometd = new ServletHolder(CometdServlet.class);
        cometd.setInitParameter("transports", "org.cometd.websocket.server.WebSocketTransport," + SslTransport.class.getName());
        cometd.setInitParameter("timeout", "2000");
        cometd.setInitParameter("maxInterval", "3000");
        cometd.setInitParameter("metaConnectDeliverOnly", "true");
        cometd.setInitOrder(1);
        context.addServlet(cometd, "/cometd/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print("pong " + request.getHeader("Host"));
            }
        }), "/ping");
        server.start();
        bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        bayeux.setSecurityPolicy(new LoginPolicy());
        bayeux.addListener(new BayeuxServer.SessionListener() {
            public void sessionAdded(ServerSession session) {
                login(session);
            }

            public void sessionRemoved(ServerSession session, boolean timedout) {
                String username = (String) session.getAttribute("username");
                if (username != null && sessions.remove(username, session)) {
                    social.friendStatus(username, "offline");
                    refreshLists("users");
                }
            }
        });
        bayeux.addListener(new BayeuxServer.SubscriptionListener() {
            public void subscribed(ServerSession session, ServerChannel channel) {
                pushList(channel.getId());
            }

            public void unsubscribed(ServerSession session, ServerChannel channel) {
            }
        });
        bayeux.addExtension(new LatencyExtension());
        sender = bayeux.newLocalSession("stand-in");
        sender.handshake();
        bayeux.createIfAbsent("/service/user");
        bayeux.getChannel("/service/user").addListener(new ServerChannel.MessageListener() {
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                Map<String, Object> data = message.getDataAsMap();
                Handler handler = handlers.get((String) data.get("tid"));
                if (handler != null) {
                    handler.handle((String) from.getAttribute("username"), data);
                }
                return true;
            }
        });
    }

    public int getPort() {
        return server.getConnectors()[0].getLocalPort();
    }

    public int getSslPort() {
        return server.getConnectors()[1].getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Long polling under the name of the client's transport for HTTPS.
     */
    public static class SslTransport extends JSONTransport {
        public SslTransport(BayeuxServerImpl bayeux) {
            super(bayeux);
        }

        @Override
        public String getName() {
            return "ssl-long-polling";
        }
    }

    /**
     * Checks the login data of a handshake: a refused one gets hfdetails in its reply's ext.
     */
    private class LoginPolicy extends DefaultSecurityPolicy {
        @Override
        public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
            if (session.isLocalSession()) {
                return true;
            }
            Map<String, Object> ext = message.getExt();
            String username = (String) ext.get("username");
            String password = (String) ext.get("password");
            if (username == null) {
                for (Map.Entry<String, String> entry : passwords.entrySet()) {
                    if (entry.getValue().equals(password)) {
                        username = entry.getKey();
                    }
                }
            }
            String failure = password == null || password.isEmpty() ? "empty-password" :
                    username == null || !password.equals(passwords.get(username)) ? "wrong-password" : null;
            if (failure != null) {
                message.getAssociated().getExt(true).put("hfdetails", failure);
                return false;
            }
            session.setAttribute("username", username);
            session.setAttribute("protocolVersion", ext.get("protocolVersion"));
            session.setAttribute("chatGroupId", ext.get("chatGroupId"));
            message.getAssociated().getExt(true).put("username", username);
            return true;
        }

        /**
         * A list channel only for the user it was issued to.
         */
        @Override
        public boolean canSubscribe(BayeuxServer server, ServerSession session, ServerChannel channel, ServerMessage message) {
            Map<String, Object> list = lists.get(channel.getId());
            return !channel.getId().startsWith("/list/") || list != null && list.get("username").equals(session.getAttribute("username"));
        }
    }

    private void login(ServerSession session) {
        String username = (String) session.getAttribute("username");
        if (username == null) {
            return;
        }
        social.idleSince.remove(username);
        ServerSession older = sessions.put(username, session);
        if (older != null) {
            deliver(older, username, event("OtherClientEntered"));
        }
        Object clientVersion = session.getAttribute("protocolVersion");
        if (!protocolVersion.equals(clientVersion)) {
            send(username, event("ObsoleteProtocolVersion", "clientVersion", clientVersion, "serverVersion", protocolVersion));
        }
        Map<String, Object> settingsOfUser = settings.get(username);
        send(username, event("Connected", "user", user(username), "settings", settingsOfUser, "stats", stats()));
        social.friendStatus(username, "online");
        refreshLists("users");
    }

    /**
     * Measures each session's latency as the time from a /meta/connect reply to the next connect.
     */
    private static class LatencyExtension extends BayeuxServer.Extension.Adapter {
        @Override
        public boolean sendMeta(ServerSession to, ServerMessage.Mutable message) {
            if (to != null && Channel.META_CONNECT.equals(message.getChannel())) {
                to.setAttribute("connectSent", System.currentTimeMillis());
            }
            return true;
        }

        @Override
        public boolean rcvMeta(ServerSession from, ServerMessage.Mutable message) {
            Object sent = from != null ? from.getAttribute("connectSent") : null;
            if (sent != null && Channel.META_CONNECT.equals(message.getChannel())) {
                from.setAttribute("latency", System.currentTimeMillis() - (Long) sent);
            }
            return true;
        }
    }

    private void addSessionHandlers() {
        handlers.put("Leave", (username, data) -> {
            if (sessions.remove(username) != null) {
                social.friendStatus(username, "offline");
                refreshLists("users");
            }
        });
        handlers.put("Ping", (username, data) -> send(username, event("Pong", "time", data.get("time"), "rid", data.get("rid"))));
        handlers.put("QueryLagInfo", (username, data) -> {
            ServerSession session = sessions.get((String) data.get("username"));
            send(username, event("LagInfo", "username", data.get("username"),
                    "latency", session != null ? session.getAttribute("latency") : null));
        });
    }

    private void addListHandlers() {
        handlers.put("SubscribeList", (username, data) -> {
            data.put("username", username);
            lists.put((String) data.get("channel"), data);
        });
        handlers.put("UnsubscribeList", (username, data) -> lists.remove(data.get("channel")));
        handlers.put("QueryPagination", (username, data) -> {
            for (Map<String, Object> list : lists.values()) {
                if (list.get("id").equals(data.get("id")) && username.equals(list.get("username"))) {
                    send(username, event("PaginationInfo", "channel", list.get("channel"), "total", items(list).size(),
                            "limit", list.get("limit")));
                }
            }
        });
    }

    /**
     * What a list holds, in the order it asked for.
     */
    private List<Map<String, Object>> items(Map<String, Object> list) {
        String kind = (String) list.get("kind");
        String orderBy = (String) list.get("orderBy");
        List<Map<String, Object>> rv = new ArrayList<Map<String, Object>>();
        if (kind.equals("users")) {
            for (String username : online()) rv.add(user(username));
        } else if (kind.equals("seeks")) {
            rv.addAll(seeks.values());
        } else if (kind.equals("games")) {
            for (Map<String, Object> game : games.values()) if (!"Finished".equals(game.get("status"))) rv.add(game);
        } else {
            if (kind.equals("events")) rv.addAll(tournaments.values());
            for (Map<String, Object> board : boards.values()) if (Boolean.TRUE.equals(board.get("presented"))) rv.add(board);
        }
        Comparator<Map<String, Object>> order = orderBy.equals("Username") ? Comparator.comparing(m -> (String) m.get("username"))
                : orderBy.endsWith("Rating") ? Comparator.comparing(m -> -rating(m))
                : orderBy.equals("Time") ? Comparator.comparing(m -> ((Number) m.get("baseTime")).intValue())
                : Comparator.comparing(m -> (Long) m.get("id"));
        rv.sort(order);
        return rv;
    }

    @SuppressWarnings("unchecked")
    private int rating(Map<String, Object> item) {
        return item.containsKey("rating") ? (Integer) item.get("rating") : (Integer) ((Map<String, Object>) item.get("from")).get("rating");
    }

    void pushList(String channel) {
        Map<String, Object> list = lists.get(channel);
        ServerChannel serverChannel = bayeux.getChannel(channel);
        if (list != null && serverChannel != null) {
            List<Map<String, Object>> items = items(list);
            int limit = ((Number) list.get("limit")).intValue();
            serverChannel.publish(sender, JSON.parse(JSON.toString(event("List", "kind", list.get("kind"),
                    "items", items.subList(0, Math.min(limit, items.size()))))), null);
        }
    }

    void refreshLists(String kind) {
        for (Map<String, Object> list : lists.values()) {
            if (list.get("kind").equals(kind) || kind.equals("boards") && list.get("kind").equals("events")) {
                pushList((String) list.get("channel"));
            }
        }
    }

    // ---------------- Helpers of the handlers ----------------

    /**
     * The set of usernames kept under the key, made empty the first time.
     */
    static <K> Set<String> names(Map<K, Set<String>> map, K key) {
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * A message: its tid, then field names and values in turn.
     */
    public static Map<String, Object> event(String tid, Object... fields) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("tid", tid);
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        return data;
    }

    public Map<String, Object> user(String username) {
        return event("User", "username", username, "rating", ratings.get(username));
    }

    public Map<String, Object> stats() {
        Runtime runtime = Runtime.getRuntime();
        return event("ServerStats", "usersCount", online().stream().filter(name -> !social.idleSince.containsKey(name)).count(), "gamesCount", games.size(), "seeksCount", seeks.size(),
                "tournamentsCount", tournaments.size(),
                "memoryUsed", runtime.totalMemory() - runtime.freeMemory(), "memoryMax", runtime.maxMemory());
    }

    /**
     * Drops the user's session without telling its client.
     */
    public void endSession(String username) {
        ((BayeuxServerImpl) bayeux).removeServerSession(sessions.get(username), true);
    }

    public boolean isOnline(String username) {
        return sessions.containsKey(username);
    }

    public List<String> online() {
        return new ArrayList<String>(sessions.keySet());
    }

    /**
     * Sends a message to the user on its own channel, if it is logged in.
     */
    public void send(String username, Map<String, Object> data) {
        ServerSession session = sessions.get(username);
        if (session != null) {
            deliver(session, username, data);
        }
    }

    private void deliver(ServerSession session, String username, Map<String, Object> data) {
        session.deliver(sender, "/user/" + username, JSON.parse(JSON.toString(data)), null);
    }
}
