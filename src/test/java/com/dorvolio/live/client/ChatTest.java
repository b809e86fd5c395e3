/*
 * Drives game chat, private chat invitations and the public chat list through LiveChessClient
 * against the server that StandInTest starts, with every listener recording into a Recorder. Each
 * step acts with one client and then awaits the named listener call on another client's Recorder.
 * Because await removes the first matching call, awaiting the same name again reads the next event
 * of that kind. The 300 ms sleeps let a join or exit take effect before a message that depends on
 * it is sent.
 */
package com.dorvolio.live.client;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatTest extends StandInTest {

    @Test
    public void playersExchangeAndRemoveMessagesInTheGameChat() throws Exception {
        Recorder white = new Recorder();
        LiveChessClient whiteClient = login("alice", "pa", white);
        Recorder black = new Recorder();
        LiveChessClient blackClient = login("bob", "pb", black);
        Game game = startGame(whiteClient, white, blackClient, black);
        // Both players enter the game's chat as Player, and the Chat returned to white is the
        // handle that both clients use below to send, remove and exit.
        Chat chat = whiteClient.enterChat(game, UserRoleEnum.Player, white.as(ChatListener.class));
        blackClient.enterChat(game, UserRoleEnum.Player, black.as(ChatListener.class));
        Thread.sleep(300);
        whiteClient.sendChatMessage(chat, "hello");
        // Argument 1 of onMessageReceived is the message. The author receives the same message
        // too, which is checked below by equals against black's copy.
        ChatMessage message = (ChatMessage) black.await("onMessageReceived")[1];
        assertEquals("alice", message.getAuthor().getUsername());
        assertEquals("hello", message.getMessage());
        assertEquals(message, white.await("onMessageReceived")[1]);
        // Black removes the message although alice wrote it, and white's onMessagesRemoved is
        // expected to carry, as argument 1, a list holding just that id.
        blackClient.removeChatMessage(chat, message.getId());
        assertEquals(Arrays.asList(message.getId()), white.await("onMessagesRemoved")[1]);
        blackClient.exitChat(chat);
        // After black exits, only white should get the next message. black's earlier
        // onMessageReceived was already consumed, so any such name still listed by names (which
        // waits 300 ms first) would be the new message.
        Thread.sleep(300);
        whiteClient.sendChatMessage(chat, "alone");
        white.await("onMessageReceived");
        assertFalse(black.names().contains("onMessageReceived"));
    }

    @Test
    public void hostInvitesGuestsToItsChat() throws Exception {
        Recorder host = new Recorder();
        LiveChessClient hostClient = login("carol", "pc", host);
        Recorder guest = new Recorder();
        LiveChessClient guestClient = login("dave", "pd", guest);
        // Invitations and public chat lists arrive on the ChatListener given here, so both users
        // subscribe before anything is sent.
        guestClient.subscribeToChatEvents(guest.as(ChatListener.class));
        hostClient.subscribeToChatEvents(host.as(ChatListener.class));
        hostClient.requestPublicChatInfo();
        // The chat at index 1 of the public list is used, so the test needs the server to list at
        // least two public chats.
        Chat chat = ((List<Chat>) host.await("onPublicChatsReceived")[0]).get(1);
        hostClient.enterChat(chat, host.as(ChatListener.class));
        hostClient.inviteToPrivateChat(chat, "dave");
        // The invitation carries the chat as argument 0 and the inviter's name as argument 1. The
        // second invitation below is rejected using its argument 0.
        assertEquals("carol", guest.await("onPrivateChatInvitation")[1]);
        guestClient.acceptPrivateChatInvitation(chat, "carol");
        assertEquals("dave", host.await("onPrivateChatInvitationAccepted")[1]);
        guestClient.sendChatMessage(chat, "hi");
        assertEquals("hi", ((ChatMessage) host.await("onMessageReceived")[1]).getMessage());
        // After dave is removed, the same chat gets a fresh invitation, which dave rejects this
        // time.
        hostClient.removeFromPrivateChat(chat, "dave");
        guest.await("onRemovedFromPrivateChat");
        hostClient.inviteToPrivateChat(chat, "dave");
        guestClient.rejectPrivateChatInvitation((Chat) guest.await("onPrivateChatInvitation")[0], "carol");
        host.await("onPrivateChatInvitationRejected");
    }

    @Test
    public void publicChatsAreCountedAndGiveVoiceKeys() throws Exception {
        Recorder recorder = new Recorder();
        // This client is built without login, so that setChatGroupId runs before connect. Group id
        // 7 then appears in the id of the first public chat, R7-Main.
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        client.setChatGroupId(7L);
        client.connect("bob", "pb", recorder.as(ConnectionListener.class), null);
        recorder.await("onConnectionEstablished");
        client.subscribeToChatEvents(recorder.as(ChatListener.class));
        client.requestPublicChatInfo();
        Chat chat = ((List<Chat>) recorder.await("onPublicChatsReceived")[0]).get(0);
        assertEquals("R7-Main", chat.getId());
        client.enterChat(chat, recorder.as(ChatListener.class));
        // The member count is read from a second list request made after entering. With bob alone
        // in the chat, the first chat reports 1.
        Thread.sleep(300);
        client.requestPublicChatInfo();
        assertEquals(Integer.valueOf(1), ((List<Chat>) recorder.await("onPublicChatsReceived")[0]).get(0).getMembersCount());
        // A Speaker key is expected to come back with the role as argument 1 and a key string
        // containing the username as argument 2.
        client.requestVoiceKey(chat, VoiceRole.Speaker);
        Object[] key = recorder.await("onVoiceKeyReceived");
        assertEquals(VoiceRole.Speaker, key[1]);
        assertTrue(((String) key[2]).contains("bob"));
    }
}
