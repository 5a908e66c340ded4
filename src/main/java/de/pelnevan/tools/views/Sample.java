package de.pelnevan.tools.views;

/**
 * One recorded interval and its level, as ClockView.setSegments draws it.
 */
public class Sample {
    public double getValue() {
        return this.value;
    }
    long startTime;
    long endTime;

    double value;

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
