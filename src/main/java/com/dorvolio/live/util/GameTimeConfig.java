package com.dorvolio.live.util;

/**
 * Time control: base time in tenths of a minute (50 is 5 minutes) and increment in seconds.
 */
public class GameTimeConfig {
    private final Integer baseTime;
    private final Integer timeIncrement;

    public GameTimeConfig(Integer baseTime, Integer timeIncrement) {
        this.baseTime = baseTime;
        this.timeIncrement = timeIncrement;
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }

    /**
     * Expected game length in seconds is the base time plus 40 increments.
     */
    public GameTimeClass getGameTimeClass() {
        int seconds = baseTime * 6 + 40 * timeIncrement;
        return seconds < 180 ? GameTimeClass.Quick : seconds < 900 ? GameTimeClass.Blitz : GameTimeClass.Standard;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameTimeConfig that = (GameTimeConfig) o;
        return baseTime.equals(that.baseTime) && timeIncrement.equals(that.timeIncrement);
    }

    @Override
    public int hashCode() {
        return 31 * baseTime.hashCode() + timeIncrement.hashCode();
    }

    @Override
    public String toString() {
        return baseTime + "|" + timeIncrement;
    }
}
