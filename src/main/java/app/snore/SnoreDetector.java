/*
 * Decides whether the last five seconds of sound levels look like a snore. Levels enter a smoothed
 * series through addSample. detect drops samples older than the window behind the newest one,
 * computes max, min, mean and range, tracks rising runs and sign changes of each sample's origin
 * level, and compares the results with thresholds that loadConfig reads from preferences. The
 * statistics stay in fields after detect for the getters and toString.
 */
package app.snore;

import app.chart.DataSeries;
import app.prefs.PreferenceStore;
import app.series.SmoothedDataSeries;
import syvaro.NoiseSample;

import java.text.DecimalFormat;
import java.util.Iterator;

public class SnoreDetector {
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0");
    private double minDynamic;
    private int peakCount;
    private int valleyCount;
    private int maxRun;
    private double maxRise;
    double maxLevel;
    double minLevel;
    double meanLevel;
    double range;
    double minNoiseLevel;
    int belowMeanCount;
    int aboveMeanCount;
    double smoothFactor;
    private final SmoothedDataSeries samples;
    private final float sensitivity;
    boolean detected;
    /**
     * Sliding window length: samples more than 5000 ms older than the newest sample are dropped.
     */
    private final long windowMillis;

    public SnoreDetector() {
        this.samples = new SmoothedDataSeries("snore");
        this.sensitivity = 50.0f;
        this.detected = false;
        this.windowMillis = 5000L;
        // Thresholds are read once at construction; call loadConfig again to pick up changed
        // preferences.
        this.loadConfig();
    }

    /**
     * Removes from the front only while samples are too old and stops at the first sample inside
     * the window, so only a leading run of old samples goes.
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
        this.detected = false;
        // The window is measured from the newest time in the series, not from the clock.
        this.pruneExpired(this.samples.getMaxTime());
        this.maxLevel = Double.MIN_VALUE;
        this.minLevel = Double.MAX_VALUE;
        this.meanLevel = 0.0;
        this.range = 0.0;
        this.peakCount = 0;
        this.valleyCount = 0;
        this.maxRun = 0;
        this.maxRise = 0.0;
        this.belowMeanCount = 0;
        this.aboveMeanCount = 0;
        for(Object item: this.samples) {
            NoiseSample sample = (NoiseSample)item;
            if(this.maxLevel < sample.getLevel()) {
                this.maxLevel = sample.getLevel();
            }
            if(this.minLevel > sample.getLevel()) {
                this.minLevel = sample.getLevel();
            }
            this.meanLevel += sample.getLevel();
        }
        // On an empty series this gives NaN, but detect still returns false because both branches
        // below need a sample count above zero.
        this.meanLevel /= (double)this.samples.size();
        this.range = this.maxLevel - this.minLevel;
        int run = 0;
        double rise = 0.0;
        // Walks adjacent pairs, so the last sample is never current: the above and below counts
        // leave it out, and samples exactly at the mean count in neither.
        for(int index = 0; index < this.samples.size() - 1; ++index) {
            NoiseSample current = this.samples.get(index);
            NoiseSample next = this.samples.get(index + 1);
            if(current.getLevel() > this.meanLevel) {
                ++this.aboveMeanCount;
            }
            if(current.getLevel() < this.meanLevel) {
                ++this.belowMeanCount;
            }
            // A run is a stretch of strictly rising consecutive levels and rise is its total
            // climb. Levels 2, 4, 7, 5 give run 2 and rise 5, recorded when 7 falls to 5. A run
            // still rising at the last pair is not recorded.
            if(next.getLevel() > current.getLevel()) {
                ++run;
                rise += next.getLevel() - current.getLevel();
            }
            else {
                if(this.maxRun < run) {
                    this.maxRun = run;
                }
                if(this.maxRise < rise) {
                    this.maxRise = rise;
                }
                run = 0;
                rise = 0.0;
            }
            // Count sign changes of the origin level
            if(current.getOriginLevel() < 0.0 && next.getOriginLevel() > 0.0) {
                // Negative to positive counts a valley; the check below counts positive to
                // negative as a peak.
                ++this.valleyCount;
            }
            if(current.getOriginLevel() > 0.0 && next.getOriginLevel() < 0.0) {
                ++this.peakCount;
            }
        }
        // With 45 or more samples, up to five peaks are allowed; shorter series allow at most one.
        // Both also need range above minDynamic and max above minNoiseLevel. For 50 samples, 3
        // peaks, range 8 with minDynamic 5 and max 12 with minNoiseLevel 5, the result is
        // detected.
        if(this.samples.size() >= 45) {
            if(this.peakCount <= 5 && this.range > this.minDynamic && this.maxLevel > this.minNoiseLevel) {
                this.detected = true;
            }
        }
        else if(this.samples.size() > 0 && this.peakCount <= 1 && this.range > this.minDynamic && this.maxLevel > this.minNoiseLevel) {
            this.detected = true;
        }
        return this.detected;
    }

    public DataSeries getSamples() {
        return this.samples;
    }

    public int getPeakCount() {
        return this.peakCount;
    }

    public long getSampleCount() {
        return (long)this.samples.size();
    }

    public void setMinDynamic(double value) {
        this.minDynamic = value;
    }

    public void setMinNoiseLevel(double value) {
        this.minNoiseLevel = value;
    }

    public void setSmoothFactor(double value) {
        this.smoothFactor = value;
        // Passes the factor to the series as well, so the field and the series use the same value.
        this.samples.setSmoothing(value);
    }

    public void loadConfig() {
        // The defaults 5.0, 5.0 and 4.0 apply when the keys are absent.
        double noiseLevel = PreferenceStore.getInstance().getDouble("snoreDetectionMinNoiseLevel1", 5.0);
        double dynamic = PreferenceStore.getInstance().getDouble("noiseDetectionMaxDynamic", 5.0);
        double smoothing = PreferenceStore.getInstance().getDouble("snoreDetectionSmoothFactor", 4.0);
        this.setMinNoiseLevel(noiseLevel);
        this.setMinDynamic(dynamic);
        this.setSmoothFactor(smoothing);
    }

    @Override
    public String toString() {
        // Comma list in this order: peaks, valleys, max, min, range, min dynamic, min noise level,
        // sample count, result.
        String withPeaks = "" + this.peakCount;
        String withValleys = withPeaks + ", " + this.valleyCount;
        String withMax = withValleys + ", " + SnoreDetector.DECIMAL_FORMAT.format(this.maxLevel);
        String withMin = withMax + ", " + SnoreDetector.DECIMAL_FORMAT.format(this.minLevel);
        String withRange = withMin + ", " + SnoreDetector.DECIMAL_FORMAT.format(this.range);
        String withDynamic = withRange + ", " + this.minDynamic;
        String withNoiseLevel = withDynamic + ", " + this.minNoiseLevel;
        String withSize = withNoiseLevel + ", " + this.samples.size();
        return withSize + ", " + this.detected;
    }
}
