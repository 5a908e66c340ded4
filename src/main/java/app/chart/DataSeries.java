/*
 * Contract for a named series of NoiseSample points with an optional id and parent id. It supports
 * appending, nearest-point lookup by time, access by position and by iterator, time bounds, a
 * median, and CSV load and save.
 */
package app.chart;

import syvaro.NoiseSample;

import java.util.Iterator;
import java.util.List;

public interface DataSeries {

	/**
	 * The value comes first and the millisecond timestamp second.
	 */
	public abstract void add(double yValue, long xValue);

	public abstract void addPoint(NoiseSample point);

	public abstract List getPoints();

	public abstract void clear();

	public abstract NoiseSample findClosest(long xValue);

	public abstract void setId(long id);

	public abstract NoiseSample get(int position);

	public abstract long getId();

	public abstract double getMedian();

	public abstract String getName();

	public abstract long getParentId();

	public abstract int indexOfClosest(long xValue);

	public abstract Iterator iterator();

	public abstract void setName(String name);

	public abstract long getMaxTime();

	public abstract long getMinTime();

	public abstract void loadCsv(String csv);

	public abstract String toCsv();

	public abstract void setParentId(long id);

	public abstract int size();

}
