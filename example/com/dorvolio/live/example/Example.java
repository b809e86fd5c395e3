package com.dorvolio.live.example;

import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.LiveChessClientFacade;
import com.dorvolio.live.client.SubscriptionListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Two users log in to the server at the given URL and print what their listeners receive.
 *
 * Arguments: URL USER1 PASSWORD1 USER2 PASSWORD2
 */
public class Example {

    /**
     * A listener of the given kind that prints each call with the user it was made for.
     */
    static <T> T printing(final String who, Class<T> kind) {
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, (proxy, method, args) -> {
            System.out.println(who + ": " + kind.getSimpleName() + "." + method.getName() + " " + (args != null ? Arrays.asList(args) : "[]"));
            return null;
        }));
    }

    public static void main(String[] args) throws Exception {
        LiveChessClient first = LiveChessClientFacade.createClient(null, args[0]);
        LiveChessClient second = LiveChessClientFacade.createClient(null, args[0]);
        first.connect(args[1], args[2], printing(args[1], ConnectionListener.class), printing(args[1], SubscriptionListener.class));
        second.connect(args[3], args[4], printing(args[3], ConnectionListener.class), printing(args[3], SubscriptionListener.class));
        Thread.sleep(2000);
        System.out.println(args[1] + ": " + first.getClientState() + ", " + args[3] + ": " + second.getClientState());
        first.disconnect(false);
        second.disconnect(false);
        System.out.println(args[1] + ": " + first.getClientState() + ", " + args[3] + ": " + second.getClientState());
    }
}
