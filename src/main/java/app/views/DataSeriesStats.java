/*
 * Finds the largest and smallest value in a raw list whose items must be Sample instances; any
 * other element type fails with a ClassCastException.
 */
package app.views;

import java.util.List;

import de.pelnevan.tools.views.Sample;

/**
 * Helper to aggregate statistical data
 */
public abstract class DataSeriesStats {

    public static double findMaxValue(List samples) {
        // An empty list returns -Double.MAX_VALUE, because the loop never replaces the start
        // value. NaN sample values never pass the comparison.
        double max = -Double.MAX_VALUE;

        Sample sample;
        int size = samples.size();
        for (int i = 0; i < size; i++) {
            sample = (Sample) samples.get(i);
            if (sample.getValue() > max) {
                max = sample.getValue();
            }
        }

        return max;
    }

    public static double findMinValue(List samples) {
        // An empty list returns Double.MAX_VALUE, for the same reason as in findMaxValue.
        double min = Double.MAX_VALUE;

        Sample sample;
        int size = samples.size();
        for (int i = 0; i < size; i++) {
            sample = (Sample) samples.get(i);
            if (sample.getValue() < min) {
                min = sample.getValue();
            }
        }

        return min;
    }

}
