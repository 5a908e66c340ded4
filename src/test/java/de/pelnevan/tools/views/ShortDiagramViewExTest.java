/*
 * Draws a 200×120 ShortDiagramViewEx once while it is empty and once after it gets fifty equal
 * samples. It then compares, pixel by pixel, how many pixels changed in the top half and in the
 * mirrored rows of the bottom half.
 */
package de.pelnevan.tools.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.chart.MemorySeries;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortDiagramViewExTest {

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawsEachSampleAsALineSymmetricToTheMiddle() {
		ShortDiagramViewEx view = new ShortDiagramViewEx(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 120);
		// The empty drawing is the baseline, so background and frame pixels never count as
		// changed.
		Bitmap empty = draw(view);

		MemorySeries series = new MemorySeries("levels");
		for (int i = 0; i < 50; i++) {
			series.add(40, 1000L * i);
		}
		view.setDiagramDataSeries(series);
		Bitmap drawn = draw(view);

		int changedTop = 0, changedBottom = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 60; y++) {
				changedTop += drawn.getPixel(x, y) != empty.getPixel(x, y) ? 1 : 0;
				// Row 119 − y mirrors row y across the middle of the 120 rows, e.g. row 0 pairs
				// with row 119 and row 59 with row 60.
				changedBottom += drawn.getPixel(x, 119 - y) != empty.getPixel(x, 119 - y) ? 1 : 0;
			}
		}
		// 49 × 20 = 980 changed pixels expects about twenty per step between the fifty samples;
		// the 98-pixel tolerance allows up to two unequal pixels per step between the halves.
		assertTrue(changedTop > 49 * 20);
		assertEquals(changedTop, changedBottom, 49 * 2);
	}
}
