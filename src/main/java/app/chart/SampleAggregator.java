/*
 * Splits incoming samples into fixed windows. A window is opened by a sample and closed when a
 * later sample arrives more than windowLength ms after its start. Each closed window's min and max
 * go to their series at the window's midpoint.
 */
package app.chart;

// collects the min and max value of each time window into separate series
public class SampleAggregator {

	private double minValue = Double.MAX_VALUE;
	private double maxValue = -Double.MAX_VALUE;
	private long windowStart = 0;
	DataSeries maxSeries;
	DataSeries minSeries;
	private long windowLength = 5000; // in ms
	
	public void add(double y, long x) {


		// stats
		if (windowStart == 0) {
			windowStart = x;
		} else if (x - windowStart > windowLength) {
			if (minSeries != null && minValue!= Double.MAX_VALUE) {
				minSeries.add(minValue, windowStart + windowLength / 2);
			}
			
			if (maxSeries != null && maxValue != -Double.MAX_VALUE) {
				maxSeries.add(maxValue	, this.windowStart + this.windowLength/2);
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

	public void clear() {
		
		if(this.maxSeries != null)
			this.maxSeries.clear();
		
		if(this.minSeries != null)
			this.minSeries.clear();
	}

	public void setWindowLength(long windowLength) {
		this.windowLength = windowLength;
	}

	public void setMaxSeries(DataSeries maxSeries) {
		this.maxSeries = maxSeries;
	}

	public void setMinSeries(DataSeries minSeries) {
		this.minSeries = minSeries;
	}

	
}
