/*
 * Logs a message at debug level through one shared log4j logger, only when debug is enabled.
 */
package com.dorvolio.live.util;

import org.apache.log4j.Logger;

/**
 * Debug-level logging shortcut.
 */
public class LogDebug {
    public static final Logger LOG = Logger.getLogger(LogDebug.class);

    public static void debug(String message) {
        if (LOG.isDebugEnabled()) LOG.debug(message);
    }
}
