/*
 * Renders ClockView into bitmaps and feeds it touch events. It checks that each clock style draws
 * recorded levels and periods, that the alarm hand shows only when enabled, and that a swipe or a
 * drag on the ring reaches the right callback. The default time zone is fixed for each test and
 * restored afterwards, so times map to the same hand angles on any machine.
 */
package de.pelnevan.tools.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.views.ViewGestureListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockViewTest {

	private static final long HOUR = 3600000L;
	/**
	 * Holds the zone in force before the test, so tearDown can put it back.
	 */
	private TimeZone savedZone;

	@Before
	public void setUp() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	private ClockView layoutClock() {
		// Measured and laid out at exactly 400 × 400, so the centre is (200, 200), which the pixel
		// and touch coordinates below depend on.
		ClockView view = new ClockView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		return view;
	}

	private static Bitmap draw(ClockView view) {
		// The bitmap matches the view's size, so whole drawings can be compared with sameAs.
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawsEachStyleWithSpanSegmentsAndAlarmHand() {
		ClockView view = layoutClock();
		long time = 1704081600000L; // 2024-01-01 09:00 at GMT+5: the hour hand points left
		view.setTime(time);
		view.setDate(time);
		view.setPeriodStart(time - HOUR);
		view.setPeriodStop(time + 8 * HOUR);
		view.setAlertTime(3 * HOUR); // ms of day: the alarm hand points right
		List<Sample> levels = new ArrayList<>();
		// Three 20-minute samples (1,200,000 ms each) cover the hour before time, with values 40,
		// 50 and 60.
		for (int i = 0; i < 3; i++) {
			Sample sample = new Sample();
			sample.setStartTime(time - HOUR + i * 1200000L);
			sample.setEndTime(time - HOUR + (i + 1) * 1200000L);
			sample.setValue(40 + 10 * i);
			levels.add(sample);
		}
		Segment recorded = new Segment();
		recorded.setStartTime(time - HOUR);
		recorded.setEndTime(time);
		recorded.setColor(0xff00ff00);

		// For every style, a drawing without segments or periods must differ from one with them.
		// The style name is the failure message.
		for (ClockView.ClockStyle style : ClockView.ClockStyle.values()) {
			view.setClockStyle(style);
			view.setSegments(new ArrayList<>());
			view.clearTimePeriods();
			Bitmap bare = draw(view);
			view.setSegments(levels);
			view.addTimePeriod(recorded);
			assertFalse(style.name(), draw(view).sameAs(bare));
		}

		view.setClockStyle(ClockView.ClockStyle.ANALOG);
		view.setDrawAlarm(false);
		// Pixel (270, 201) lies just right of the centre, on the alarm hand's path at 3 o'clock
		// and away from the hour hand pointing left.
		int withoutAlarm = draw(view).getPixel(270, 201);
		view.setDrawAlarm(true);
		assertNotEquals(withoutAlarm, draw(view).getPixel(270, 201));
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are both 0, and meta state is 0.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void swipeChangesDayAndRingDragMovesAlarm() {
		ClockView view = layoutClock();
		int[] days = new int[2];
		view.setNextDayCommand(() -> days[0]++);
		view.setPrevDayCommand(() -> days[1]++);
		// Moving right to left from x 300 to x 100 counts one next day and no previous day.
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 200));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 205));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 210));
		assertEquals(1, days[0]);
		assertEquals(0, days[1]);

		long[] alarm = new long[1];
		view.setOnAlarmChangedListener(new ViewGestureListener() {
			public void onViewPressed(View v, long duration, boolean longclick) {
			}

			public void onViewReleased(View v, long duration, boolean longclick) {
			}

			public void onViewMoved(View v, long duration, boolean flingEvent) {
				alarm[0] = duration;
			}
		});
		// Extended motion events are switched on before the drag.
		view.setUseMotionEventsEx(true);
		view.setAlertTime(21 * HOUR);
		// grab the ring at 9 o'clock and drag to 6 o'clock: the evening alarm stays in the evening
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200 - 184, 200));
		// 184 px from the centre lies on the ring. Moving from 9 o'clock to 6 o'clock is a quarter
		// turn back, 3 hours on a 12-hour face, so 21 h becomes 18 h.
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 200 + 184));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 200 + 184));
		// The listener receives 18 × 3,600,000 = 64,800,000 ms of the day.
		assertEquals(18 * HOUR, alarm[0]);
	}
}
