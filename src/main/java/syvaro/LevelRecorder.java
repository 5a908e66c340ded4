/*
 * Declares a store of levels that takes samples as a millisecond time plus a level and returns
 * them as a DataSeries.
 */
package syvaro;

import app.chart.DataSeries;

public interface LevelRecorder {
	public void reset();
	public long getSize();
	public long getSpanMillis();
	public void appendSample(long timeMillis, double level);
	public void recordSample(long timeMillis, double level);
	public DataSeries getSamples();
	public long getFirstMillis();
	public long getLastMillis();
	public boolean offerSample(long timeMillis, double level);
	public void storeSample(long timeMillis, double level);
}
