/*
 * Lays out each small widget under AT_MOST bounds and checks the size it picks. It then draws the
 * widget before and after a value change to show the value reaches the pixels. The page indicator
 * and the bar are checked at one probe pixel each. The vertical seek bar is sized exactly and
 * driven by a touch to check that its progress runs upward.
 */
package de.pelnevan.tools.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallWidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AttributeSet attrs = Robolectric.buildAttributeSet().build();

	private static void layout(View view, int width, int height) {
		// AT_MOST lets each widget choose its own size within the bound, so the asserted sizes are
		// the widget's own rule, not the bound.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		// The view is laid out at its measured size; draw relies on this, because it sizes the
		// bitmap from getWidth and getHeight, which stay 0 before layout.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void widgetsMeasureAndDrawTheirValues() {
		SoundLevelView level = new SoundLevelView(context, attrs);
		layout(level, 320, 300);
		assertEquals(320, level.getWidth());
		assertEquals(40, level.getHeight()); // 40 dp at mdpi
		level.setValue(30);
		Bitmap low = draw(level);
		level.setValue(90);
		assertFalse(draw(level).sameAs(low));

		ViewDB gauge = new ViewDB(context, attrs);
		layout(gauge, 300, 200);
		// The gauge comes out square at 200, the smaller of the two bounds.
		assertEquals(200, gauge.getWidth());
		assertEquals(200, gauge.getHeight());
		gauge.setValue(20);
		low = draw(gauge);
		gauge.setValue(100);
		assertFalse(draw(gauge).sameAs(low));

		HorizontalBar bar = new HorizontalBar(context, attrs);
		layout(bar, 320, 300);
		bar.setColor(Color.RED);
		bar.setValue(0.5); // the default scale 0..2 ends the bar at a quarter of the width
		// At 0.5 the bar ends near x = 80 of 320, so x = 200 is not red; at 1.5 it ends near 240
		// and covers x = 200.
		assertNotEquals(Color.RED, draw(bar).getPixel(200, bar.getHeight() / 2));
		bar.setValue(1.5);
		assertEquals(Color.RED, draw(bar).getPixel(200, bar.getHeight() / 2));

		RSPageIndicator pages = new RSPageIndicator(context, attrs);
		layout(pages, 320, 300);
		assertEquals(10, pages.getHeight()); // a thirty-second of the width
		pages.setActivePage(1);
		// x = 135 on the middle row (y = 5 of 10) is read once with page 1 active and once with
		// page 0 active, and the test expects the two colours to differ.
		int firstDash = draw(pages).getPixel(135, 5);
		pages.setActivePage(0);
		assertNotEquals(firstDash, draw(pages).getPixel(135, 5));

		RSAdView ad = new RSAdView(context, attrs);
		layout(ad, 320, 300);
		assertEquals(40, ad.getHeight()); // an eighth of the width

		VerticalSeekBar seekBar = new VerticalSeekBar(context, attrs);
		seekBar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		seekBar.layout(0, 0, 40, 400);
		assertEquals(400, seekBar.getMeasuredHeight());
		// A move at y = 100 of 400 px sits a quarter down from the top, so with the default
		// maximum of 100 the progress is 100 × (1 − 0.25) = 75; no down event precedes it.
		seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 100, 0));
		assertEquals(75, seekBar.getProgress()); // the top of the bar is the maximum
		// The result is not checked; this only shows that drawing after the touch does not throw.
		draw(seekBar);
	}
}
