/*
 * Tests admin commands end to end. Each test logs in several clients and triggers an admin action
 * from one of them. It then awaits, on a Recorder, the listener call the other side should get and
 * checks its arguments by position. The tests cover warnings and kicks, broadcast alerts, hot
 * config and announces, and settings that survive a new login.
 */
package com.dorvolio.live.client;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdminTest extends StandInTest {

    @Test
    public void adminWarnsAndKicks() throws Exception {
        Recorder admin = new Recorder();
        LiveChessClient adminClient = login("alice", "pa", admin);
        Recorder bob = new Recorder();
        login("bob", "pb", bob).subscribeToAdminEvents(bob.as(AdminEventListener.class));
        adminClient.sendAdminMessage(LiveChessClient.AdminMessageType.Warn, "bob", "language", null);
        // In the awaited array, index 0 is the sender, 2 the message type and 4 the reason,
        // matching what sendAdminMessage was given.
        Object[] warning = bob.await("onAdminMessageReceived");
        assertEquals("alice", ((User) warning[0]).getUsername());
        assertEquals(LiveChessClient.AdminMessageType.Warn, warning[2]);
        assertEquals("language", warning[4]);
        Recorder carol = new Recorder();
        LiveChessClient carolClient = login("carol", "pc", carol);
        adminClient.sendAdminMessage(LiveChessClient.AdminMessageType.Kick, "carol", "spam", 60000L);
        // Index 3 carries the kick duration exactly as passed (60000). After the kick, carol's
        // client reports Disconnected.
        assertEquals(60000L, carol.await("onKicked")[3]);
        assertEquals(ClientState.Disconnected, carolClient.getClientState());
    }

    @Test
    public void alertsAndAnnouncesReachEveryone() throws Exception {
        Recorder admin = new Recorder();
        LiveChessClient adminClient = login("alice", "pa", admin);
        adminClient.subscribeToAdminEvents(admin.as(AdminEventListener.class));
        Recorder dave = new Recorder();
        LiveChessClient daveClient = login("dave", "pd", dave);
        daveClient.subscribeToAdminEvents(dave.as(AdminEventListener.class));
        daveClient.subscribeToAnnounces(dave.as(AnnounceListener.class));
        adminClient.sendServerShutdownAlert(5);
        // The alert text reflects the arguments: 5 minutes for the shutdown alert, and "disabled"
        // after enableMaintenance(false).
        assertTrue(((String) dave.await("onServerShutdownAlertReceived")[1]).contains("5 minutes"));
        adminClient.enableMaintenance(false);
        assertTrue(((String) dave.await("onServerMaintenanceAlertReceived")[1]).contains("disabled"));
        adminClient.setHotConfigProperty("seeks.max", "10");
        // The hot config acknowledgement reaches the admin's own listener, with the new value at
        // index 2.
        assertEquals("10", admin.await("onHotConfigPropertySet")[2]);
        adminClient.sendAnnounceMessage("welcome");
        assertEquals("welcome", dave.await("onAnnounceReceived")[1]);
    }

    @Test
    public void savedSettingsComeBackAtLoginAndDisconnectReportEndsTheSession() throws Exception {
        Recorder recorder = new Recorder();
        // This client is built directly rather than through login, so the ConnectionListener is
        // passed to connect. Index 1 of onConnectionEstablished is the user's saved settings.
        LiveChessClient client = LiveChessClientFacade.createClient(null, url());
        client.connect("bob", "pb", recorder.as(ConnectionListener.class), null);
        UserSettings settings = (UserSettings) recorder.await("onConnectionEstablished")[1];
        settings.setProperty("theme", "dark");
        client.saveSettings(settings);
        assertEquals("dark", ((UserSettings) recorder.await("onSettingsChanged")[1]).getProperty("theme"));
        client.disconnect(false);
        // A fresh client that still reads "dark" shows the theme came back from the server, not
        // from the old client object.
        client = LiveChessClientFacade.createClient(null, url());
        client.connect("bob", "pb", recorder.as(ConnectionListener.class), null);
        assertEquals("dark", ((UserSettings) recorder.await("onConnectionEstablished")[1]).getProperty("theme"));
        // A Disconnect error report is expected to end the session, which shows up as
        // onConnectionLost.
        client.sendErrorMessage(LiveChessClient.ErrorType.Disconnect, "bye");
        recorder.await("onConnectionLost");
    }
}
