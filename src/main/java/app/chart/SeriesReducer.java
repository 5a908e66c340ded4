package app.chart;

import syvaro.NoiseSample;

/**
 * Reduces a series for drawing: bucketed downsampling, trimming to a time range, and splitting
 * into rows at pauses. Downsampling only runs when fewer than twice as many samples as points are
 * asked for, e.g. 100 samples for 60 points; otherwise the input comes back unchanged.
 */
public abstract class SeriesReducer {

	// interval mean for reducing series to return a group of mean values. only measurements in between the start and end time are considered
	public static DataSeries downsampleAverage(DataSeries series, long startTime, long endTime, long numberOfSamples) {

		// series reduced to the range plus the neighbouring points
		DataSeries preSeries = reduceToRange(series, startTime, endTime);

		// only downsample when the series is large enough
		if (numberOfSamples < preSeries.size() * 2) {

			// calculate bucket size
			long bucketSize = (endTime - startTime) / numberOfSamples;

			// init intermediates
			int seriesPos = 0;
			// Buckets span (end - start) / numberOfSamples ms, e.g. 3,600,000 ms over 120 samples
			// gives 30,000 ms. A start time of 0 means no bucket is open yet.
			long bucketStartTime = 0;
			int pointCount = 0;
			double bucketSum = 0;

			DataSeries reducedSeries = new MemorySeries("Compressed Data");

			// loop through relevant points
			while (seriesPos < preSeries.size()) {

				NoiseSample currentPoint = preSeries.get(seriesPos);

				// first point so store start time
				if (bucketStartTime == 0) {
					bucketStartTime = currentPoint.timeMillis;
				}

				// new bucket needed
				else if (currentPoint.timeMillis - bucketStartTime > bucketSize) {

					// A bucket closes when a point lies more than bucketSize after its start, and
					// is stamped with that start time.
					reducedSeries.add(bucketSum / pointCount, bucketStartTime);

					// reset bucket intermediates
					bucketStartTime = currentPoint.timeMillis;
					pointCount = 0;
					bucketSum = 0;
				}

				// add current point to running totals
				pointCount ++;
				bucketSum += currentPoint.level;

				// increase counters
				seriesPos++;

			}

			if (pointCount > 0) {
				reducedSeries.add(bucketSum / pointCount, bucketStartTime);
			}

			return reducedSeries;
		}

		return preSeries;
	}

	// interval max for reducing series to return a group of max values. only measurements in between the start and end time are considered
	public static DataSeries downsampleMax(DataSeries series, long startTime, long endTime, long numberOfSamples) {

		// first find the index range of the relevant values
		IndexRange indexes = findIndexRange(series, startTime, endTime);

		// only downsample when the series is large enough
		if (numberOfSamples < series.size() * 2) {
			
			// Unlike downsampleAverage, this walks the original series over the indexes from
			// findIndexRange.
			NoiseSample currentPoint;

			// calculate bucket size
			long bucketSize = (endTime - startTime) / numberOfSamples;

			// init intermediates
			long bucketStartTime = 0;
			// Double.MIN_VALUE is the smallest positive double, so a bucket maximum never falls
			// below it.
			double highestLevel = Double.MIN_VALUE;
			DataSeries reducedSeries = new MemorySeries("Compressed Data");

			// loop through relevant points
			for (int pos = (int) indexes.getStart(); pos <= indexes.getEnd(); pos++) {

				currentPoint = series.get(pos);

				// first point so store start time
				if (bucketStartTime == 0) {
					bucketStartTime = currentPoint.timeMillis;
				}

				// new bucket needed create new multipoint
				else if (currentPoint.timeMillis - bucketStartTime > bucketSize) {

					reducedSeries.add(highestLevel, bucketStartTime);

					// reset bucket intermediates
					bucketStartTime = currentPoint.timeMillis;
					highestLevel = Double.MIN_VALUE;
				}

				// set new highest value
				if (currentPoint.level > highestLevel) {
					highestLevel = currentPoint.level;
				}

			}

			if (bucketStartTime != 0) {
				reducedSeries.add(highestLevel, bucketStartTime);
			}

			return reducedSeries;
		}

		return series;
	}

	// interval min for reducing series to return a group of min values. only measurements in between the start and end time are considered
	public static DataSeries downsampleMin(DataSeries series, long startTime, long endTime, long numberOfSamples) {

		// first find the index range of the relevant values
		IndexRange indexes = findIndexRange(series, startTime, endTime);

		// only downsample when the series is large enough
		if (numberOfSamples < series.size() * 2) {
			
			// Five minutes are added to the span, e.g. (3,600,000 + 300,000) / 120 gives 32,500
			// ms.
			NoiseSample currentPoint;

			// calculate bucket size, 5 minutes are added to the end
			long bucketSize = (endTime + 60 * 1000 * 5 - startTime) / numberOfSamples;

			// init intermediates
			long bucketStartTime = 0;
			double lowestLevel = Double.MAX_VALUE;
			DataSeries reducedSeries = new MemorySeries("Compressed Data");

			// loop through relevant points
			for (int pos = (int) indexes.getStart(); pos <= indexes.getEnd(); pos++) {

				currentPoint = series.get(pos);

				// first point so store start time
				if (bucketStartTime == 0) {
					bucketStartTime = currentPoint.timeMillis;
				}

				// new bucket needed create new multipoint
				else if (currentPoint.timeMillis - bucketStartTime > bucketSize) {

					reducedSeries.add(lowestLevel, bucketStartTime);

					// reset bucket intermediates
					bucketStartTime = currentPoint.timeMillis;
					lowestLevel = Double.MAX_VALUE;
				}

				// set new lowest value
				if (currentPoint.level < lowestLevel) {
					lowestLevel = currentPoint.level;
				}

			}

			if (bucketStartTime != 0) {
				reducedSeries.add(lowestLevel, bucketStartTime);
			}

			return reducedSeries;
		}

		return series;
	}

	/**
	 * Start is one before the first in-range point and end one past the last, capped at size - 1.
	 * Start stays 0 when nothing matches or the first match is index 0. With no match the end is
	 * size - 1.
	 */
	public static IndexRange findIndexRange(DataSeries series2, long startTime, long endTime) {

		IndexRange range = new IndexRange();

		long lastGood = series2.size();
		boolean first = false;

		for (int pos = 0; pos < series2.size(); pos++) {

			long xValue = series2.get(pos).timeMillis;

			if (xValue >= startTime && xValue <= endTime) {
				if (!first) {

					// mind the overflow
					if (pos > 0) {
						// Index 0 has no preceding point to include.
						range.setStart(pos - 1);
					}

					first = true;
				}
				lastGood = pos;
			}
		}

		// Step one past the last match only if that index exists.
		if (lastGood < series2.size() - 1) {
			range.setEnd(lastGood + 1);
		}

		else {
			range.setEnd(series2.size() - 1);
		}

		return range;
	}

	/**
	 * Copies in-range points plus at most one neighbour on each side. The samples are not copied,
	 * and addPoint rewrites their originLevel against this new series.
	 */
	public static DataSeries reduceToRange(DataSeries series, long startTime, long endTime) {

		DataSeries reducedSeries = new MemorySeries("Reduced Data");
		int lastGood = series.size();
		boolean first = false;

		for (int pos = 0; pos < series.size(); pos++) {

			NoiseSample currentpoint = series.get(pos);

			if (currentpoint.timeMillis >= startTime && currentpoint.timeMillis <= endTime) {
				if (!first) {

					// mind the overflow
					if (pos > 0) {
						reducedSeries.addPoint(series.get(pos - 1));
					}

					first = true;
				}
				lastGood = pos;
				reducedSeries.addPoint(currentpoint);
			}
		}

		// mind the overflow, add the next value after the range too if available
		if (lastGood < series.size() - 1) {
			reducedSeries.addPoint(series.get(lastGood + 1));
		}

		return reducedSeries;
	}

	/**
	 * Starts a new row at a point more than pauseThreshold ms after the row start. Each row ends
	 * at the last point before the break and records average, min and max.
	 */
	@SuppressWarnings("unchecked")
	// creates a List of Segments from a List of Points
	public static SegmentList toSegments(DataSeries series, long startTime, long endTime, long pauseThreshold) {
		// first shorten the series to only relevant values
		DataSeries reducedSeries = reduceToRange(series, startTime, endTime);

		SegmentList rowList = new ArraySegmentList();

		double sumOfPoints = 0;
		double maxLevel = Double.MIN_VALUE;
		double minLevel = Double.MAX_VALUE;
		long startOfRow = 0;
		long lastPointTimestamp = 0;
		int pointsInRow = 0;

		NoiseSample currentPoint;

		for (int i = 0; i < reducedSeries.size(); i++) {

			currentPoint = reducedSeries.get(i);

			if (startOfRow == 0) {
				startOfRow = currentPoint.timeMillis;
			}

			else if ((currentPoint.timeMillis - startOfRow) > pauseThreshold) {


					// minLevel and maxLevel fill the range1 and range2 slots.
					rowList.add(startOfRow, lastPointTimestamp, sumOfPoints / pointsInRow, minLevel, maxLevel);

				// reset variables
				startOfRow = currentPoint.timeMillis;
				sumOfPoints = 0;
				maxLevel = Double.MIN_VALUE;
				minLevel = Double.MAX_VALUE;
				pointsInRow = 0;
			}

			lastPointTimestamp = currentPoint.timeMillis;
			pointsInRow++;
			sumOfPoints += currentPoint.level;
			if (currentPoint.level > maxLevel)
				maxLevel = currentPoint.level;
			if (currentPoint.level < minLevel)
				minLevel = currentPoint.level;

		}

		// add last row if it was not added yet
		if (!(sumOfPoints == 0 || pointsInRow == 0)) {
			// Rows whose level sum is 0 are not written.
			rowList.add(startOfRow, lastPointTimestamp, sumOfPoints / pointsInRow, minLevel, maxLevel);
		}

		return rowList;
	}

}
