/*
 * Keeps NoiseSample points in an in-memory list and drops the oldest once capacity is reached. It
 * also tracks time and value bounds and each point's change from the previous level. Lookups by
 * time scan the whole list, and CSV text goes through NoiseSample.parse and serialize.
 */
package app.chart;

import android.util.Log;

import syvaro.NoiseSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemorySeries implements DataSeries {

	private String name;
	private long capacity;
	private long seriesId = -1; // id of this series, -1 if not set
	private long parentId = -1; // id of the parent, -1 if not set
	/**
	 * Level of the last appended point; in addPoint, 0 is taken to mean there is no previous
	 * point.
	 */
	private double lastValue = 0;

	// value storage in memory
	protected final List points = new ArrayList();
	
	// bounds of the stored values
	protected long minTime = Long.MAX_VALUE;
	protected long maxTime = Long.MIN_VALUE;
	protected double minValue = Long.MAX_VALUE;
	protected double maxValue = Long.MIN_VALUE;

	public MemorySeries(String name) {
		this.capacity = Long.MAX_VALUE;
		this.name = name;
	}

	public MemorySeries(String name, long capacity) {
		this.name = name;
		this.capacity = capacity;
	}

	@Override
	public void add(double yValue, long xValue) {

		// respect max series length
		if (points.size() >= capacity) {
			// The oldest point goes first and minTime moves to the new head; the value bounds are
			// only ever widened, so they may still reflect evicted points.
			points.remove(0);
			minTime = ((NoiseSample) points.get(0)).timeMillis;
		}

		if (yValue > maxValue) {
			maxValue = yValue;
		}

		if (yValue < minValue) {
			minValue = yValue;
		}

		if (xValue > maxTime) {
			maxTime = xValue;
		}

		if (xValue < minTime) {
			minTime = xValue;
		}

		// The third argument is the change from the previous level: after 40, adding 45 stores 5,
		// and right after construction the change equals the value itself.
		points.add(NoiseSample.of(yValue, xValue, (yValue - this.lastValue)));

		this.lastValue = yValue;
	}

	@Override
	public List getPoints() {
		return this.points;
	}

	@Override
	public void clear() {
		minTime = Long.MAX_VALUE;
		maxTime = Long.MIN_VALUE;
		minValue = Long.MAX_VALUE;
		maxValue = Long.MIN_VALUE;
		points.clear();
	}

	@Override
	public NoiseSample findClosest(long xValue) {
		long nearest = Long.MAX_VALUE; // large value as initial so points will win
		NoiseSample nearestValue = null;

		for (int i = 0; i <= points.size() - 1; i++) {
			NoiseSample p = (NoiseSample) points.get(i);
			// Strict less-than keeps the earlier point on ties: with points at 100 and 200, x =
			// 150 returns the one at 100. An empty series returns null.
			if (Math.abs(p.timeMillis - xValue) < nearest) {
				nearest = Math.abs(p.timeMillis - xValue);
				nearestValue = p;
			}
		}

		return nearestValue;
	}

	@Override
	public void setId(long id) {
		this.seriesId = id;
	}

	@Override
	public NoiseSample get(int position) {

		return (NoiseSample) points.get(position);
	}

	@Override
	public long getId() {
		return this.seriesId;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getParentId() {
		return this.parentId;
	}

	@Override
	public int indexOfClosest(long xValue) {

		long closestTimeStamp = Long.MAX_VALUE;
		int closestIndex = -1;

		for (int i = 0; i < points.size(); i++) {

			long thisTimeStamp = ((NoiseSample) points.get(i)).timeMillis;

			if (Math.abs(thisTimeStamp - xValue) < closestTimeStamp) {
				closestTimeStamp = Math.abs(thisTimeStamp - xValue);
				closestIndex = i;
			}
		}

		return closestIndex;
	}

	@Override
	public Iterator iterator() {

		return new Iterator() {

			int position = -1;

			@Override
			public Object next() {

				return points.get(++position);
			}

			@Override
			public boolean hasNext() {
				return position < points.size() - 1;
			}

			@Override
			public void remove() {
				// Stepping back keeps next() pointing at the element that shifted into the removed
				// slot; the bounds are not updated.
				points.remove(position);
				position = position - 1;

			}
		};
	}

	@Override
	public void setName(String name) {

		this.name = name;
	}

	@Override
	public long getMaxTime() {
		return this.maxTime;
	}
	

	@Override
	public void addPoint(NoiseSample point) {

		// respect max series length
		if (points.size() >= capacity) {
			points.remove(0);
			minTime = ((NoiseSample) points.get(0)).timeMillis;
		}

		if (point.level > maxValue) {
			maxValue = point.level;
		}

		if (point.level < minValue) {
			minValue = point.level;
		}

		if (point.timeMillis > maxTime) {
			maxTime = point.timeMillis;
		}

		if (point.timeMillis < minTime) {
			minTime = point.timeMillis;
		}
		
		// The passed sample itself is changed and stored: its originLevel becomes the difference
		// from the previous level unless that level was 0.
		if(this.lastValue !=0){
			point.originLevel = point.level - this.lastValue;
			points.add(point);
		} else {
			// first element?
			points.add(point);
		}
		
		this.lastValue = point.level;



	}

	@Override
	public double getMedian() {

		if (points.size() > 0) {

			List copy = new ArrayList();

			for (int i = 0; i < points.size(); i++) {
				copy.add(i, (NoiseSample) points.get(i));
			}
			// Sorting a copy by NoiseSample's own ordering leaves the stored order intact; size /
			// 2 picks the upper middle, which is index 2 of 4 points.
			Collections.sort(copy);
			return ((NoiseSample) copy.get(points.size() / 2)).level;
		}
		return 0;
	}

	@Override
	public long getMinTime() {
		return this.minTime;
	}

	@Override
	public void loadCsv(String csv) {
		clear();
		// clear leaves lastValue alone, so it is reset here to start the chain of differences
		// afresh.
		this.lastValue = 0;
		String[] lines = csv.split("\r\n");
		try {
			for (String line : lines) {

				NoiseSample noiseSample = NoiseSample.parse(line);
				if(noiseSample != null){
					this.addPoint(noiseSample);
				}

			}
		} catch (NumberFormatException e) {
			// A malformed number ends the load at that line; points read before it stay in the
			// series.
			Log.d("fromCsv", e.toString());
		}
	}

	@Override
	public synchronized String toCsv() {

		StringBuilder builder = new StringBuilder ();
		int size = points.size();
		for (int i = 0; i < size; i++) {
			// No separator is added here, so reading the text back through loadCsv relies on
			// serialize ending each row with the \r\n that loadCsv splits on.
			builder.append( ((NoiseSample) points.get(i)).serialize());
		}
		return builder.toString();
	}

	@Override
	public void setParentId(long id) {
		this.parentId = id;

	}

	@Override
	public int size() {
		return points.size();
	}
	
}
