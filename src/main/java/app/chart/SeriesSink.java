package app.chart;

public interface SeriesSink {

	// receives values and writes them into a DataSeries
	
	void setSeries(DataSeries series);
	/**
	 * y is the value, x its timestamp in milliseconds.
	 */
	void add(double y, long x);
	void clear();
	DataSeries getSeries();
	
	
	
	
	
}
