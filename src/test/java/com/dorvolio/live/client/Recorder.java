package com.dorvolio.live.client;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a listener of any kind that records each call, and waits for calls by name.
 */
public class Recorder {
    private final List<Object[]> calls = new ArrayList<Object[]>();

    public <T> T as(Class<T> kind) {
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
            }
            Object[] call = new Object[(args != null ? args.length : 0) + 1];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            synchronized (calls) {
                calls.add(call);
                calls.notifyAll();
            }
            return null;
        }));
    }

    /**
     * Takes the first recorded call of that name, waiting up to 10 seconds; its arguments.
     */
    public Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (calls) {
            while (true) {
                for (Object[] call : calls) {
                    if (call[0].equals(name)) {
                        calls.remove(call);
                        return Arrays.copyOfRange(call, 1, call.length);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("No " + name + " among " + names());
                calls.wait(left);
            }
        }
    }

    /**
     * The names of the calls not taken yet, after waiting a moment for late ones.
     */
    public List<String> names() throws InterruptedException {
        Thread.sleep(300);
        List<String> rv = new ArrayList<String>();
        synchronized (calls) {
            for (Object[] call : calls) rv.add((String) call[0]);
        }
        return rv;
    }
}
