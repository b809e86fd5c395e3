package com.dorvolio.live.example;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.ChallengeListener;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.LiveChessClientFacade;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.SubscriptionListener;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two users log in to the server at the given URL; the first challenges the second, who accepts,
 * and the first plays a move. Prints what their listeners receive.
 *
 * Arguments: URL USER1 PASSWORD1 USER2 PASSWORD2
 */
public class Example {
    /**
     * The first argument of the last call of each listener method, by user and method.
     */
    static final Map<String, Object> LAST = new ConcurrentHashMap<String, Object>();

    /**
     * A listener of the given kind that prints each call with the user it was made for.
     */
    static <T> T printing(final String who, Class<T> kind) {
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, (proxy, method, args) -> {
            System.out.println(who + ": " + kind.getSimpleName() + "." + method.getName() + " " + (args != null ? Arrays.asList(args) : "[]"));
            if (args != null && args[0] != null) {
                LAST.put(who + "." + method.getName(), args[0]);
            }
            return null;
        }));
    }

    static Object await(String key) throws InterruptedException {
        for (int i = 0; i < 100 && !LAST.containsKey(key); i++) {
            Thread.sleep(100);
        }
        return LAST.get(key);
    }

    public static void main(String[] args) throws Exception {
        String first = args[1];
        String second = args[3];
        LiveChessClient firstClient = LiveChessClientFacade.createClient(null, args[0]);
        LiveChessClient secondClient = LiveChessClientFacade.createClient(null, args[0]);
        firstClient.connect(first, args[2], printing(first, ConnectionListener.class), printing(first, SubscriptionListener.class));
        secondClient.connect(second, args[4], printing(second, ConnectionListener.class), printing(second, SubscriptionListener.class));
        await(first + ".onConnectionEstablished");
        await(second + ".onConnectionEstablished");
        firstClient.subscribeToGameEvents(printing(first, GameListener.class));
        secondClient.subscribeToGameEvents(printing(second, GameListener.class));
        secondClient.subscribeToChallengeEvents(printing(second, ChallengeListener.class));

        firstClient.sendChallenge(LiveChessClientFacade.createCustomSeekOrChallenge(LiveChessClientFacade.createUser(first), second,
                GameType.Chess, PieceColor.WHITE, true, new GameTimeConfig(50, 0), null, null, null), printing(first, ChallengeListener.class));
        secondClient.acceptChallenge((Challenge) await(second + ".onChallengeReceived"), printing(second, ChallengeListener.class));
        firstClient.makeMove((Game) await(first + ".onGameReset"), "e2e4");
        await(second + ".onGameUpdated");

        firstClient.disconnect(false);
        secondClient.disconnect(false);
        System.out.println(first + ": " + firstClient.getClientState() + ", " + second + ": " + secondClient.getClientState());
    }
}
