/*
 * Checks that SeriesReducer keeps each time bucket's mean and max.
 */
package app.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syvaro.Measurement;

public class SeriesReducerTest {

	@Test
	public void rowsAndBucketsKeepTheirMeanAndMax() {
		final MemorySeries series = new MemorySeries("max");
		for (int i = 1; i <= 8; i++) {
			// Points 1 to 3 fall at 1 to 3 s and points 4 to 8 at 10 to 14 s. The 0 to 5 s row
			// therefore holds 10, 20 and 30 (mean 20, max 30), and the last row holds 40 to 80
			// (mean 60, max 80).
			series.add(10 * i, 1000L * i + (i > 3 ? 6000 : 0));
		}
		final SegmentList rows = SeriesReducer.toSegments(series, 0, 20000, 5000);
		final Measurement first = rows.get(0);
		final Measurement last = rows.get(rows.size() - 1);
		assertEquals(20, first.getMeanValue(), 0.001);
		assertEquals(30, first.getMaxValue(), 0.001);
		assertEquals(60, last.getMeanValue(), 0.001);
		assertEquals(80, last.getMaxValue(), 0.001);

		assertEquals(20, SeriesReducer.downsampleAverage(series, 0, 16000, 2).get(0).getLevel(), 0.001);
	}
}
