/*
 * Schedules tournaments through scheduleTournament, both from separate fields and from a
 * Tournament object. It follows them through joining, withdrawing, state queries and cancellation,
 * and through refusal when a tournament is full. Updates are read from TournamentListener calls on
 * the owner's and the observers' Recorders.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TournamentTest extends StandInTest {

    @Test
    public void tournamentIsScheduledJoinedObservedAndCancelled() throws Exception {
        Recorder owner = new Recorder();
        LiveChessClient ownerClient = login("alice", "pa", owner);
        // The last number, 5, comes back as the tournament's rounds. The listener given here
        // receives the created tournament in onTournamentUpdated.
        ownerClient.scheduleTournament("Friday Blitz", new Date(), new GameTimeConfig(30, 2), true, null, null, 2, null, 5,
                owner.as(TournamentListener.class));
        Tournament tournament = (Tournament) owner.await("onTournamentUpdated")[0];
        assertEquals("Friday Blitz", tournament.getName());
        assertEquals(new GameTimeConfig(30, 2), tournament.getTimeConfig());
        assertEquals(Integer.valueOf(5), tournament.getRounds());
        Recorder observer = new Recorder();
        LiveChessClient observerClient = login("bob", "pb", observer);
        // Observing sends bob the current state first, which is consumed here, so the next await
        // sees the change made by alice joining.
        observerClient.observeTournament(tournament.getId(), observer.as(TournamentListener.class));
        observer.await("onTournamentUpdated");
        ownerClient.joinTournament(tournament.getId());
        assertEquals(Arrays.asList("alice"), ((Tournament) observer.await("onTournamentUpdated")[0]).getPlayers());
        ownerClient.withdrawFromTournament(tournament.getId());
        assertEquals(Arrays.asList(), ((Tournament) observer.await("onTournamentUpdated")[0]).getPlayers());
        // A state query gives the observer one more onTournamentUpdated.
        observerClient.queryTournamentState(tournament.getId());
        observer.await("onTournamentUpdated");
        ownerClient.cancelTournament(tournament.getId());
        // The cancellation reaches the observer with status Cancelled and also reaches the owner's
        // own listener.
        assertEquals("Cancelled", ((Tournament) observer.await("onTournamentCancelled")[0]).getStatus());
        owner.await("onTournamentCancelled");
        Recorder copy = new Recorder();
        // A proxy that forwards each call to the received tournament is scheduled as a new
        // tournament, and its listener receives one with the same name.
        ownerClient.scheduleTournament((Tournament) Proxy.newProxyInstance(Tournament.class.getClassLoader(),
                new Class<?>[]{Tournament.class}, (proxy, method, args) -> method.invoke(tournament, args)), copy.as(TournamentListener.class));
        assertEquals("Friday Blitz", ((Tournament) copy.await("onTournamentUpdated")[0]).getName());
    }

    @Test
    public void fullTournamentIsRefused() throws Exception {
        Recorder recorder = new Recorder();
        LiveChessClient client = login("carol", "pc", recorder);
        client.subscribeToTournamentEvents(recorder.as(TournamentListener.class));
        // No listener is passed here, so the update arrives through the subscription on carol's
        // Recorder. After carol joins, the tournament is full for dave.
        client.scheduleTournament("Duel", new Date(), new GameTimeConfig(30, 2), true, null, null, 1, null, 1, null);
        Long id = ((Tournament) recorder.await("onTournamentUpdated")[0]).getId();
        client.joinTournament(id);
        recorder.await("onTournamentUpdated");
        // dave records into the same Recorder as carol, so the refusal is read there, with the
        // tournament id and the reason text as its two arguments.
        LiveChessClient dave = login("dave", "pd", recorder);
        dave.subscribeToTournamentEvents(recorder.as(TournamentListener.class));
        dave.joinTournament(id);
        assertEquals(Arrays.asList(id, "The tournament is full"), Arrays.asList(recorder.await("onTournamentRequestRefused")));
    }
}
