/*
 * Holds server counters that ConnectionListener receives on connecting and reconnecting. Some
 * counts come both as one total and as a map keyed by ClientTransportType.
 */
package com.dorvolio.live.client;

import java.util.Map;

/**
 * Representation of server stats.
 */
public interface ServerStats {

    int getUsersCount();
    /**
     * Counts keyed by client transport type, beside the int total above.
     */
    Map<ClientTransportType, Long> getUsersCounts();
    int getGamesCount();
    int getSeeksCount();
    int getTournamentsCount();

    int getDcUsersCount();
    Map<ClientTransportType, Long> getDcUsersCounts();
    int getDcUsersProp();

    int getDcGamesCount();
    int getDcGamesProp();

    Map<String, Long> getDcSpecCountries();

    MemoryUsage getMemoryUsage();

    int getMinDispatchedActive();
    int getAvgDispatchedActive();
    int getMaxDispatchedActive();
    int getDispatchedActiveMax();

    double getDispatchedTimeAverage();

    int getTemplateServletResponseSenderDirectCount();

}
