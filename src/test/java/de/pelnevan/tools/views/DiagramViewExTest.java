/*
 * Draws a DiagramViewEx into a 600×300 bitmap, with a "max" curve of a hundred one-minute samples
 * and a green period, and counts the pixels of each colour. It then feeds the view synthetic touch
 * events and reads the time window back. A drag shifts the one-hour window, and a double tap
 * narrows it to three minutes around the window's centre.
 */
package de.pelnevan.tools.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.chart.MemorySeries;
import app.views.ColorState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramViewExTest {

	private static final long MINUTE = 60000L;

	/**
	 * Counts only exact ARGB matches, so blended edge pixels of the curve or the period are not
	 * counted.
	 */
	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	private static MotionEvent event(long time, int action, float x) {
		// The down time is always 0 and y is fixed at 150, the vertical middle of the 300 px view,
		// so only x and the event time vary.
		return MotionEvent.obtain(0, time, action, x, 150, 0);
	}

	@Test
	public void drawsSeriesWithPeriodsThenScrollsAndZooms() {
		DiagramViewEx view = new DiagramViewEx(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		long t0 = 1704081600000L;
		MemorySeries series = new MemorySeries("max");
		for (int i = 0; i < 100; i++) {
			// Values cycle 20, 30, 40, 50, 60 every five minutes, so the red curve has vertical
			// extent and is not a flat line.
			series.add(20 + (i % 5) * 10, t0 + i * MINUTE);
		}
		view.addSeries(series, new ColorState(1, Color.RED));
		Segment snoring = new Segment();
		snoring.setStartTime(t0 + 10 * MINUTE);
		snoring.setEndTime(t0 + 20 * MINUTE);
		snoring.setColor(Color.GREEN);
		view.addTimePeriod(snoring);
		// The window covers minutes 0 to 60, so only the first 60 samples fall inside it, and the
		// period at minutes 10–20 spans a sixth of the width, about 100 px.
		view.setStartTime(t0);
		view.setEndTime(t0 + 60 * MINUTE);
		view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 600, 300);

		Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// With the period about 100 px wide, just over ten fully green rows already exceed 1000
		// pixels.
		assertTrue(count(bitmap, Color.GREEN) > 1000);
		assertTrue(count(bitmap, Color.RED) > 100);

		// dragging 100 of 600 px to the left moves the hour window 10 minutes later
		view.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 300));
		view.onTouchEvent(event(20, MotionEvent.ACTION_MOVE, 300));
		view.onTouchEvent(event(40, MotionEvent.ACTION_MOVE, 200));
		view.onTouchEvent(event(60, MotionEvent.ACTION_UP, 200));
		// 100 px is a sixth of 600 px, and a sixth of 60 minutes is 10 minutes, checked to within
		// one second.
		assertEquals(t0 + 10 * MINUTE, view.getStartTime(), 1000);
		assertEquals(60 * MINUTE, view.getEndTime() - view.getStartTime(), 1000);

		// a double tap zooms in to the narrowest window around the centre
		view.onTouchEvent(event(1000, MotionEvent.ACTION_DOWN, 300));
		view.onTouchEvent(event(1050, MotionEvent.ACTION_UP, 300));
		view.onTouchEvent(event(1150, MotionEvent.ACTION_DOWN, 300));
		view.onTouchEvent(event(1200, MotionEvent.ACTION_UP, 300));
		assertEquals(3 * MINUTE, view.getEndTime() - view.getStartTime());
		// Before the zoom the window ran from minute 10 to minute 70, so its centre is minute 40;
		// a 3-minute window centred there starts 90 000 ms earlier.
		assertEquals(t0 + 40 * MINUTE, view.getStartTime() + 90000, 1000);
	}
}
