/*
 * Holds one aggregated reading: a time, a sample count, and minimum, maximum and mean values, all
 * in public fields the constructor sets.
 */
package syvaro;

public class Measurement {

	public long timeMillis;
	public long sampleCount;
	public double minValue;
	public double maxValue;
	public double meanValue;
	
	/**
	 * The arguments run minimum, maximum, mean; swapping them compiles but mixes up the values.
	 */
	public Measurement(long timeMillis, long sampleCount, double minValue, double maxValue, double meanValue) {
		super();
		this.timeMillis = timeMillis;
		this.sampleCount = sampleCount;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.meanValue = meanValue;
	}
	
	public double getMeanValue() {
		return meanValue;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
}
