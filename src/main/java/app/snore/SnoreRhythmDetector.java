/*
 * Looks for a regular rhythm of loud peaks in the last fifteen seconds of sound levels. detect
 * prunes samples older than the window behind the newest one and finds max and min. It then marks
 * peaks above a threshold near the top and valleys below one near the bottom. It reports detection
 * when two to five peaks have every gap strictly between 3000 and 7000 ms and the range exceeds
 * the threshold from loadConfig. Peak and valley counts stay in fields for toString.
 */
package app.snore;

import app.chart.DataSeries;
import app.prefs.PreferenceStore;
import app.series.SmoothedDataSeries;
import syvaro.NoiseSample;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SnoreRhythmDetector {
    private static final Logger LOGGER = Logger.getLogger(SnoreRhythmDetector.class.getName());
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0");
    private double dynamicThreshold;
    private double range;
    double maxLevel;
    double minLevel;
    double levelSum;
    int peakCount;
    int valleyCount;
    private final SmoothedDataSeries samples;
    boolean detected;
    private final long windowMillis;

    public SnoreRhythmDetector() {
        this.samples = new SmoothedDataSeries("snore");
        this.detected = false;
        this.windowMillis = 15000L;
        this.loadConfig();
    }

    /**
     * Max starts at 0 and min at 180, so an empty series gives a range of -180, which can never
     * pass the range check in detect.
     */
    private void computeLevels(DataSeries series) {
        this.maxLevel = 0.0;
        this.minLevel = 180.0;
        Iterator iterator = series.iterator();
        while(iterator.hasNext()) {
            NoiseSample sample = (NoiseSample)iterator.next();
            if(this.maxLevel < sample.getLevel()) {
                this.maxLevel = sample.getLevel();
            }
            if(this.minLevel > sample.getLevel()) {
                this.minLevel = sample.getLevel();
            }
            this.levelSum += sample.getLevel();
        }
    }

    /**
     * Removes only a leading run of samples older than the 15000 ms window and stops at the first
     * sample inside it.
     */
    private void pruneExpired(long now) {
        Iterator iterator = this.samples.iterator();
        while(iterator.hasNext() && now - ((NoiseSample)iterator.next()).getTimeMillis() > this.windowMillis) {
            iterator.remove();
        }
    }

    public void addSample(long time, double level) {
        this.samples.add(level, time);
    }

    public boolean detect() {
        boolean regular = false;
        this.detected = false;
        // The window is measured from the newest sample time in the series.
        this.pruneExpired(this.samples.getMaxTime());
        this.computeLevels(this.samples);
        this.range = this.maxLevel - this.minLevel;
        // Peaks lie in the top 30% of the range, valleys in the bottom 20%
        double upperThreshold = this.maxLevel - ((double)0.3f) * this.range;
        // With max 80 and min 40 the range is 40, so the upper threshold is about 68 and the lower
        // about 48; the float constants make these slightly inexact.
        double lowerThreshold = this.minLevel + this.range * ((double)0.2f);
        List peaks = new ArrayList();
        List valleys = new ArrayList();
        boolean inPeak = false;
        boolean inValley = false;
        // Hysteresis: a sample crossing a threshold counts once, and later samples are skipped
        // until one moves back across, so a plateau of loud samples is a single peak. The sample
        // that ends a peak or valley is not itself tested, so it cannot start the next one.
        for(Object item: this.samples) {
            NoiseSample sample = (NoiseSample)item;
            if(inPeak) {
                if(sample.level < upperThreshold) {
                    inPeak = false;
                }
                continue;
            }
            if(inValley) {
                if(sample.level > lowerThreshold) {
                    inValley = false;
                }
                continue;
            }
            if(sample.level > upperThreshold) {
                peaks.add(sample);
                inValley = false;
                inPeak = true;
            }
            else if(sample.level < lowerThreshold) {
                valleys.add(sample);
                inPeak = false;
                inValley = true;
            }
        }
        // Consecutive peaks must be between 3 and 7 seconds apart
        if(peaks.size() == 2) {
            NoiseSample first = (NoiseSample)peaks.get(0);
            NoiseSample second = (NoiseSample)peaks.get(1);
            long gap = second.timeMillis - first.timeMillis;
            // Peaks at 1000 and 5500 ms give a gap of 4500, inside the open range, so the rhythm
            // counts as regular; a gap of exactly 3000 or 7000 does not.
            regular = gap >= 7000L || gap <= 3000L ? false : true;
        }
        if(peaks.size() == 3) {
            NoiseSample first = (NoiseSample)peaks.get(0);
            NoiseSample second = (NoiseSample)peaks.get(1);
            NoiseSample third = (NoiseSample)peaks.get(2);
            long gap1 = second.timeMillis - first.timeMillis;
            long gap2 = third.timeMillis - second.timeMillis;
            if(gap1 < 7000L && gap1 > 3000L && gap2 < 7000L && gap2 > 3000L) {
                regular = true;
            }
        }
        if(peaks.size() == 4) {
            NoiseSample first = (NoiseSample)peaks.get(0);
            NoiseSample second = (NoiseSample)peaks.get(1);
            NoiseSample third = (NoiseSample)peaks.get(2);
            NoiseSample fourth = (NoiseSample)peaks.get(3);
            long gap1 = second.timeMillis - first.timeMillis;
            long gap2 = third.timeMillis - second.timeMillis;
            long gap3 = fourth.timeMillis - third.timeMillis;
            if(gap1 < 7000L && gap1 > 3000L && gap2 < 7000L && gap2 > 3000L && gap3 < 7000L && gap3 > 3000L) {
                regular = true;
            }
        }
        if(peaks.size() == 5) {
            NoiseSample first = (NoiseSample)peaks.get(0);
            NoiseSample second = (NoiseSample)peaks.get(1);
            NoiseSample third = (NoiseSample)peaks.get(2);
            NoiseSample fourth = (NoiseSample)peaks.get(3);
            NoiseSample fifth = (NoiseSample)peaks.get(4);
            long gap1 = second.timeMillis - first.timeMillis;
            long gap2 = third.timeMillis - second.timeMillis;
            long gap3 = fourth.timeMillis - third.timeMillis;
            long gap4 = fifth.timeMillis - fourth.timeMillis;
            if(gap1 < 7000L && gap1 > 3000L && gap2 < 7000L && gap2 > 3000L && gap3 < 7000L && gap3 > 3000L && gap4 < 7000L && gap4 > 3000L) {
                regular = true;
            }
        }
        // A rhythm alone is not enough: the range must also exceed dynamicThreshold, which
        // defaults to 5.0.
        if(regular && this.range > this.dynamicThreshold) {
            this.detected = true;
        }
        // The counts are stored after evaluation so toString reports this run.
        this.peakCount = peaks.size();
        this.valleyCount = valleys.size();
        return this.detected;
    }

    public DataSeries getSamples() {
        return this.samples;
    }

    public long getBaseTime() {
        // Always returns 0.
        return 0L;
    }

    public long getSampleCount() {
        return (long)this.samples.size();
    }

    public void loadConfig() {
        // Reads the same preference key that SnoreDetector uses for its minimum dynamic.
        this.dynamicThreshold = PreferenceStore.getInstance().getDouble("noiseDetectionMaxDynamic", 5.0);
    }

    @Override
    public String toString() {
        // The "0" pattern prints levels and counts as whole numbers.
        String withMax = "" + SnoreRhythmDetector.DECIMAL_FORMAT.format(this.maxLevel);
        String withMin = withMax + ", " + SnoreRhythmDetector.DECIMAL_FORMAT.format(this.minLevel);
        String withPeaks = withMin + ", " + SnoreRhythmDetector.DECIMAL_FORMAT.format(this.peakCount);
        String withValleys = withPeaks + ", " + SnoreRhythmDetector.DECIMAL_FORMAT.format(this.valleyCount);
        String withRange = withValleys + ", " + SnoreRhythmDetector.DECIMAL_FORMAT.format(this.range);
        String withSize = withRange + ", " + this.samples.size();
        return withSize + ", " + this.detected;
    }
}
