/*
 * Holds a start and end position into a series; both stay 0 until set.
 */
package app.chart;

public class IndexRange {

	// indexes relevant to current range
	private long start;
	private long end;
	
	public long getEnd() {
		return end;
	}
	public long getStart() {
		return start;
	}
	public void setEnd(long last) {
		this.end = last;
	}
	public void setStart(long first) {
		this.start = first;
	}

}
