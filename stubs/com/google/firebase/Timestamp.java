// Stand-in for Firebase's Timestamp: a point in time as seconds and nanoseconds since the epoch.
package com.google.firebase;

public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Unlike Firebase's, accepts nanoseconds out of range.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public long getSeconds() {
        return seconds;
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
