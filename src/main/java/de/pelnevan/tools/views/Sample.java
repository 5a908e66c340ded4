package de.pelnevan.tools.views;

/**
 * The fields are package-private and have no setters, so only classes in this package can set
 * them.
 */
public class Sample {
    public double getValue() {
        return this.value;
    }
    long startTime;
    long endTime;

    double value;
}
