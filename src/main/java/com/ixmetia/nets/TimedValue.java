package com.ixmetia.nets;

/**
 * A value with its time, taken in seconds and stored in milliseconds; for example 1700 seconds
 * becomes 1700000.
 */
class TimedValue {
    public long timeMillis=0;
    private double value=0;
    public TimedValue(double value, long timeSeconds)
    {
        this.value=value;
        this.timeMillis=timeSeconds*1000;
    }

    public double getValue() {
        return value;
    }
}
