package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.DebugGameListener;

import java.util.Map;
import java.util.TimerTask;

/**
 * Timer task that republishes a request map until its subclass decides to stop.
 */
public abstract class MessageResendingTask extends TimerTask {
    private final String taskId;
    private final SystemUserImpl user;
    private final Map<String, Object> cometdMessageData;

    protected MessageResendingTask(String taskId, SystemUserImpl user, Map<String, Object> cometdMessageData) {
        this.taskId = taskId;
        this.user = user;
        this.cometdMessageData = cometdMessageData;
    }

    @Override
    public void run() {
        doRun();
    }

    public abstract void doRun();

    public abstract GameImpl getGame();

    /**
     * Tells the debug listener that the resending stopped.
     */
    abstract void notifyCancelled(DebugGameListener debug);

    public SystemUserImpl getUser() {
        return user;
    }

    public Map<String, Object> getCometdMessageData() {
        return cometdMessageData;
    }

    @Override
    public String toString() {
        return taskId;
    }
}
