/*
 * Checks that a max series written to CSV and read back keeps its point count, its point times and
 * its time range.
 */
package app.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syvaro.NoiseSample;

@RunWith(RobolectricTestRunner.class)
public class MemorySeriesTest {

	@Test
	public void csvRoundTripKeepsEveryPoint() {
		MemorySeries series = new MemorySeries("max");
		series.add(41.5, 1000L);
		series.add(63.25, 6000L);
		series.add(38.0, 11000L);

		MemorySeries loaded = new MemorySeries("max");
		// The loaded series starts empty, so every point it holds comes from the CSV text.
		loaded.loadCsv(series.toCsv());

		assertEquals(3, loaded.size());
		for (int i = 0; i < 3; i++) {
			NoiseSample a = series.get(i), b = loaded.get(i);
			assertEquals(a.timeMillis, b.timeMillis);
			assertEquals(Math.round(a.level), b.level, 0.0); // stored as whole dB
		}
		assertEquals(1000L, loaded.getMinTime());
		assertEquals(11000L, loaded.getMaxTime());
	}
}
