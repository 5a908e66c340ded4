package syvaro;

import app.chart.DataSeries;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static level statistics over a DataSeries of noise samples.
 */
public abstract class NoiseStatistics {

	private final static Logger logger = Logger.getLogger(NoiseStatistics.class.getName());
	
	/**
	 * Root mean square of the levels over the given segments.
	 * @param series the data series
	 * @param segments the segments
	 * @return the root mean square, or 0 if a segment is not found in the series
	 */
	public static double rootMeanSquareOfSegments(DataSeries series, List segments) {
		double result = 0.0;
		if (series != null && series.size() > 0) {
			long count = 0;
			for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
				Segment segment = (Segment) iterator.next();
				long startIndex = segment.getStartIndex();
				long stopIndex = segment.getStopIndex();
				final long fromIndex = series.indexOfClosest(startIndex);
				final long toIndex = series.indexOfClosest(stopIndex);
				// A negative index means the segment was not matched. All sums are then discarded
				// and the result is 0.
				if (fromIndex >= 0 && toIndex >= 0) {
					result += sumOfSquaresInRange(series, fromIndex, toIndex);
					// Both ends are included; for example, indexes 3 to 5 count 3 samples.
					// Overlapping segments are counted twice.
					count += (toIndex - fromIndex + 1); 
				}
				else {
					logger.log(Level.WARNING, "start index or stop index not found");
					result = 0.0;
					break;
				}
			}
			// Zero when the segment list is empty. For example, levels 3 and 4 give sqrt((9 + 16)
			// / 2) ≈ 3.54.
			if (count > 0) {
				result = Math.sqrt(result / count);
			}
			else {
				result = 0.0;
			}
		}
		return result;
	}

	/**
     * Calculate the root mean square of the upper 10% of the data.<br>
     *
     * @param samples   the samples
     * @return  the root mean square of the upper 10% of the levels
     */
    public static double topDecileRms(final DataSeries samples) {
    	double result = 0;
    	if (samples != null) {
			java.util.List points = samples.getPoints();
			// Sorts the points by ascending level; equal levels compare as 0.
			Collections.sort(points, new Comparator() {
		
			    public int compareLevels(final NoiseSample item0, final NoiseSample item1) {
			        int result = 0;
			        if (item0.getLevel() < item1.getLevel()) {
			            result = -1;
			        }
			        else if (item0.getLevel() > item1.getLevel()) {
			            result = 1;
			        }
			        return result;
			    }
			
			    public int compare(final Object value0, final Object value1) {
				     return compareLevels((NoiseSample) value0,(NoiseSample) value1);
			    }
			});
			long pointCount = points.size();
			long fromIndex;
			result = 0.0;
			// The first index of the top 10%; for example, 25 points start at 22, which covers the
			// last 3.
			fromIndex = (long) (pointCount * 0.9);
			for (long i = fromIndex; i < pointCount; i++) {
		    	double temp =  samples.get((int)i).getLevel();
		    	result += temp * temp;
			}
			// The divisor is the point count; for example, 3 points are divided by 3. An
			// empty series gives 0.
			if (pointCount > fromIndex) {
				result = Math.sqrt(result / (pointCount - fromIndex));
			}
    	}
    	return result;
    }

	/**
	 * @param samples the noise value samples
	 * @param fromIndex  the start of range to examine
	 * @param toIndex  the end of range to examine
	 * @return the highest level in the range, at least 0
	 */
	public static double peakInRange(final DataSeries samples, long fromIndex, long toIndex) {
		// Starts at 0, so a range of only negative levels returns 0. Both indexes are included.
		double result = 0.0;
		if (samples != null) {
			for (long i = fromIndex; i <= toIndex; i++) {
				final double level = samples.get((int)i).getLevel();
				if (level > result) {
					result = level;
				}
			}
		}
		return result;
	}

	/**
	 * @param series the data series
	 * @param segments the segments
	 * @return the highest level found within the segments
	 */
	public static double peakOverSegments(DataSeries series, List segments) {
		double result = 0.0;
		if (series != null && series.size() > 0) {
			for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
				Segment segment = (Segment) iterator.next();
				long startIndex = segment.getStartIndex();
				long stopIndex = segment.getStopIndex();
				final long fromIndex = series.indexOfClosest(startIndex);
				final long toIndex = series.indexOfClosest(stopIndex);
				// A missing index stops the scan but keeps the peak found so far, unlike
				// rootMeanSquareOfSegments.
				if (fromIndex >= 0 && toIndex >= 0) {
					final double level = peakInRange(series, fromIndex, toIndex);
					if (level > result) {
						result = level;
					}
				}
				else {
					logger.log(Level.WARNING, "start index or stop index not found");
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param series the data series
	 * @return the minimum level found within the series
	 */
	public static double minimumLevel(final DataSeries series) {
		double result = 0.0;
		if (series != null) {
			long pointCount = series.size();
				if (pointCount == 0) {
				return 0.0;
			}
			for (int i = 0; i < pointCount; i++) {
				double level = series.get(i).getLevel();
				if (i == 0 || level < result) {
					result = level;
				}
			}
		}
		return result;
	}

	/**
	 * Sum of the squared levels from {@code from} to {@code to}, both included.
	 */
	public static double sumOfSquaresInRange(final DataSeries series, long from, long to) {
		// Indexes are cast to int. If from is greater than to, the result is 0.
		double result = 0.0;
		if (series != null) {
			for (long i = from; i <= to; i++) {
				double level =  series.get((int)i).getLevel();
				result += level * level;
			}
		}
		return result;
	}

}
