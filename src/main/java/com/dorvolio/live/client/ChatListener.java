/*
 * Callbacks for chat traffic. They cover arriving and removed messages, private chat invitations
 * and their answers, voice keys, and the list of public chats.
 */
package com.dorvolio.live.client;

import java.util.List;

/**
 * Hears the chats the user entered, and its chat events.
 *
 * @see LiveChessClient#subscribeToChatEvents(ChatListener)
 */
public interface ChatListener {

    void onMessageReceived(Chat chat, ChatMessage message);

    /**
     * messageIds are the ids of the messages taken out of that chat.
     */
    void onMessagesRemoved(Chat chat, List<Long> messageIds);

    void onPrivateChatInvitation(Chat chat, String host);

    void onPrivateChatInvitationAccepted(Chat chat, String guest);

    void onPrivateChatInvitationRejected(Chat chat, String guest);

    void onPrivateChatInvitationCancelled(Chat chat, String host);

    void onRemovedFromPrivateChat(Chat chat, String host);

    void onVoiceKeyReceived(Chat chat, VoiceRole role, String key);

    void onPublicChatsReceived(List<Chat> chats);
}
