/*
 * Draws a scrolling strip chart in which each sample's level is a vertical bar one pixel wide,
 * over a grid of value lines and time lines. On each size change it sets the plot bounds to the
 * whole view and derives a pixels-per-unit scale from the tick range. It then creates three
 * offscreen bitmaps and draws the grid into one of them once. Bars accumulate in a second bitmap
 * that persists between frames: the first draw after a resize paints the visible history, and
 * later draws add only the newest sample, shifting older bars left through the third bitmap once
 * the series is wider than the view. onDraw copies the grid and then the bars onto the view
 * canvas.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import syvaro.NoiseSample;

import app.chart.DataSeries;
import app.chart.MemorySeries;

public class ShortDiagramView extends View {

	private Paint framePaint;
	private Paint axisPaint;
	private Paint textPaint;
	/**
	 * Holds the grid drawn once per size change; onDraw copies it to the view beneath the data
	 * bitmap.
	 */
	private Bitmap gridBitmap;
	/**
	 * Intermediate target for the one-pixel left shift of the data bitmap.
	 */
	private Bitmap scrollBitmap;
	private Canvas scrollCanvas;
	/**
	 * Keeps the bars drawn in earlier frames so later frames only add the newest one; its contents
	 * are lost whenever the bitmaps are rebuilt.
	 */
	private Bitmap dataBitmap;
	private Canvas gridCanvas;
	private Canvas dataCanvas;
	private Paint majorGridPaint;
	private Paint minorGridPaint;
	private Paint tickPaint;
	private Paint alertPaint;
	private Paint greenLinePaint;
	private Paint redLinePaint;
	private Paint bitmapPaint;
	private Paint dataPaint;
	/**
	 * Lowest tick value, which maps to the bottom edge of the plot.
	 */
	private double minValue;
	/**
	 * Pixels per value unit; stays 0 until updateScale runs with a positive size.
	 */
	private float scale;
	private final String[] hourLabels = { "22:00", "23:00", "0:00", "1:00",
			"2:00", "3:00", "4:00", "5:00", "6:00" };

	private final float[] defaultTicks = { 0f, 10f, 20f, 30f, 40f, 50f, 60f,
			70f, 80f, 90f };

	private DataSeries dataSeries;
	private double value = 0;
	private float[] ticks = defaultTicks;
	private final String[] labels = hourLabels;
	/**
	 * True after every size change until the next onDraw, which then paints the whole visible
	 * history instead of only the newest sample.
	 */
	private boolean firstDraw = true;
	private final RectF bounds = new RectF();
	
	public ShortDiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ShortDiagramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	
	/**
	 * Maps the tick range onto the plot height: ticks 0 to 90 on a 300 px tall view give scale 300
	 * / 90, about 3.33 px per unit. A zero-sized view returns early and leaves minValue and scale
	 * unchanged.
	 */
	private void updateScale(final RectF bounds) {
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return;
		
		minValue = ticks[0];
		double maxValue = ticks[ticks.length-1];
		this.scale = (float)(bounds.height()/(maxValue-minValue));
		// reset the ticks array
		ticks = defaultTicks;
	}
	
	private void rebuildBitmaps() {
		// Recycling first sets every bitmap field to null, so the three null checks below always
		// allocate new full-view ARGB bitmaps; Bitmap.createBitmap rejects a zero width or height,
		// so this needs a view with a positive size.
		recycleBitmaps();
		if (gridBitmap == null) {
			gridBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			gridCanvas = new Canvas(gridBitmap);
		}
		if (dataBitmap == null) {
			dataBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			dataCanvas = new Canvas(dataBitmap);
		}
		if (scrollBitmap == null) {
			scrollBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			scrollCanvas = new Canvas(scrollBitmap);
		}
		// The grid is drawn once here, not on each frame; value labels are off because mirrorIt is
		// false.
		drawHorizontalGrid(gridCanvas, bounds, ticks, false);
		drawVerticalGrid(gridCanvas, bounds, labels);
	}
	
	/**
	 * Only the number of labels is used, not their text. With 9 labels there are 48 steps, lines
	 * sit at steps 1 to 47, and every sixth step (7 lines) uses the thicker major paint, one at
	 * each inner label position.
	 */
	private void drawVerticalGrid(Canvas canvas, RectF frameBounds,
			String[] dateLabels) {
		// draw the frame
		canvas.drawRect(frameBounds, framePaint);

		// tick marks and grid
		float verticalLabelSize = frameBounds.height() / 16;
		textPaint.setTextSize(verticalLabelSize);

		// Stroke widths follow the plot height, so a 300 px tall plot gets minor lines of about
		// 0.59 px and major lines of about 1.17 px.
		float minorStroke = frameBounds.height() / 512;
		minorGridPaint.setStrokeWidth(minorStroke);
		float majorStroke = frameBounds.height() / 256;
		majorGridPaint.setStrokeWidth(majorStroke);

		// six grid steps between two labels
		int minorTicks = 6 * (dateLabels.length - 1);
		float dx = frameBounds.width() / (minorTicks);
		for (int i = 1; i <= minorTicks - 1; i++) {
			if (i % 6 == 0) {
				float x = i * dx;
				canvas.drawLine(x, 0, x, frameBounds.height(), majorGridPaint);
			} else {
				float x = i * dx;
				canvas.drawLine(x, 0, x, frameBounds.height(), minorGridPaint);
			}
		}
	}

	/**
	 * Lines are measured up from the bottom edge. With 10 ticks there are 45 steps of height / 45,
	 * lines sit at steps 1 to 44, and every fifth step is a major line for tick values 10 to 80;
	 * the first and last ticks fall on the frame itself.
	 */
	private void drawHorizontalGrid(Canvas canvas, RectF frameBounds,
			float[] gridTicks, boolean mirrorIt) {
		// draw the frame
		canvas.drawRect(frameBounds, framePaint);

		float horizontalLabelSize = frameBounds.height() / 16;
		textPaint.setTextSize(horizontalLabelSize);

		float minorStroke = frameBounds.height() / 512;
		minorGridPaint.setStrokeWidth(minorStroke);
		float majorStroke = frameBounds.height() / 256;
		majorGridPaint.setStrokeWidth(majorStroke);

		float y;
		// When labels are drawn, they sit an eighth of the plot height above their major line.
		float labelOffset = (float) ((frameBounds.bottom - frameBounds.top) / 8.0);
		int valueIndex = 1;
		int minorTicks = 5 * (gridTicks.length - 1);

		float dy = frameBounds.height() / minorTicks;
		for (int i = 1; i <= minorTicks - 1; i++) {
			if (i % 5 == 0) {
				y = i * dy;
				canvas.drawLine(0, frameBounds.height() - y, frameBounds.width(),
						frameBounds.height() - y, majorGridPaint);
				// the value labels are only drawn when requested
				if (mirrorIt) {
					// valueIndex starts at 1 and advances only on major lines, so the label at
					// step 5k shows gridTicks[k].
					String vAxisLabel = String.valueOf(gridTicks[valueIndex]);
					// get appropriate displacement for the label
					Rect textBounds = new Rect();
					textPaint.getTextBounds(vAxisLabel, 0, vAxisLabel.length(),
							textBounds);
					// Subtracting the text's center offsets centers the label on the right edge
					// and on its target height.
					float displacementX = textBounds.exactCenterX();
					float displacementY = textBounds.exactCenterY();

					canvas.drawText(String.valueOf(gridTicks[valueIndex]),
							frameBounds.width() - displacementX, frameBounds
									.height()
									- y - displacementY - labelOffset,
							textPaint);
				}
				valueIndex++;
			} else {
				y = i * dy;
				canvas.drawLine(0, frameBounds.height() - y, frameBounds
						.width(), frameBounds.height() - y, minorGridPaint);
			}

		}
	}

	/**
	 * Each sample becomes a bar from the bottom edge up to its scaled level, one pixel column per
	 * sample, so at most bounds.width() samples fit. Without scrollTransformation it draws the
	 * newest width-many samples from the left edge; with it, only the last sample is drawn.
	 */
	private void drawSeries(final Canvas canvas, final RectF bounds, boolean scrollTransformation) {
		int size = dataSeries.size();
		// Width 300 and 350 samples give startingPoint 50, so samples 50 to 349 land at x 0 to
		// 299. Because of the clamp to 1, sample 0 is never drawn in this mode.
		int startingPoint = (int)(size - bounds.width());
		if(startingPoint<1) startingPoint = 1;
		
		int scrolVal = 0;
		// While the series is narrower than the view, the newest sample goes at x equal to its
		// index (sample 9 at x 9). Once the series is wider, it goes at x equal to the width,
		// after onDraw has shifted the older bars left by one pixel.
		if (scrollTransformation) {
			// only the newest point is drawn, at the right edge
			startingPoint = size-1;
			if(startingPoint>bounds.width()) 
				scrolVal = (int)bounds.width();
			else
				scrolVal = startingPoint;
		} 
		
		// draw the data points
		if (size>0) {
			// An empty series skips drawing, which also covers startingPoint -1 in scroll mode.
			for (int i = startingPoint; i <= size-1; i++) {
				float x = bounds.left + i-startingPoint+scrolVal;
				float yFrom = bounds.height();
				NoiseSample tempDataPoint = dataSeries.get(i);
				// Level 45 with minValue 0 and scale 3.33 on a 300 px plot gives yTo 150, halfway
				// up.
				float yTo = bounds.height() - (float) (tempDataPoint.getLevel() - minValue) * scale;		
				// draw the line from 0 to Y
				canvas.drawLine(x, yFrom, x, yTo, dataPaint);
			}
		}
	}

	/**
	 * Uses the size given by the parent, or 200 px when the parent sets no limit.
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always 100 dp whatever the height spec says; at a display density of 3 this
		// gives 300 px.
		int height = 100;

		setMeasuredDimension(measureSize(widthMeasureSpec),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						height, getResources().getDisplayMetrics()));

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A resize discards the data bitmap, so the next draw must repaint the whole visible
		// history.
		firstDraw = true;
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = getWidth();
		bounds.bottom = getHeight();
		
		// updateScale also resets ticks to the default list before rebuildBitmaps draws the grid
		// from them.
		updateScale(bounds);
		
		rebuildBitmaps();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Initialize the Paints
	 */
	protected void initPaints() {

		// ensure the view is focusable to receive key events
		setFocusable(true);

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStrokeWidth(1);
		axisPaint.setStyle(Paint.Style.STROKE);

		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3);
		framePaint.setStyle(Paint.Style.STROKE);

		minorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		minorGridPaint.setColor(Color.LTGRAY);
		minorGridPaint.setStrokeWidth(3);
		minorGridPaint.setStyle(Paint.Style.STROKE);

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(6);
		tickPaint.setStyle(Paint.Style.STROKE);

		
		majorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		majorGridPaint.setColor(Color.LTGRAY);
		majorGridPaint.setStrokeWidth(9);
		majorGridPaint.setStyle(Paint.Style.STROKE);


		alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alertPaint.setColor(Color.RED);
		alertPaint.setStrokeWidth(6);
		alertPaint.setStyle(Paint.Style.STROKE);

		
		dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dataPaint.setColor(Color.WHITE);
		dataPaint.setStrokeWidth(2);
		dataPaint.setStyle(Paint.Style.STROKE);
		
		
		redLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redLinePaint.setColor(Color.RED);
		redLinePaint.setStrokeWidth(2);
		redLinePaint.setStyle(Paint.Style.STROKE);

		greenLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenLinePaint.setColor(Color.GREEN);
		greenLinePaint.setStrokeWidth(2);
		greenLinePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(28);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL);

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Gives the view a non-null series before any setter is called, so onDraw can read its
		// size.
		dataSeries = new MemorySeries("Initial");  
	}

	/**
	 * @return the diagramDataSeries
	 */
	public DataSeries getDiagramDataSeries() {
		return dataSeries;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * This is necessary to save memory
	 */
	public void recycleBitmaps() {
		// After this call onDraw needs new bitmaps, which only onSizeChanged creates through
		// rebuildBitmaps.
		if (gridBitmap != null) {
			gridBitmap.recycle();
			gridBitmap = null;
		}
		
		if (dataBitmap != null) {
			dataBitmap.recycle();
			dataBitmap = null;
		}
		
		if (scrollBitmap != null) {
			scrollBitmap.recycle();
			scrollBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once there are more samples than pixel columns, each draw shifts the stored bars one
		// pixel left, matching one new sample per frame. The copy goes through scrollBitmap, and
		// the data bitmap is cleared before copying back, so the vacated right column ends up
		// transparent.
		if (dataSeries.size()>bounds.width()) {
			// scroll the data one pixel to the left
			scrollBitmap.eraseColor(Color.TRANSPARENT);
			// move data to scroll bitmap, move the dataBitmap
			scrollCanvas.drawBitmap(dataBitmap, -1, 0, bitmapPaint);
			dataBitmap.eraseColor(Color.TRANSPARENT);
			dataCanvas.drawBitmap(scrollBitmap, 0, 0, bitmapPaint);
		}
		// draw the new plot
		drawSeries(dataCanvas, bounds, (!firstDraw));

		// The grid goes first so the bars are drawn on top of it.
		canvas.drawBitmap(gridBitmap, 0, 0, bitmapPaint);
		canvas.drawBitmap(dataBitmap, 0, 0, bitmapPaint);

		firstDraw = false;

	}

	/**
	 * @param diagramDataSeries
	 *            the diagramDataSeries to set
	 */
	public void setDiagramDataSeries(DataSeries diagramDataSeries) {
		// Neither redraws nor resets firstDraw; bars already in the data bitmap stay until the
		// next resize.
		this.dataSeries = diagramDataSeries;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}
}
