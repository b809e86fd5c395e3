/*
 * Read-only view of the server statistics map sent with the login answer. Each getter reads one
 * named key: count() turns a missing value into 0 and truncates to int, and counts() builds a new
 * map on each call from a nested map, keyed either by client transport type or by the raw string.
 * Memory figures are read once per getMemoryUsage call and held in an anonymous object.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientTransportType;
import com.dorvolio.live.client.MemoryUsage;
import com.dorvolio.live.client.ServerStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Server stats read from the server's map; a figure the server did not send reads as zero or
 * empty.
 */
public class ServerStatsImpl implements ServerStats {
    /**
     * Never null: an empty map stands in when the server sent no stats, so every getter gives its
     * zero value.
     */
    private final Map<String, Object> data;

    public ServerStatsImpl(Map<String, Object> data) {
        this.data = data != null ? data : new HashMap<String, Object>();
    }

    private int count(String name) {
        Object value = data.get(name);
        // A Long 12 gives 12 and a missing key gives 0, so a missing figure can't be told apart
        // from a real zero.
        return value != null ? ((Number) value).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private <K> Map<K, Long> counts(String name, boolean byTransport) {
        // A fresh map on each call, so a caller's changes never touch the stored data.
        Map<K, Long> rv = new HashMap<K, Long>();
        Map<String, Object> values = (Map<String, Object>) data.get(name);
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // For transport counts, each string key is turned into a ClientTransportType;
                // other counts keep the string, such as a country code.
                Object key = byTransport ? ClientTransportType.getClientTransportTypeFor(entry.getKey()) : entry.getKey();
                rv.put((K) key, ((Number) entry.getValue()).longValue());
            }
        }
        return rv;
    }

    @Override
    public int getUsersCount() {
        return count("usersCount");
    }

    @Override
    public Map<ClientTransportType, Long> getUsersCounts() {
        return counts("usersCounts", true);
    }

    @Override
    public int getGamesCount() {
        return count("gamesCount");
    }

    @Override
    public int getSeeksCount() {
        return count("seeksCount");
    }

    @Override
    public int getTournamentsCount() {
        return count("tournamentsCount");
    }

    @Override
    public int getDcUsersCount() {
        return count("dcUsersCount");
    }

    @Override
    public Map<ClientTransportType, Long> getDcUsersCounts() {
        return counts("dcUsersCounts", true);
    }

    @Override
    public int getDcUsersProp() {
        return count("dcUsersProp");
    }

    @Override
    public int getDcGamesCount() {
        return count("dcGamesCount");
    }

    @Override
    public int getDcGamesProp() {
        return count("dcGamesProp");
    }

    @Override
    public Map<String, Long> getDcSpecCountries() {
        return counts("dcSpecCountries", false);
    }

    @Override
    public MemoryUsage getMemoryUsage() {
        final long used = data.get("memoryUsed") != null ? ((Number) data.get("memoryUsed")).longValue() : 0;
        final long max = data.get("memoryMax") != null ? ((Number) data.get("memoryMax")).longValue() : 0;
        // The values are fixed at call time; a later change to the map does not alter the returned
        // object.
        return new MemoryUsage() {
            public long getUsed() {
                return used;
            }

            public long getMax() {
                return max;
            }
        };
    }

    @Override
    public int getMinDispatchedActive() {
        return count("minDispatchedActive");
    }

    @Override
    public int getAvgDispatchedActive() {
        return count("avgDispatchedActive");
    }

    @Override
    public int getMaxDispatchedActive() {
        return count("maxDispatchedActive");
    }

    @Override
    public int getDispatchedActiveMax() {
        return count("dispatchedActiveMax");
    }

    @Override
    public double getDispatchedTimeAverage() {
        Object value = data.get("dispatchedTimeAverage");
        // The only fractional figure, read as a double and 0 when missing.
        return value != null ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public int getTemplateServletResponseSenderDirectCount() {
        return count("templateServletResponseSenderDirectCount");
    }

    @Override
    public String toString() {
        return "ServerStats" + data;
    }
}
