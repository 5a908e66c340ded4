/*
 * Reduces a stream of samples to one point per window: the window's maximum, written to the series
 * at the window's midpoint once a later sample falls past the window.
 */
package app.chart;

public class IntervalRecorder implements SeriesSink {

	private double minValue = Double.MAX_VALUE;
	private double maxValue = -Double.MAX_VALUE;
	private long windowStart = 0;
	private DataSeries series;
	private long windowLength = 5000; // in ms
	
	public IntervalRecorder() {
	}
	
	@Override
	public void setSeries(DataSeries series) {

		this.series = series;
	}

	@Override
	public void add(double y, long x) {

		// stats
		if (windowStart == 0) {
			windowStart = x;
		} else if (x - windowStart > windowLength) {
			if (series != null) {
				series.add(maxValue, windowStart + windowLength / 2);
			}
			minValue = Double.MAX_VALUE;
			maxValue = -Double.MAX_VALUE;

			windowStart = x;
		}

		if (y > maxValue) {
			maxValue = y;
		}

		if (y < minValue) {
			minValue = y;
		}
	}

	@Override
	public DataSeries getSeries() {
		return series;
	}
	
	@Override
	public void clear() {
		
		if(this.series != null)
			this.series.clear();
		
	}

}
