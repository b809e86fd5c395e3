package com.dorvolio.live.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dorvolio.live.stub.StandInServer.event;

/**
 * STAND-IN of the live chess server's chats, admin messages, announces and friends: it passes
 * each on to the users concerned and keeps what it must in memory.
 */
class SocialHandlers {
    private final StandInServer server;
    private final Map<String, Set<String>> members = new ConcurrentHashMap<String, Set<String>>();
    private final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    private final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
    /**
     * The users each user blocked.
     */
    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<String, Set<String>>();
    /**
     * When each user that said so became idle; the server stats count such users as gone.
     */
    final Map<String, Long> idleSince = new ConcurrentHashMap<String, Long>();

    SocialHandlers(StandInServer server) {
        this.server = server;
        addAdminHandlers();
        addFriendHandlers();
        server.handlers.put("EnterChat", (username, data) -> members((String) data.get("chatId")).add(username));
        server.handlers.put("ExitChat", (username, data) -> members((String) data.get("chatId")).remove(username));
        server.handlers.put("SendChatMessage", (username, data) -> {
            String chatId = (String) data.get("chatId");
            Map<String, Object> message = event("ChatMessage", "chatId", chatId, "id", server.ids.incrementAndGet(),
                    "time", System.currentTimeMillis(), "username", username, "message", data.get("message"));
            messages.computeIfAbsent(chatId, id -> new CopyOnWriteArrayList<Map<String, Object>>()).add(message);
            toMembers(chatId, message);
        });
        server.handlers.put("RemoveChatMessages", (username, data) -> {
            for (String chatId : data.get("chatId") != null ? Arrays.asList((String) data.get("chatId")) : messages.keySet()) {
                List<Object> ids = new ArrayList<Object>();
                for (Map<String, Object> message : messages.getOrDefault(chatId, new ArrayList<Map<String, Object>>())) {
                    if (message.get("id").equals(data.get("messageId")) || message.get("username").equals(data.get("username"))) {
                        ids.add(message.get("id"));
                        messages.get(chatId).remove(message);
                    }
                }
                if (!ids.isEmpty()) {
                    toMembers(chatId, event("ChatMessagesRemoved", "chatId", chatId, "ids", ids));
                }
            }
        });
        server.handlers.put("PrivateChat", (username, data) -> {
            String chatId = (String) data.get("chatId");
            if ("Accept".equals(data.get("action"))) {
                members(chatId).add(username);
            }
            if ("Remove".equals(data.get("action"))) {
                members(chatId).remove(data.get("username"));
            }
            server.send((String) data.get("username"), event((String) data.get("action"), "chatId", chatId, "username", username));
        });
        server.handlers.put("RequestVoiceKey", (username, data) -> server.send(username, event("VoiceKey", "chatId", data.get("chatId"),
                "role", data.get("role"), "key", data.get("chatId") + "/" + data.get("role") + "/" + username + "/" + server.ids.incrementAndGet())));
        server.handlers.put("QueryPublicChats", (username, data) -> {
            List<Object> chats = new ArrayList<Object>();
            for (String name : Arrays.asList("Main", "Help")) {
                String chatId = "R" + server.sessions.get(username).getAttribute("chatGroupId") + "-" + name;
                chats.add(event("Chat", "id", chatId, "membersCount", members(chatId).size()));
            }
            server.send(username, event("PublicChats", "chats", chats));
        });
    }

    @SuppressWarnings("unchecked")
    private void addAdminHandlers() {
        server.handlers.put("AdminMessage", (username, data) -> {
            String to = (String) data.get("username");
            String type = (String) data.get("type");
            server.send(to, event("AdminMessage", "from", username, "username", to, "type", type, "message", type + " from " + username,
                    "details", data.get("details"), "timeout", data.get("timeout")));
            if (type.equals("Kick") || type.equals("Ban")) {
                server.send(to, event("Kicked", "from", username, "details", data.get("details"), "timeout", data.get("timeout")));
            }
        });
        server.handlers.put("ShutdownAlert", (username, data) -> toAll(event("ShutdownAlert", "from", username,
                "message", "The server shuts down in " + data.get("minutes") + " minutes")));
        server.handlers.put("Maintenance", (username, data) -> toAll(event("Maintenance", "from", username,
                "message", "Maintenance " + (Boolean.TRUE.equals(data.get("enabled")) ? "enabled" : "disabled"))));
        server.handlers.put("HotConfig", (username, data) -> server.send(username, event("HotConfig", "from", username,
                "name", data.get("name"), "value", data.get("value"))));
        server.handlers.put("Announce", (username, data) -> toAll(event("Announce", "from", username, "message", data.get("message"))));
        server.handlers.put("ErrorReport", (username, data) -> {
            if ("Disconnect".equals(data.get("type"))) {
                server.endSession(username);
            }
        });
        server.handlers.put("Idle", (username, data) -> idleSince.put(username, System.currentTimeMillis() - ((Number) data.get("time")).longValue()));
        server.handlers.put("SaveSettings", (username, data) -> {
            server.settings.put(username, (Map<String, Object>) data.get("settings"));
            server.send(username, event("SettingsChanged", "settings", data.get("settings")));
        });
    }

    private void addFriendHandlers() {
        server.handlers.put("Friend", (username, data) -> {
            String other = (String) data.get("username");
            Object action = data.get("action");
            if ("Accept".equals(action)) {
                friends(username).add(other);
                friends(other).add(username);
            }
            if ("Delete".equals(action)) {
                friends(username).remove(other);
                friends(other).remove(username);
            }
            server.send(other, event("Friend", "action", action, "username", username));
            if ("Accept".equals(action) || "Delete".equals(action)) {
                server.send(username, event("Friend", "action", action, "username", other));
            }
        });
        server.handlers.put("Block", (username, data) -> {
            Set<String> blockedByUser = StandInServer.names(blocked, username);
            if (Boolean.TRUE.equals(data.get("blocked"))) {
                blockedByUser.add((String) data.get("username"));
            } else {
                blockedByUser.remove(data.get("username"));
            }
        });
    }

    private Set<String> friends(String username) {
        return StandInServer.names(friends, username);
    }

    /**
     * Tells the user's friends its new status: online, offline or playing.
     */
    void friendStatus(String username, String status) {
        for (String friend : friends(username)) {
            server.send(friend, event("Friend", "action", "Status", "username", username, "status", status));
        }
    }

    boolean isBlocked(String blocker, String username) {
        return StandInServer.names(blocked, blocker).contains(username);
    }

    private void toAll(Map<String, Object> data) {
        for (String username : server.online()) {
            server.send(username, data);
        }
    }

    private Set<String> members(String chatId) {
        return StandInServer.names(members, chatId);
    }

    private void toMembers(String chatId, Map<String, Object> data) {
        for (String member : members(chatId)) {
            server.send(member, data);
        }
    }
}
