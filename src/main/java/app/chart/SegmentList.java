/*
 * Contract for Measurement segments looked up by position, each added from a start, end, average,
 * minimum and maximum.
 */
package app.chart;

import syvaro.Measurement;

public interface SegmentList {

	public abstract void add(long start, long end, double average, double min,
			double max);

	public abstract Measurement get(long position);

	public abstract long size();

}
