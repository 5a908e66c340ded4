/*
 * Draws a round dial gauge whose 270-degree scale opens at the bottom and is labelled 0 to 120,
 * with a red needle for the current value and the value shown as text. Each onDraw derives the arc
 * bounds and radii from the measured size, then draws the scale, the text and the needle in that
 * order; nothing is cached between frames. The paints are created once, and drawScale resets their
 * text size and stroke widths from the bounds on every draw. onMeasure keeps the view square.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class ViewDB extends View {

	private Paint outerPaint;
	private Paint arcPaint;
	private Paint basePaint;
	private Paint textPaint;
	private Paint needlePaint;
	private Paint majorTickPaint;
	private Paint minorTickPaint;


	private double value = 0;
	/**
	 * Formats values with exactly one decimal, so 42.36 shows as "42.4 db".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat(
			"0.0");


	/**
	 * levels below is the same array, so changing an element here changes the drawn scale.
	 */
	public final int[] scaleValues = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90,
			100, 110, 120 };
	private final int[] levels = scaleValues;

	/**
	 * Reused on each draw, inset 5 px from every view edge.
	 */
	private final RectF arcBounds = new RectF();

	public ViewDB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public ViewDB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * Maps value linearly onto 270 degrees starting at 135, the start of the arc: value 40 gives
	 * 40 / (120 / 270) = 90 degrees, so the needle points at 225 degrees, up and to the left. The
	 * angle is not clamped, so values outside 0 to 120 point beyond the ends of the arc. The
	 * needle runs between radius1 and radius2; onDraw passes the outer radius and the label
	 * radius.
	 */
	private void drawNeedle(Canvas canvas, RectF bounds, float radius1,
			float radius2, float fromAngle, float arcLength, int[] levels) {

		int maxLevel = this.levels[this.levels.length - 1];

		float centerX = bounds.left + bounds.right / 2;
		float centerY = bounds.top + bounds.bottom / 2;

		float tempDegree = (float) ((this.value) / (maxLevel / 270f));
		float needleFromAngle = tempDegree + 135;
		// draw the the needle
		float needleStartX = centerX
				+ ((float) (radius1 * Math.cos(Math.toRadians(needleFromAngle))));
		float needleStartY = centerY
				+ ((float) (radius1 * Math.sin(Math.toRadians(needleFromAngle))));
		float needleStopX = centerX
				+ ((float) (radius2 * Math.cos(Math.toRadians(needleFromAngle))));
		float needleStopY = centerY
				+ ((float) (radius2 * Math.sin(Math.toRadians(needleFromAngle))));
		canvas.drawLine(needleStartX, needleStartY, needleStopX, needleStopY,
				needlePaint);
	}

	/**
	 * Ticks start at fromAngle and step clockwise. With 13 levels there are 60 steps of 270 / 60 =
	 * 4.5 degrees, and i runs 0 to 60 inclusive, so both ends get a tick. Every fifth tick is a
	 * major tick from radius1 to radius2 with a label at radius3; minor ticks run from radius1
	 * only halfway to radius2.
	 */
	private void drawScale(Canvas canvas, RectF bounds, float radius1,
			float radius2, float radius3, float fromAngle, float arcLength,
			int[] levels) {

		// Sizes follow the bounds width, so a 190 px wide arc gets 11.875 px labels, minor ticks
		// of about 1.48 px and major ticks of about 2.97 px.
		float labelTextSize = bounds.width() / 16;
		textPaint.setTextSize(labelTextSize);

		float minorStroke = bounds.width() / 128;
		minorTickPaint.setStrokeWidth(minorStroke);
		float majorStroke = bounds.width() / 64;
		majorTickPaint.setStrokeWidth(majorStroke);

		float degreeAngle;

		// draw main arc
		canvas.drawArc(bounds, fromAngle, arcLength, false, arcPaint);

		float startX;
		float startY;
		float stopX;
		float stopY;

		float centerX = bounds.left + (bounds.right - 2) / 2;
		float centerY = bounds.top + (bounds.bottom - 2) / 2;

		degreeAngle = arcLength / ((this.levels.length - 1) * 5);
		float degreeStart = fromAngle;
		int parts = (this.levels.length - 1) * 5;
		int valueIndex = 0;
		// Midpoint between the outer and inner tick radii, where minor ticks end.
		float r = radius2 + ((radius1 - radius2) / 2);
		for (int i = 0; i <= parts; i++) {

			if (i % 5 == 0) {
				// draw a major tick every 5 ticks
				startX = centerX
						+ ((float) (radius1 * Math.cos(Math
								.toRadians(degreeStart))));
				startY = centerY
						+ ((float) (radius1 * Math.sin(Math
								.toRadians(degreeStart))));
				stopX = centerX
						+ ((float) (radius2 * Math.cos(Math
								.toRadians(degreeStart))));
				stopY = centerY
						+ ((float) (radius2 * Math.sin(Math
								.toRadians(degreeStart))));
				canvas.drawLine(startX, startY, stopX, stopY, majorTickPaint);

				// calculate the appropriate label position;
				startX = centerX
						+ ((float) (radius3 * Math.cos(Math
								.toRadians(degreeStart))));
				startY = centerY
						+ ((float) (radius3 * Math.sin(Math
								.toRadians(degreeStart))));

				// valueIndex advances only on major ticks, so tick 5k is labelled levels[k].
				String vAxisLabel = String.valueOf(this.levels[valueIndex]);

				// get appropriate displacement for the label
				Rect textBounds = new Rect();
				textPaint.getTextBounds(vAxisLabel, 0, vAxisLabel.length(),
						textBounds);
				// Offsetting by the text's center puts the label's center on the point at radius3.
				float displacementX = textBounds.exactCenterX();
				float displacementY = textBounds.exactCenterY();

				canvas.drawText(String.valueOf(this.levels[valueIndex]), startX
						- displacementX, startY - displacementY, textPaint);

				valueIndex++;

			} else {
				// draw the minor ticks in between the major ticks
				startX = centerX
						+ ((float) (radius1 * Math.cos(Math
								.toRadians(degreeStart))));
				startY = centerY
						+ ((float) (radius1 * Math.sin(Math
								.toRadians(degreeStart))));
				stopX = centerX
						+ ((float) (r * Math.cos(Math.toRadians(degreeStart))));
				stopY = centerY
						+ ((float) (r * Math.sin(Math.toRadians(degreeStart))));
				canvas.drawLine(startX, startY, stopX, stopY, minorTickPaint);
			}

			degreeStart += degreeAngle;
		}

	}

	/**
	 * Centers the formatted value horizontally on the center point and lifts it by a third of
	 * radius1.
	 */
	private void drawValueText(Canvas canvas, RectF bounds, float radius1,
			float value) {

		float centerX = bounds.left + bounds.right / 2;
		float centerY = bounds.top + bounds.bottom / 2;

		String vAxisLabel = (String.valueOf(decimalFormat.format(value)) + " db");

		// get appropriate displacement for the label
		Rect textBounds = new Rect();
		textPaint.getTextBounds(vAxisLabel, 0, vAxisLabel.length(), textBounds);
		float displacementX = textBounds.exactCenterX();
		float displacementY = textBounds.exactCenterY();

		canvas.drawText(vAxisLabel, centerX - displacementX, centerY
				- displacementY - (radius1 / 3), textPaint);

	}

	/**
	 * Uses the parent's size, or 200 px when the parent sets no limit.
	 */
	private int measureSize(int measureSpec) {
		int result;

		// Decode the measurement specifications
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size if no constraints
			result = 200;
		} else {
			// Return the size specified
			result = specSize;
		}

		return result;
	}

	/**
	 * Initialize the color paints for all drawings
	 */
	protected void initPaints() {

		// ensure the view is focusable to receive key events
		setFocusable(true);

		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setColor(Color.WHITE);
		basePaint.setStrokeWidth(1);
		basePaint.setStyle(Paint.Style.STROKE);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStrokeWidth(3);
		arcPaint.setStyle(Paint.Style.STROKE);

		minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		minorTickPaint.setColor(Color.WHITE);
		minorTickPaint.setStrokeWidth(3);
		minorTickPaint.setStyle(Paint.Style.STROKE);

		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setColor(Color.WHITE);
		outerPaint.setStrokeWidth(6);
		outerPaint.setStyle(Paint.Style.STROKE);

		majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		majorTickPaint.setColor(Color.WHITE);
		majorTickPaint.setStrokeWidth(9);
		majorTickPaint.setStyle(Paint.Style.STROKE);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.RED);
		needlePaint.setStrokeWidth(6);
		needlePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(28);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();

		this.arcBounds.left = 5;
		this.arcBounds.top = 5;
		this.arcBounds.right = viewWidth - (5);
		this.arcBounds.bottom = viewHeight - (5);

		// For a 200 px view the bounds run 5 to 195 and radColor is 95. Major ticks run from 95
		// down to 85.5, minor ticks end at 90.25, and the labels and the needle's inner end sit at
		// 71.25.
		float radColor = (arcBounds.bottom - 5) / 2;
		float radUser = radColor * (float) (1);
		float radText = radColor * (float) (0.75);
		float radNeedle2 = radColor * (float) (0.90);

		drawScale(canvas, this.arcBounds, radUser, radNeedle2, radText, 135,
				270, this.levels);
		// Relies on drawScale having just set the text size on the shared textPaint.
		drawValueText(canvas, this.arcBounds, radUser, (float) this.value);
		drawNeedle(canvas, this.arcBounds, radUser, radText, 135, 270,
				this.levels);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		// Uses the smaller side for both dimensions so the circular arc fits.
		int minimumSize = Math.min(width, height);

		setMeasuredDimension(minimumSize, minimumSize);
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(double value) {
		// Only stores the value; no invalidate happens here, so the gauge shows it on the next
		// redraw.
		this.value = value;
	}

}
