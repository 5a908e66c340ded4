/*
 * Stores Measurement segments in insertion order and widens running bounds on each add: earliest
 * start, lowest range1 and highest range2. Segments are read back by position.
 */
package app.chart;

import syvaro.Measurement;

import java.util.ArrayList;
import java.util.List;

public class ArraySegmentList implements SegmentList{

	// reduced point rows
	protected final List segments = new ArrayList();
	
	protected long minStart = Long.MAX_VALUE;
	protected long minEnd = Long.MIN_VALUE;
	protected double minLow = Long.MAX_VALUE;
	protected double maxHigh = Long.MIN_VALUE;
	
	public ArraySegmentList()
	{
		
	}
	
	// adds a segment and updates the bounds
	public void add(long start, long end, double average, double range1, double range2)
		{
		// Measurement receives the average last, after the two range values, so its argument order
		// differs from add's.
		Measurement m = new Measurement(start, end, range1, range2, average);
		
		segments.add(m);
	
		if(minStart>start) minStart = start;
		if(minEnd>end) minEnd = end;
		if(maxHigh<range2) maxHigh = range2;
		if(minLow>range1) minLow = range1;
		}
	
	public Measurement get(long position)
		{
		return (Measurement)segments.get((int) position);		
		}
	
	public long size()
		{
		return segments.size();
		}


}
