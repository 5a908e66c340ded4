/*
 * Pairs an anti-aliased Paint, a red 1-pixel outline by default, with a double value. The setters
 * change that one Paint object, which getPaint returns itself rather than a copy.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintConfig {

	// paint and value pair
	private Paint paint;
	private double value;

	public PaintConfig ()
		{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		}
	
	public Paint getPaint() {
		return paint;
	}
	
	public void setColor(int color) {
		paint.setColor(color);
	}
	
	public void setStrokeWidth(float strokeWidth) {
		paint.setStrokeWidth(strokeWidth);
	}
	
	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}
	
	
	
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}

	
}
