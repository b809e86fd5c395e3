/*
 * Logs a message at info level through one shared log4j logger named after this class.
 */
package com.dorvolio.live.util;

import org.apache.log4j.Logger;

/**
 * Info-level logging shortcut.
 */
public class LogInfo {
    public static final Logger LOG = Logger.getLogger(LogInfo.class);

    public static void info(String message) {
        LOG.info(message);
    }
}
