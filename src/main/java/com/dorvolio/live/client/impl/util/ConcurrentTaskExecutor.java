package com.dorvolio.live.client.impl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs client tasks (listener calls) in the caller's thread or, in order, on one daemon thread of
 * its own.
 */
public class ConcurrentTaskExecutor {

    public enum ExecuteMethod {
        CallerThread,
        Executor
    }

    private volatile ExecuteMethod executeMethod = ExecuteMethod.CallerThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ConcurrentTaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public void setExecuteMethod(ExecuteMethod executeMethod) {
        this.executeMethod = executeMethod;
    }

    public void execute(Runnable task) {
        if (executeMethod == ExecuteMethod.CallerThread) {
            task.run();
        } else {
            executor.execute(task);
        }
    }
}
