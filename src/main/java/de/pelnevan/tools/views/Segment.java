/*
 * Holder for one colored interval: start and end time, a minimum and maximum value, and a color.
 * DialRenderer.drawSegments turns the start and end times into an arc painted in this color.
 */
package de.pelnevan.tools.views;

public class Segment {

    long startTime;
    long endTime;
    double minValue;
    double maxValue;
    int color;

    public int getColor() {
        return this.color;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setColor(int value) {
        this.color = value;
    }

    public void setMinValue(double value) {
        this.minValue = value;
    }

    public void setMaxValue(double value)
    {
        this.maxValue = value;
    }

    public void setStartTime(long value)
    {
        this.startTime=value;
    }

    public void setEndTime(long value)
    {
        this.endTime=value;
    }
}
