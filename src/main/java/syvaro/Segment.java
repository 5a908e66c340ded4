/*
 * Marks a span of a level series by start and stop indexes and times, and builds minimum, maximum
 * and mean levels from samples added one at a time.
 */
package syvaro;

public class Segment {

  	private long startIndex;
	private long stopIndex;
	
	public double getMeanLevel() {
		return meanLevel;
	}
	public String getLabel() {
		return label;
	}
	public String getName() {
		return name;
	}
	public long getStartMillis() {
		return startMillis;
	}
	public long getStopMillis() {
		return stopMillis;
	}
	public double getMinLevel() {
		return minLevel;
	}
	public double getMaxLevel() {
		return maxLevel;
	}
	
	public void setMeanLevel(double meanLevel) {
		this.meanLevel = meanLevel;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}
	public void setStopMillis(long stopMillis) {
		this.stopMillis = stopMillis;
	}
	public void setMinLevel(double minLevel) {
		this.minLevel = minLevel;
	}
	public void setMaxLevel(double maxLevel) {
		this.maxLevel = maxLevel;
	}

	public long getStartIndex() {
		return startIndex;
	}
	public long getStopIndex() {
		return stopIndex;
	}
	public void setStartIndex(long i) {
		this.startIndex = i;
	}
	public void setStopIndex(long i) {
		this.stopIndex = i;
	}

	/**
	 * Each call raises the count and the running sum, then recomputes the mean over all samples;
	 * for example, levels 40 and 60 give 50.
	 */
	public void addSample(double level) {
		count++;
		// Levels below 5.0 still count toward the mean and maximum but never lower the minimum, so
		// a lone 3.0 leaves minLevel at 100.0.
		if (level < minLevel && level >= 5.0) {
			minLevel = level;
		}
		if (level > maxLevel) {
			maxLevel = level;
		}
		sumLevel += level;
		meanLevel = sumLevel / count;
	}
	
	private String label;
	private String name;
	private long startMillis = -1;
	private long stopMillis = -1;
	private long count;
	private double sumLevel;
	private double meanLevel;
 	/**
 	 * These start values let the first fitting sample replace both; with no samples they stay
 	 * 100.0 and 0.0.
 	 */
 	private double minLevel = 100.0;
    private double maxLevel = 0.0;
}
