package com.ixmetia.nets;

/**
 * A value with its time in milliseconds.
 */
class TimedValue {
    public long timeMillis=0;
    private double value=0;
    public TimedValue(double value, long timeMillis)
    {
        this.value=value;
        this.timeMillis=timeMillis;
    }

    public double getValue() {
        return value;
    }
}
