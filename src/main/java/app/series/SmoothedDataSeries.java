/*
 * Stores each level as a blend of the new value and the last stored level. The blend starts from
 * the stored level, which was already smoothed, so smoothing builds up over calls: with smoothing
 * 2, levels 0, 10, 10 are stored as 0, 5, 7.5.
 */
package app.series;

import app.chart.MemorySeries;

/**
 * A series that stores each level exponentially smoothed: every new level moves the last stored
 * level by 1/smoothing of the difference (smoothing 4: from 30 toward 60 gives 37.5). Smoothing 1
 * or less stores levels as given; the first level is always stored as given.
 */
public class SmoothedDataSeries extends MemorySeries implements Iterable {

	private double smoothing = 1;

	public SmoothedDataSeries(String name) {
		super(name);
	}

	public void setSmoothing(double smoothing) {
		this.smoothing = smoothing;
	}

	@Override
	public void add(double level, long timeMillis) {
		if (size() > 0 && smoothing > 1) {
			final double last = get(size() - 1).getLevel();
			level = last + (level - last) / smoothing;
		}
		super.add(level, timeMillis);
	}
}
