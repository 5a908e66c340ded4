/*
 * Draws one or more time series in a scrollable, pinch-zoomable Android view, together with shaded
 * time periods, dashed horizontal marker lines, value and time grids and a vertical line at the
 * centre of the window. All drawing works from a shared visible window (startTime to endTime, in
 * epoch milliseconds) and from two scale factors that updateScale derives from the view size, the
 * window and the value axis. Most draw methods map a time t to x = valueAxisWidth + (t -
 * startTime) * pixelsPerMs and a value v to y = height - timeAxisHeight - (v - minValue) *
 * pixelsPerValue. The data extent is cached lazily in dataMinTime and dataMaxTime; refreshRange
 * fills that cache first and then lets applyMode reshape the window according to the ViewMode.
 * Drags scroll the window and pinches or double taps zoom it; on release the window is clamped to
 * the data and to the zoom limits before listeners are told about it.
 */
package de.pelnevan.tools.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import common.DiagramStyleable;
import app.billing2.LabelIds;
import app.billing2.TimeUtils;
import app.chart.DataSeries;
import app.chart.PaintConfig;
import app.chart.SegmentList;
import app.chart.SeriesReducer;
import app.views.ColorState;
import app.views.DiagramDragListener;
import app.views.DiagramEventListener;
import views.DiagramSwipeOutListener;
import syvaro.Measurement;
import syvaro.NoiseSample;

/**
 * Holds the data, the window and the display flags as shared mutable state. The series and their
 * ColorState styles live in two lists kept at matching indexes. The paints, above all linePaint,
 * are reused by every draw call, so each call sets colour, alpha and style again before it draws.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DiagramViewEx extends View {

    // How applyMode reshapes the window when the range is refreshed. FIX keeps the window unless
    // it no longer overlaps the data, and then jumps to the full data extent. FIT always spans the
    // data extent. MOVE ends at the newest data and is maxZoom wide. FIX_TOTAL reaches the default
    // branch and leaves the window as it is.
    public enum ViewMode {
        FIX,
        FIT,
        MOVE,
        FIX_TOTAL
    }

    // Chooses which SeriesReducer call thins a series before drawing. MAX_MIN_AVERAGE only has its
    // own behaviour in drawLineSeries, where it produces segments with mean and max values; the
    // other series styles treat it like MAX.
    public enum CompressType {
        MAX, AVERAGE, MIN, MAX_MIN_AVERAGE
    }

    private static final Logger LOG = Logger.getLogger(DiagramViewEx.class.getName());

    // Candidate label steps in milliseconds. chooseInterval tries only a subset of them, and
    // createLabels compares against some of them to pick a label format.
    private final long step10s = 10000;
    private final long step1min = 60000;
    private final long step2min = 2 * 60000;
    private final long step5min = 5 * 60000;
    private final long step7min = 7 * 60000;
    private final long step10min = 10 * 60000;
    private final long step15min = 15 * 60000;
    private final long step30min = 30 * 60000;
    private final long step45min = 45 * 60000;
    private final long step1hour = 60 * 60000;
    private final long step2hours = 2 * 60 * 60000;
    private final long step4hours = 4 * 60 * 60000;
    private final long step8hours = 8 * 60 * 60000;
    private final long step16hours = 16 * 60 * 60000;
    private final long step1day = 24 * 60 * 60000;
    private final long step2days = 2 * 24 * 60 * 60000;
    private final long step5days = 5 * 24 * 60 * 60000;
    private final long step7days = 7 * 24 * 60 * 60000;
    private final long step14days = 14 * 24 * 60 * 60000;
    // The long cast is needed from here on: 30 days is 2,592,000,000 ms, which is past the int
    // maximum of 2,147,483,647, so an int-only product would overflow, while 14 days
    // (1,209,600,000) still fits.
    private final long step30days = (long) 30 * 24 * 60 * 60000;
    private final long step182days = (long) 182 * 24 * 60 * 60000;
    private final long step365days = (long) 365 * 24 * 60 * 60000;
    private final long step5years = 5 * (long) 365 * 24 * 60 * 60000;

    // Fallback value axis. updateScale takes the first entry as the bottom value and the last as
    // the top value, and drawValueAxis draws grid lines only for the entries in between.
    private final float[] defaultValueAxis = {0f, 10f, 20f, 30f, 40f, 50f, 60f, 70f};
    // Parallel to seriesStyles: the series at index i is drawn with the style at index i, so adds,
    // inserts and clears must change both lists together.
    private final List series = new ArrayList();
    private final List seriesStyles = new ArrayList();
    // PaintConfig entries created by addMarkerLine; each one becomes a horizontal dashed line at
    // its value.
    private final List markerLines = new ArrayList();
    private final long dayMillis = 24 * 60 * 60 * 1000;
    // Built in the constructor with a listener that handles nothing; init then attaches the
    // double-tap listener, and that is the only part of it that consumes events.
    GestureDetectorCompat gestureDetector;
    private Paint borderPaint;
    private Paint axisPaint;
    private Paint highlightPaint;
    private Paint gridPaint;
    private Paint textPaint;
    private Paint titlePaint;
    private Paint linePaint;
    private Paint backgroundPaint;
    private Paint periodPaint;
    private Paint markerPaint;
    private Paint playPositionPaint;
    // Height in pixels of the band at the bottom that holds the time labels: 20 dp when time
    // labels are enabled, otherwise 0. Every y formula subtracts it so that data stays above the
    // band.
    private float timeAxisHeight;
    // Left margin in pixels for value labels: 40 dp when value labels are enabled, otherwise 0.
    // Every x formula adds it.
    private float valueAxisWidth;
    // X coordinate of the previous move event. 0 means there is no previous position, so the next
    // move only records its x and does not scroll.
    private float touchX;
    // Value shown at the bottom of the plot area; updateScale copies it from valueAxis[0].
    private double minValue = 0;
    // Long.MAX_VALUE here, with endTime at Long.MIN_VALUE, marks an empty window (start after
    // end). isRangeVisible reports such a window as not visible, so FIX mode replaces it with the
    // data extent.
    private long startTime = Long.MAX_VALUE;
    // Horizontal scale derived in updateScale. It stays 0 until the view has a size, which is why
    // scrollBy checks the width before dividing by it.
    private float pixelsPerMs = 0;
    private float pixelsPerValue = 0;
    // The whole view in local coordinates, set in onSizeChanged. Before that its width is 0 and
    // updateRange does nothing.
    private final RectF diagramBounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private boolean scrollable = true;
    private boolean scaling = false;
    private boolean scalable = true;
    private final boolean clipEnabled = true;
    // Rebuilt by createLabels on each updateScale call; onDraw only reads it.
    private AxisLabel[] timeLabels;
    // Shares the default array until setValueAxis replaces the reference. It must hold at least
    // two values, because the first and last give the value range.
    private float[] valueAxis = defaultValueAxis;
    // True while a single-finger drag is active. It makes onDiagramReady fire once per gesture
    // instead of on every event.
    private boolean dragging = false;
    private long lastTouchUpTime;
    private long endTime = Long.MIN_VALUE;
    // Segment objects drawn as shaded rectangles. setTimePeriodes stores the caller's list itself,
    // so later changes through either reference are seen by both.
    private List timePeriods = new ArrayList();
    // Centred text drawn behind the data; null or an empty string draws nothing.
    private String backgroundText = "";
    private boolean drawPlayPosition = true;
    private ViewMode mode = ViewMode.FIX;
    private boolean saveState = true;
    private int[] lineColors = new int[]{Color.WHITE, Color.BLUE, Color.YELLOW, Color.GREEN};
    private boolean drawValueAxisLabels = false;
    private boolean drawTimeAxisLabels = true;
    private CompressType compressType = CompressType.MAX;
    private boolean calcDiagramRange = true;
    // Applied to periodPaint after each period's colour, because Paint.setColor also replaces the
    // alpha.
    private int alphaPeriods = 255;
    // Lazily filled cache of the earliest time over all series and periods. The sentinel value
    // means it has not been computed; clearDataBounds resets it so that the next getMinTime scans
    // again.
    private long dataMinTime = Long.MAX_VALUE;
    private long dataMaxTime = Long.MIN_VALUE;
    // When true, the grid and labels are drawn after the periods and series, so they sit on top of
    // the data; when false, they are drawn first, below it.
    private boolean gridOnTop = true;
    // Smallest window length that is allowed: updateScale, onDraw and clampMaxZoom all widen
    // anything at or below it to exactly this many milliseconds (3 minutes by default).
    private long maxZoom = 3 * 60000;
    // Largest window length that clampMinZoom leaves alone after a drag ends (one day by default);
    // anything wider is shrunk to it around the centre.
    private long minZoom = dayMillis;
    private boolean drawHorizontalLines = true;
    private boolean drawVerticalLines = true;
    private boolean drawPoints = false;
    // Minimum drawn width of a period that lies fully inside the window, so very short periods
    // stay visible.
    private int minPeriodInPixels = 4;
    // Receives onDiagramReady when a drag starts, onItemReleased with the centre time while it
    // scrolls, and onItemPressed with the centre time after release.
    private DiagramEventListener onDiagramChangedListener;
    // Receives the new window after a pinch step or a double tap.
    private DiagramDragListener onDiagramScaleListener;

    public DiagramViewEx(Context context, AttributeSet attrs) {

        super(context, attrs);

        // The gesture detector must exist before init runs, because init attaches the double-tap
        // listener to it. Every callback here returns false, so only a double tap makes the
        // detector report an event as handled.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                                   float arg3) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {
            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                    float arg3) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }

        });

        init(context, attrs);

    }

    // Estimates the width of one label by measuring the label for startTime, passes that width and
    // the view width to chooseInterval, and then builds labels at the chosen step with a formatter
    // that suits its size.
    private AxisLabel[] createLabels(long startTime, long endTime) {

        Rect bounds = new Rect();
        String adapterLabel;
        // Windows of up to 5 minutes and windows shorter than a day are both measured with the
        // clock format; a day or longer is measured with the month label.
        if (endTime - startTime <= step5min) {
            adapterLabel = TimeUtils.formatTime(getContext(), startTime);
        } else if (endTime - startTime < 86400000L) {
            adapterLabel = TimeUtils.formatTime(getContext(), startTime);
        } else {
            adapterLabel = TimeUtils.roundedMonthLabel(startTime);
        }
        textPaint.getTextBounds(adapterLabel, 0, adapterLabel.length(), bounds);
        float longestText = bounds.right - bounds.left;
        float allowedSpace = (float) diagramBounds.width();

        long stepInterval = chooseInterval(startTime, endTime, longestText, allowedSpace);
        // Dispatch by step size: up to 10 s gives second labels, up to 4 hours gives clock-time
        // labels, up to 5 days gives day-month labels, up to 30 days gives month labels, and
        // anything larger gives year labels.
        if (stepInterval <= step10s) {
            return createSecondLabels(startTime, endTime, stepInterval);
        } else if (stepInterval <= step4hours) {
            return createMinuteLabels(startTime, endTime, stepInterval);
        } else if (stepInterval <= step5days) {
            return createDayLabels(startTime, endTime, stepInterval);
        } else if (stepInterval <= step30days) {
            return createMonthLabels(startTime, endTime, stepInterval);
        } else {
            return createYearLabels(startTime, endTime, stepInterval);
        }

    }

    // Returns the stride at which value labels are printed so that they do not overlap. For
    // example, 8 labels with a digit height of 20 px need 8 * 20 * 1.2 = 192 px; if 100 px are
    // available, the loop halves to 4 labels (96 px) and returns a skip of 2.
    private int calcLabelSkip(int maxLabels, float heightInPixels) {

        Rect bounds = new Rect();
        String str = "0";
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        float height = bounds.height();

        int skip = 1, max = maxLabels;
        // The max > 1 condition ends the loop once a single label remains, so on a very small plot
        // the skip stops growing.
        while (max * height * 1.2 > heightInPixels && max > 1) {
            max = max / 2;
            skip = skip * 2;
        }
        return skip;

    }

    // Reads colours, sizes and stroke widths from the styled attributes, using the defaults when
    // an attribute is absent, and builds every paint the view uses.
    private void initPaints(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, DiagramStyleable.DiagramView);
        int textColor = typedArray.getColor(DiagramStyleable.textColor, Color.WHITE);
        int lineColor = typedArray.getColor(DiagramStyleable.lineColor, Color.WHITE);
        float textSize = typedArray.getFloat(DiagramStyleable.textSize, 28.0f);
        float axisWidth = typedArray.getFloat(DiagramStyleable.axisWidth, 1.0f);
        float highlightWidth = typedArray.getFloat(DiagramStyleable.highlightWidth, 2.0f);
        float gridWidth = typedArray.getFloat(DiagramStyleable.gridWidth, 4.0f);
        float lineWidth = typedArray.getFloat(DiagramStyleable.lineWidth, 4.0f);
        float playPositionWidth = typedArray.getFloat(DiagramStyleable.playPositionWidth, 6.0f);
        // The TypedArray has to be recycled after the last read; no attribute may be read after
        // this line.
        typedArray.recycle();

        int alertColor;
        // In the layout editor preview a fixed colour is used instead of looking up the resource.
        if (isInEditMode()) {
            alertColor = Color.parseColor("#3f5ca9");
        } else {
            alertColor = getResources().getColor(LabelIds.labelId);
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(axisWidth);
        axisPaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStrokeWidth(highlightWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(gridWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        playPositionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playPositionPaint.setColor(alertColor);
        playPositionPaint.setStrokeWidth(playPositionWidth);
        playPositionPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        // Rounds the corners of the paths drawn with the linePaint.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(5);
        linePaint.setPathEffect(cornerPathEffect);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextSize(textSize);
        titlePaint.setStrokeWidth(1);
        titlePaint.setStyle(Paint.Style.FILL);

        periodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        periodPaint.setStrokeWidth(1);
        // The colour and alpha set here are replaced in drawTimePeriods, which sets both for each
        // period.
        periodPaint.setAlpha(150);
        periodPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setAlpha(200);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);

    }

    // Draws each reduced sample as a filled vertical bar from its value down to the time axis,
    // centred on the sample's x position.
    private void drawBars(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        if (series.size() > 1) {

            // Passing (long)(bounds.width() / 2) as the bucket count asks for about one output
            // sample per two horizontal pixels; a 1000 px wide view gives 500.
            DataSeries compressed;
            if (compressType == CompressType.MAX) {
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.AVERAGE) {
                compressed = SeriesReducer.downsampleAverage(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.MIN) {
                compressed = SeriesReducer.downsampleMin(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else {
                // MAX_MIN_AVERAGE
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            }

            int size = compressed.size();
            float barWidth;
            // The style's getOpacity value is used as the colour and getLevel as the alpha.
            // setAlpha has to follow setColor, because setColor overwrites the alpha.
            linePaint.setColor(styleItem.getOpacity());
            linePaint.setAlpha(styleItem.getLevel());
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (size > 1) {
                NoiseSample sample;
                // Half the pixel gap between the first two reduced samples is used as the
                // half-width of every bar. Samples 2000 ms apart at 0.01 px/ms are 20 px apart,
                // which gives 10 here and bars from x - 8 to x + 8.
                barWidth = (((compressed.get(1).getTimeMillis() - this.startTime) * pixelsPerMs) -
                        (compressed.get(0).getTimeMillis() - this.startTime) * pixelsPerMs) / 2;
                // The loop starts at index 1, so the first sample only serves to compute the bar
                // width.
                for (int i = 1; i < size; i++) {
                    sample = compressed.get(i);
                    float left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    float top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                    RectF rect = new RectF();
                    rect.left = left - barWidth + 2;
                    rect.right = left + barWidth - 2;
                    rect.top = top;
                    // Bars end 2 px above the top of the time-axis band, so they do not cover the
                    // axis.
                    rect.bottom = bounds.height() - timeAxisHeight - 2;
                    canvas.drawRect(rect, linePaint);
                }
            }
            long middleTime = this.startTime + ((this.endTime - this.startTime) / 2);
            NoiseSample sample = compressed.findClosest(middleTime);
            if (sample != null) {
                float left = sample.getTimeMillis();
                float top = bounds.height();
                float right = (float) sample.getLevel();
            }
        }
    }

    // Draws each reduced sample as a vertical line centred on the middle of the plot area, with
    // its length proportional to the sample value above minValue.
    private void drawDropLines(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        if (series.size() > 1) {

            DataSeries compressed;
            if (compressType == CompressType.MAX) {
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.AVERAGE) {
                compressed = SeriesReducer.downsampleAverage(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.MIN) {
                compressed = SeriesReducer.downsampleMin(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else {
                // MAX_MIN_AVERAGE
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            }

            int size = compressed.size();
            linePaint.setColor(styleItem.getOpacity());
            linePaint.setAlpha(styleItem.getLevel());
            linePaint.setStyle(Paint.Style.STROKE);
            if (size > 1) {
                NoiseSample sample;
                // The loop stops before the last reduced sample.
                for (int i = 0; i < size - 1; i++) {
                    sample = compressed.get(i);
                    float left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    // Half of the scaled value goes above the centre and half below it. With a
                    // plot area 200 px tall, a value 40 above minValue and 2 px per value, the
                    // line is 80 px long and runs from y 60 to y 140.
                    float top = (bounds.height() - timeAxisHeight) / 2 - (float) (sample.getLevel() - minValue) / 2 * pixelsPerValue;
                    float right = left;
                    float bottom = (bounds.height() - timeAxisHeight) / 2 + (float) (sample.getLevel() - minValue) / 2 * pixelsPerValue;
                    canvas.drawLine(left, top, right, bottom, linePaint);
                }
            }
            long middleTime = this.startTime + ((this.endTime - this.startTime) / 2);
            NoiseSample sample = compressed.findClosest(middleTime);
            if (sample != null) {
                float left = sample.getTimeMillis();
                float top = bounds.height();
                float right = (float) sample.getLevel();
            }
        }
    }

    // Renders title, axes, periods and series into the given canvas at the bitmap's size, using
    // black on white. It draws no marker lines and no play line.
    private void drawAll(Canvas canvas, int width, int height) {
        if (series.size() <= 0) {
            return;
        }
        RectF bounds = new RectF();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
        // refresh resets the window according to the mode, and updateScale then rescales for the
        // bitmap's bounds, so the image may show a different window than the screen did.
        refresh();
        updateScale(bounds, true);
        // The paints and the first style are shared with on-screen drawing, so their colours are
        // saved here and restored after drawing.
        int savedBackgroundPaintColor = backgroundPaint.getColor();
        int savedTextColor = textPaint.getColor();
        int savedBorderColor = borderPaint.getColor();
        // This needs at least one style; the size check above only guarantees at least one series.
        ColorState firstStyle = (ColorState) seriesStyles.get(0);
        int savedOpacity = firstStyle.getOpacity();
        backgroundPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        firstStyle.setOpacity(Color.BLACK);
        borderPaint.setColor(Color.BLACK);
        canvas.drawRect(bounds, backgroundPaint);
        drawTitle(canvas, bounds);
        drawValueAxis(canvas, bounds, valueAxis, drawValueAxisLabels);
        drawTimeAxis(canvas, bounds, timeLabels, drawTimeAxisLabels);
        drawTimePeriods(canvas, bounds, timePeriods, startTime, endTime);
        drawSeries(canvas, bounds, startTime, endTime);
        backgroundPaint.setColor(savedBackgroundPaintColor);
        borderPaint.setColor(savedBorderColor);
        textPaint.setColor(savedTextColor);
        firstStyle.setOpacity(savedOpacity);
    }

    // Walks the series and style lists together and picks a renderer from the style's getIndex: 1
    // is a line, 2 drop lines, 3 steps, 4 bars, 5 stems up and 6 stems down; any other value draws
    // nothing for that series.
    private void drawSeries(Canvas canvas, RectF bounds, long startTime, long endTime) {

        int i = 0;
        for (Iterator it = series.iterator(); it.hasNext(); i++) {
            DataSeries noiseSeries = (DataSeries) it.next();
            ColorState styleItem = (ColorState) seriesStyles.get(i);
            if (styleItem.getIndex() == 1) {
                drawLineSeries(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            } else if (styleItem.getIndex() == 3) {
                drawSteps(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            } else if (styleItem.getIndex() == 2) {
                drawDropLines(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            } else if (styleItem.getIndex() == 4) {
                drawBars(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            } else if (styleItem.getIndex() == 5) {
                drawStemsUp(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            } else if (styleItem.getIndex() == 6) {
                drawStemsDown(noiseSeries, styleItem, canvas, bounds, startTime, endTime);
            }
        }

    }

    // Draws one horizontal line across the plot area, from the value axis to the right edge, at
    // the marker's value, with the marker's own paint and dash.
    private void drawMarkerLine(PaintConfig line, Canvas canvas, RectF bounds) {

        float top, left, bottom, right;
        top = bounds.height() - timeAxisHeight - (float) (line.getValue() - minValue) * pixelsPerValue;
        left = bounds.left + valueAxisWidth;
        right = bounds.right;
        bottom = top;
        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(right, bottom);
        canvas.drawPath(path, line.getPaint());

    }

    private void drawMarkerLines(Canvas canvas, RectF bounds) {

        for (PaintConfig line : (List<PaintConfig>) markerLines) {
            drawMarkerLine(line, canvas, bounds);
        }

    }

    // Draws a series as a polyline through its reduced samples or, in MAX_MIN_AVERAGE mode, as the
    // outline of a band between segment means and maxima.
    private void drawLineSeries(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        // The points in the series are drawn as a path
        if (series.size() > 1) {

            linePaint.setColor(styleItem.getOpacity());
            linePaint.setAlpha(styleItem.getLevel());
            linePaint.setStyle(Paint.Style.STROKE);


            // Filter and compress the time series
            DataSeries compressed = null;
            SegmentList segments = null;
            if (compressType == CompressType.MAX) {
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.MIN) {
                compressed = SeriesReducer.downsampleMin(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.AVERAGE) {
                compressed = SeriesReducer.downsampleAverage(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.MAX_MIN_AVERAGE) {
                // In MAX_MIN_AVERAGE mode only segments is set and compressed stays null, so the
                // branch below must test the same mode before choosing which one to read.
                segments = SeriesReducer.toSegments(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else {

                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            }

            int size;
            if (compressType == CompressType.MAX_MIN_AVERAGE) {

                size = (int) segments.size();
                if (size > 1) {
                    Measurement measurement;
                    Path path = new Path();
                    measurement = segments.get(0);
                    float left = valueAxisWidth + (float) ((measurement.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    // The band goes forward along the mean values, then jumps to the maximum of
                    // the last segment and comes back along the maxima, which gives one path
                    // around the area between the two curves. Because linePaint is set to STROKE,
                    // the outline is drawn but not filled.
                    float top = bounds.height() - timeAxisHeight - (float) (measurement.getMeanValue() - minValue) * pixelsPerValue;
                    path.moveTo(left, top);
                    for (int i = 1; i < size; i++) {
                        measurement = segments.get(i);
                        top = bounds.height() - timeAxisHeight - (float) (measurement.getMeanValue() - minValue) * pixelsPerValue;
                        left = valueAxisWidth + (float) ((measurement.getTimeMillis() - this.startTime)) * pixelsPerMs;
                        path.lineTo(left, top);
                    }
                    measurement = segments.get(segments.size() - 1);
                    top = bounds.height() - timeAxisHeight - (float) (measurement.getMaxValue() - minValue) * pixelsPerValue;
                    left = valueAxisWidth + (float) ((measurement.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    path.lineTo(left, top);
                    for (int i = size - 2; i >= 0; i--) {
                        measurement = segments.get(i);
                        top = bounds.height() - timeAxisHeight - (float) (measurement.getMaxValue() - minValue) * pixelsPerValue;
                        left = valueAxisWidth + (float) ((measurement.getTimeMillis() - this.startTime)) * pixelsPerMs;
                        path.lineTo(left, top);
                    }
                    canvas.drawPath(path, linePaint);
                }

            } else {

                size = compressed.size();
                if (size > 1) {
                    NoiseSample sample;
                    Path path = new Path();
                    sample = compressed.get(0);
                    // Only this branch adds bounds.left. It is 0 for both the view and the bitmap,
                    // so the result matches the other renderers.
                    float left = bounds.left + valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    float top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                    path.moveTo(left, top);
                    // With drawPoints on, every reduced sample also gets a circle with a 4 px
                    // radius.
                    if (drawPoints) {
                        canvas.drawCircle(left, top, 4, linePaint);
                    }
                    for (int i = 1; i < size; i++) {
                        sample = compressed.get(i);
                        left = bounds.left + valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                        top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                        path.lineTo(left, top);
                        if (drawPoints) {
                            canvas.drawCircle(left, top, 4, linePaint);
                        }
                    }
                    canvas.drawPath(path, linePaint);
                }

            }
        }

    }

    // Draws a series as a step line whose level changes halfway between neighbouring samples.
    private void drawSteps(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        // The points in the series are drawn as steps
        if (series.size() > 1) {

            DataSeries compressed;
            if (compressType == CompressType.MAX) {
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.AVERAGE) {
                compressed = SeriesReducer.downsampleAverage(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else if (compressType == CompressType.MIN) {
                compressed = SeriesReducer.downsampleMin(series, startTime, endTime, (long) (bounds.width() / (2)));
            } else {
                // MAX_MIN_AVERAGE
                compressed = SeriesReducer.downsampleMax(series, startTime, endTime, (long) (bounds.width() / (2)));
            }

            int size = compressed.size();
            linePaint.setColor(styleItem.getOpacity());
            linePaint.setAlpha(styleItem.getLevel());
            linePaint.setStyle(Paint.Style.STROKE);
            if (size > 1) {
                Path path = new Path();
                NoiseSample sample = compressed.get(0);
                float left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                float top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                path.moveTo(left, top);
                if (drawPoints) {
                    canvas.drawCircle(left, top, 4, linePaint);
                }
                int i = 0;
                while (i < size - 1) {
                    sample = compressed.get(i);
                    left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                    // A 2 px circle marks the start of each step; the first sample also gets the 4
                    // px circle drawn above.
                    if (drawPoints) {
                        canvas.drawCircle(left, top, 2, linePaint);
                    }
                    i = i + 1;
                    // Each pair adds three segments: across at the old level to the midpoint,
                    // vertically to the new level, then across to the new sample. Samples at (10,
                    // 50) and (30, 20) add lines to (20, 50), (20, 20) and (30, 20).
                    sample = compressed.get(i);
                    float curTop = top;
                    float curLeft = left;
                    left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
                    top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
                    float middle = curLeft + ((left - curLeft) / 2);
                    path.lineTo(middle, curTop);
                    path.lineTo(middle, top);
                    path.lineTo(left, top);
                }
                canvas.drawPath(path, linePaint);
            }
            long middleTime = this.startTime + ((this.endTime - this.startTime) / 2);
            NoiseSample sample = compressed.findClosest(middleTime);
            if (sample != null) {
                float left = sample.getTimeMillis();
                float top = bounds.height();
                float right = (float) sample.getLevel();
            }
        }

    }

    // Draws one vertical stem per sample, from the sample's value down to the time axis. The
    // series only goes through reduceToRange with the window bounds, not through a bucket
    // downsampler, so dense data gives one stem per returned sample.
    private void drawStemsUp(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        int size = series.size();
        linePaint.setColor(styleItem.getOpacity());
        linePaint.setAlpha(styleItem.getLevel());
        linePaint.setStyle(Paint.Style.STROKE);
        DataSeries compressed = SeriesReducer.reduceToRange(series, startTime, endTime);
        int compressedSize = compressed.size();
        for (int i = 0; i < compressedSize; i++) {
            NoiseSample sample = compressed.get(i);
            float left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
            float top = bounds.height() - timeAxisHeight - (float) (sample.getLevel() - minValue) * pixelsPerValue;
            float bottom = bounds.height() - timeAxisHeight;
            canvas.drawLine(left, top, left, bottom, linePaint);
        }
    }

    // Draws stems hanging from the top edge of the view, each level * pixelsPerValue long and
    // without the minValue offset. A level of 30 at 2 px per value gives a 60 px stem.
    private void drawStemsDown(DataSeries series, ColorState styleItem, Canvas canvas, RectF bounds, long startTime, long endTime) {

        int size = series.size();
        linePaint.setColor(styleItem.getOpacity());
        linePaint.setAlpha(styleItem.getLevel());
        linePaint.setStyle(Paint.Style.STROKE);

        DataSeries compressed = SeriesReducer.reduceToRange(series, startTime, endTime);
        int compressedSize = compressed.size();

        for (int i = 0; i < compressedSize; i++) {
            NoiseSample sample = compressed.get(i);
            float left = valueAxisWidth + (float) ((sample.getTimeMillis() - this.startTime)) * pixelsPerMs;
            float top = bounds.top + (float) (sample.getLevel() * pixelsPerValue);
            float bottom = bounds.top;
            canvas.drawLine(left, top, left, bottom, linePaint);
        }
    }

    // Draws each time label centred under its x position and, if enabled, a vertical grid line
    // from the top of the view down to the time-axis band.
    private void drawTimeAxis(Canvas canvas, RectF bounds, AxisLabel[] labels, boolean drawText) {

        float lineWidth = bounds.height() / (512f);
        axisPaint.setStrokeWidth(lineWidth);
        // A stroke width of 0 is Android's hairline, one pixel wide at any scale, and turning
        // anti-aliasing off keeps it sharp. These settings stay on the shared axisPaint for later
        // draws.
        axisPaint.setStrokeWidth(0);

        axisPaint.setAntiAlias(false);

        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                String text = labels[i].label;
                Rect rect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), rect);
                float width = rect.exactCenterX();
                // Subtracting exactCenterX of the text bounds centres the label on the tick. The
                // baseline sits half a text height above the bottom of the view.
                canvas.drawText(text, valueAxisWidth + (labels[i].position - startTime) * pixelsPerMs - width, bounds.height() - rect.height() / 2f, textPaint);
                float start = (labels[i].position - startTime) * pixelsPerMs + valueAxisWidth;
                float end = valueAxisWidth + (labels[i].position - startTime) * pixelsPerMs;
                float bottom = bounds.height() - timeAxisHeight;
                float top = 0;
                if (drawVerticalLines) {
                    canvas.drawLine(start, top, end, bottom, axisPaint);
                }
            }
        }
    }

    // Outlines the plot area, then for each inner value level draws a horizontal grid line (if
    // enabled) and, every skip levels, a label to the left of the axis.
    private void drawValueAxis(Canvas canvas, RectF bounds, float[] levels, boolean drawText) {

        // Draw line at the axis
        float lineWidth = bounds.height() / (512f);
        axisPaint.setStrokeWidth(lineWidth);
        axisPaint.setStrokeWidth(0);
        axisPaint.setAntiAlias(false);
        RectF axisBounds = new RectF();
        axisBounds.set(bounds.left + valueAxisWidth, bounds.top, bounds.right, bounds.bottom - timeAxisHeight);
        canvas.drawRect(axisBounds, borderPaint);
        int skip = calcLabelSkip(levels.length, axisBounds.height());
        // The loop leaves out the first and last levels; they are the bottom and top edges, which
        // the border rectangle already draws. With the default 0..70 axis this labels 10 to 60.
        for (int i = 1; i < levels.length - 1; i++) {
            String text = Float.toString(levels[i]) + "  ";
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            Rect rect0 = new Rect();
            String str0 = "0";
            textPaint.getTextBounds(str0, 0, str0.length(), rect0);
            float start = valueAxisWidth;
            float top = bounds.height() - timeAxisHeight - (float) (levels[i] - minValue) * pixelsPerValue;
            float end = bounds.width();
            if (drawHorizontalLines) {
                canvas.drawLine(start, top, end, top, axisPaint);
            }
            // i % skip == 0 prints every level when skip is 1, and with skip 2 only levels 2, 4
            // and 6.
            if (i % skip == 0) {
                // The label ends to the left of the axis, one digit width further out, after its
                // two trailing spaces; subtracting exactCenterY centres it vertically on the grid
                // line.
                canvas.drawText(text, start - rect.right - rect0.right, top - rect.exactCenterY(), textPaint);
            }
        }
    }

    // Centres backgroundText in the plot area above the time-axis band.
    private void drawTitle(Canvas canvas, RectF bounds) {

        Rect rect = new Rect();
        rect.left = (int) bounds.left;
        rect.top = (int) bounds.top;
        rect.right = (int) bounds.right;
        rect.bottom = (int) bounds.bottom;

        if (backgroundText == null) {
            return;
        }
        // getTextBounds overwrites the rectangle filled in above with the text's own bounds, which
        // are relative to the baseline origin.
        textPaint.getTextBounds(backgroundText, 0, backgroundText.length(), rect);
        float width = rect.exactCenterX();
        float height = rect.exactCenterY();
        // The text is centred by moving it left by its horizontal centre and down by its vertical
        // centre offset, which is negative for text above the baseline.
        width = (bounds.width() / 2) - width;
        height = ((bounds.height() - timeAxisHeight) / 2) - height;
        if (!backgroundText.equals("")) {
            canvas.drawText(backgroundText, width, height, titlePaint);
        }
    }

    // Tells whether the cached data extent overlaps the window. An inverted window (start after
    // end, as after clearRange) is never visible. For a window of 100..200, data 150..300 counts
    // as visible, while data 250..300 does not.
    private boolean isRangeVisible() {

        if (this.startTime > this.endTime) {
            return false;
        }
        if ((this.dataMinTime < this.startTime) && (this.dataMaxTime > this.endTime)) {
            return true;
        }
        if ((this.dataMinTime < this.startTime) && (this.dataMaxTime >= this.startTime)) {
            return true;
        }
        if ((this.dataMinTime >= this.startTime) && (this.dataMaxTime <= this.endTime)) {
            return true;
        }
        if ((this.dataMinTime < this.endTime) && (this.dataMaxTime > this.endTime)) {
            return true;
        }
        return false;
    }

    private boolean startsAfterData() {
        return this.startTime > this.dataMaxTime;
    }

    private boolean endsBeforeData() {
        return this.endTime < this.dataMinTime;
    }

    // Returns the cached newest time or, when the cache is empty, scans every series and period
    // end and caches the result. With no data at all it caches and returns the current time plus
    // 10 minutes.
    private long getMaxTime() {

        if (this.dataMaxTime > Long.MIN_VALUE) {
            return this.dataMaxTime;
        }
        long max = Long.MIN_VALUE;
        for (Iterator it = this.series.iterator(); it.hasNext(); ) {
            DataSeries timeSeries = (DataSeries) it.next();

            if (timeSeries.getMaxTime() > max) {
                max = timeSeries.getMaxTime();
            }
        }
        Iterator it2 = this.timePeriods.iterator();
        while (it2.hasNext()) {
            Segment tp = (Segment) it2.next();
            if (tp.getEndTime() > max) {
                max = tp.getEndTime();
            }
        }
        if (max == Long.MIN_VALUE) {
            this.dataMaxTime = System.currentTimeMillis() + (10 * 60 * 1000);
        } else {
            this.dataMaxTime = max;
        }
        return this.dataMaxTime;
    }

    // Returns the cached earliest time or scans every series and period start to fill the cache.
    // With no data at all the cache receives the current time.
    private long getMinTime() {

        if (this.dataMinTime < Long.MAX_VALUE) {
            return this.dataMinTime;
        }
        long min = Long.MAX_VALUE;
        for (Iterator it = this.series.iterator(); it.hasNext(); ) {
            DataSeries timeSeries = (DataSeries) it.next();
            if (timeSeries.getMinTime() < min) {
                min = timeSeries.getMinTime();
            }
        }
        Iterator it2 = this.timePeriods.iterator();
        while (it2.hasNext()) {
            Segment tp = (Segment) it2.next();
            if (tp.getStartTime() < min) {
                min = tp.getStartTime();
            }
        }
        if (min == Long.MAX_VALUE) {
            this.dataMinTime = System.currentTimeMillis();
            return min;
        }
        this.dataMinTime = min;
        return min;
    }

    // Moves the window by a pixel distance. Dragging right (positive dx) moves the window earlier:
    // 50 px at 0.01 px/ms is 5000 ms.
    private void scrollBy(float dx) {

        // While the view has no width, pixelsPerMs is still 0 and the division below would not
        // give a usable offset.
        if (this.diagramBounds.width() == 0) {
            return;
        }
        long diff = (long) (dx / this.pixelsPerMs);
        this.startTime -= diff;
        this.endTime -= diff;
        // Re-centring on the same centre triggers updateRange(false) and invalidate, so the labels
        // follow the scroll without the mode being applied again.
        setCenter(this.startTime + ((this.endTime - this.startTime) / 2));

    }

    private void clearDataBounds() {
        this.dataMinTime = Long.MAX_VALUE;
        this.dataMaxTime = Long.MIN_VALUE;
    }

    // After this, the next range refresh rescans the data, and FIX mode sees an inverted window
    // and adopts the data extent.
    private void resetDataAndRange() {

        clearDataBounds();
        clearRange();

    }

    // Uses <=, so a window of exactly maxZoom is also re-centred, which leaves its width
    // unchanged.
    private void clampMaxZoom() {

        if (this.endTime - this.startTime <= this.maxZoom) {
            zoomToMaxZoom();
        }

    }

    // Fills the caches, then re-centres on the data edge when the window reaches beyond it by more
    // than half its width. With data ending at 1000 and a window of 800..1400, the correction is
    // 300; 1400 > 1300, so the window becomes 700..1300.
    private void clampToData() {
        getMinTime();
        getMaxTime();
        long correction = (this.endTime - this.startTime) / 2;
        if (this.endTime > this.dataMaxTime + correction) {
            setCenter(this.dataMaxTime);
        }
        // This runs after the end check, so when the data is shorter than the window the start
        // edge decides where the window lands.
        if (this.startTime < this.dataMinTime - correction) {
            setCenter(this.dataMinTime);
        }
    }

    private void clampMinZoom() {
        if (this.endTime - this.startTime > this.minZoom) {
            zoomToMinZoom();
        }
    }

    // The two getters are called only to fill the caches before applyMode reads dataMinTime and
    // dataMaxTime directly.
    public void refreshRange() {

        getMinTime();
        getMaxTime();
        applyMode();

    }

    // Works on diagramBounds, so it does nothing until onSizeChanged has given the view a size.
    public void updateRange(boolean calcTimeAxis) {
        updateScale(diagramBounds, calcTimeAxis);
    }

    // Optionally reapplies the mode, enforces the minimum window, and then derives both scale
    // factors and the time labels for the given bounds.
    private void updateScale(RectF bounds, boolean calcTimeAxis) {

        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (calcTimeAxis) {
            refreshRange();
        }
        // A startTime of 0 is treated as unset, and the window becomes maxZoom long starting now.
        if (this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.endTime = this.startTime + this.maxZoom;
        }
        // Widens any window of maxZoom or less to exactly maxZoom, which also keeps the division
        // below from being by zero or a negative length.
        if (this.startTime >= this.endTime - this.maxZoom) {
            this.endTime = this.startTime + this.maxZoom;
        }

        // The value-axis margin is taken off the width: 1040 px minus 40 px over a 100,000 ms
        // window gives 0.01 px/ms.
        this.pixelsPerMs = (bounds.width() - this.valueAxisWidth) / ((float) (this.endTime - this.startTime));
        this.timeLabels = createLabels(this.startTime, this.endTime);
        this.minValue = this.valueAxis[0];
        float max = this.valueAxis[this.valueAxis.length - 1];
        // With a view 220 px tall, a 20 px time band and the default 0..70 axis, this gives 200 /
        // 70, about 2.86 px per value unit.
        this.pixelsPerValue = (float) ((bounds.height() - this.timeAxisHeight) / (max - this.minValue));

    }

    // Converts the dp sizes of the two label bands to pixels with the display metrics; for
    // example, 20 dp at density 2 is 40 px.
    private void updateAxisSizes() {

        if (this.drawTimeAxisLabels) {
            this.timeAxisHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
        } else {
            this.timeAxisHeight = 0;
        }
        if (this.drawValueAxisLabels) {
            this.valueAxisWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
        } else {
            this.valueAxisWidth = 0;
        }
        // The label text size is derived from the time band height, 40 px / 1.5 is about 26.7 px,
        // and replaces the textSize attribute read in initPaints; with time labels off it becomes
        // 0.
        float textSize = this.timeAxisHeight / 1.5f;
        this.textPaint.setTextSize(textSize);

    }

    // Reads the data caches, which refreshRange has filled just before this call.
    private void applyMode() {

        switch (this.mode) {
            case FIX:
                if (!isRangeVisible()) {
                    this.startTime = this.dataMinTime;
                    this.endTime = this.dataMaxTime;
                }
                return;
            case FIT:
                this.startTime = this.dataMinTime;
                this.endTime = this.dataMaxTime;
                // FIT and MOVE clear the caches after using them, so the next refresh rescans the
                // series and picks up new samples; FIX keeps its cached extent.
                clearDataBounds();
                return;
            case MOVE:
                this.endTime = this.dataMaxTime;
                this.startTime = this.endTime - getMaxZoom();
                clearDataBounds();
                return;
            default:
                return;
        }

    }

    // Labels start at the first multiple of the interval after startTime, counted in epoch
    // milliseconds, so the boundaries fall on UTC multiples and not on local midnight. A start at
    // 1.5 days with a 1-day step gives a first label at 2 days. A start exactly on a boundary gets
    // no label there, because a zero remainder still adds a full interval.
    private AxisLabel[] createDayLabels(long startTime, long endTime, long interval) {

        long remainder = startTime % interval;
        startTime += interval - remainder;
        List<AxisLabel> list = new ArrayList<>();
        while (startTime < endTime) {
            AxisLabel adapterLabel = new AxisLabel(TimeUtils.formatDayMonth(startTime), startTime);
            list.add(adapterLabel);
            startTime += interval;
        }
        return (AxisLabel[]) list.toArray(new AxisLabel[0]);
    }

    // Same alignment as the day labels, formatted as clock time for steps from one minute to four
    // hours.
    private AxisLabel[] createMinuteLabels(long startTime, long endTime, long interval) {

        long remainder = startTime % interval;
        startTime += interval - remainder;
        List<AxisLabel> list = new ArrayList<>();
        while (startTime < endTime) {
            AxisLabel adapterLabel = new AxisLabel(TimeUtils.formatTime(getContext(), startTime), startTime);
            list.add(adapterLabel);
            startTime += interval;
        }
        new ArrayList<>();
        return (AxisLabel[]) list.toArray(new AxisLabel[0]);
    }

    // Same alignment, formatted as clock time for the ten-second step.
    private AxisLabel[] createSecondLabels(long startTime, long endTime, long interval) {

        long remainder = startTime % interval;
        startTime += interval - remainder;
        List<AxisLabel> list = new ArrayList<>();
        while (startTime < endTime) {
            AxisLabel adapterLabel = new AxisLabel(TimeUtils.formatTime(getContext(), startTime), startTime);
            list.add(adapterLabel);
            startTime += interval;
        }
        return (AxisLabel[]) list.toArray(new AxisLabel[0]);
    }

    // The month step is a fixed 30 days aligned to epoch multiples, not calendar months.
    private AxisLabel[] createMonthLabels(long startTime, long endTime, long interval) {

        long remainder = startTime % interval;
        startTime += interval - remainder;
        List<AxisLabel> list = new ArrayList<>();
        while (startTime < endTime) {
            AxisLabel adapterLabel = new AxisLabel(TimeUtils.roundedMonthLabel(startTime), startTime);
            list.add(adapterLabel);
            startTime += interval;
        }

        return (AxisLabel[]) list.toArray(new AxisLabel[0]);
    }

    // Tries steps from shortest to longest and returns the first one for which the number of steps
    // in the window, scaled by label width over available space, stays below 0.7. For a one-hour
    // window, 100 px labels and 1000 px of space: 10 s gives 36, 1 min 6, 5 min 1.2, and 15 min
    // gives 0.4, which is chosen.
    private long chooseInterval(long startTime, long endTime, float adapterWidth, float allowedSpace) {

        long[] stepsInMillis = {step10s, step1min, step5min, step15min, step30min, step1hour, step2hours, step4hours, step1day, step2days, step5days, step30days, step365days, step5years};
        long duration = endTime - startTime;
        for (long aStepsInMillis : stepsInMillis) {
            float stretchFactor = 1f * duration / aStepsInMillis;
            stretchFactor = stretchFactor * adapterWidth / allowedSpace;
            if (stretchFactor < 0.7f) {
                return aStepsInMillis;
            }
        }
        // When even five years gives too many labels, the five-year step is used anyway.
        return step5years;

    }

    private AxisLabel[] createYearLabels(long startTime, long endTime, long interval) {

        long remainder = startTime % interval;
        startTime += interval - remainder;
        List<AxisLabel> list = new ArrayList<>();
        while (startTime < endTime) {
            AxisLabel adapterLabel = new AxisLabel(TimeUtils.fiscalYearLabel(startTime), startTime);
            list.add(adapterLabel);
            startTime += interval;
        }
        return (AxisLabel[]) list.toArray(new AxisLabel[0]);
    }

    public void clearSeries() {
        this.series.clear();
        this.seriesStyles.clear();
    }

    // Clears the series and the data caches, but leaves the window and the time periods unchanged.
    public void clearAll() {
        clearDataBounds();
        clearSeries();
    }

    public void clearTimePeriods() {
        this.timePeriods.clear();
    }

    // True as soon as one series has at least one sample; a view holding only empty series counts
    // as having no data.
    public boolean hasData() {
        if (this.series == null || this.series.size() <= 0) {
            return false;
        }
        Iterator it = this.series.iterator();
        while (it.hasNext()) {
            DataSeries timeSeries = (DataSeries) it.next();
            if (timeSeries.size() > 0) {
                return true;
            }
        }
        return false;
    }

    // Renders into a new ARGB_8888 bitmap of the requested size; the caller owns the returned
    // bitmap.
    public Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawAll(canvas, width, height);
        return bitmap;
    }

    // Draws each period as a filled rectangle clipped to the window. Periods that end before the
    // window or start at or after its end are skipped.
    public void drawTimePeriods(Canvas canvas, RectF bounds, List timePeriode, long beginDataTime, long endDataTime) {

        Segment timePeriod;
        RectF periodBounds;
        for (Iterator it = timePeriode.iterator(); it.hasNext(); ) {
            timePeriod = (Segment) it.next();
            long tpMin = timePeriod.startTime;
            long tpMax = timePeriod.endTime;
            periodPaint.setColor(timePeriod.getColor());
            float left, top, bottom, right;
            // The alpha is applied after setColor, because setColor resets it to the colour's own
            // alpha.
            periodPaint.setAlpha(this.alphaPeriods);
            // A minimum value of exactly 0 extends the rectangle to the top edge of the view;
            // otherwise the edge follows the value scale.
            if (timePeriod.getMinValue() == 0) {
                top = 0;
            } else {
                top = bounds.height() - timeAxisHeight - (float) (timePeriod.getMinValue() - minValue) * pixelsPerValue;
            }
            bottom = bounds.height() - timeAxisHeight - (float) (timePeriod.getMaxValue() - minValue) * pixelsPerValue;
            if ((tpMin < beginDataTime) && (tpMax < beginDataTime)) {
                // period starts before and ends before begin
            } else if (tpMin >= endDataTime) {
                // period starts after end
            } else if ((tpMin < beginDataTime) && (tpMax > endDataTime)) {
                // period starts before and ends after
                left = valueAxisWidth;
                right = bounds.width();
                // The rectangle is inset by 2 px vertically, so neighbouring drawings and the
                // border stay visible.
                periodBounds = new RectF(left, top + 2, right, bottom - 2);
                canvas.drawRect(periodBounds, periodPaint);
            } else if ((tpMin >= beginDataTime) && (tpMax <= endDataTime)) {
                // period starts after beginDataTime and ends before endDataTime
                left = (float) (tpMin - startTime) * pixelsPerMs + valueAxisWidth;
                // For a period of 2000..5000 ms in a window starting at 0 with 0.1 px/ms, this
                // gives left 200 and right 500, plus the axis margin.
                right = valueAxisWidth + (float) (tpMax - startTime) * pixelsPerMs;
                // A period 10 ms long at 0.1 px/ms would be 1 px wide, so it is widened to
                // minPeriodInPixels from its left edge.
                if (right - left < minPeriodInPixels) {
                    // Period too short, enforce a minimum width
                    right = minPeriodInPixels + left;
                }
                periodBounds = new RectF(left, top + 2, right, bottom - 2);
                canvas.drawRect(periodBounds, periodPaint);
            } else if ((tpMin >= beginDataTime) && (tpMax > endDataTime)) {
                // period starts after beginDataTime and ends after endDataTime
                left = valueAxisWidth + (float) (tpMin - startTime) * pixelsPerMs;
                right = bounds.width();
                periodBounds = new RectF(left, top + 2, right, bottom - 2);
                canvas.drawRect(periodBounds, periodPaint);
            } else if ((tpMin < beginDataTime) && (tpMax < endDataTime)) {
                // period starts before beginDataTime and ends before endDataTime
                left = valueAxisWidth;
                right = (float) (tpMax - startTime) * pixelsPerMs + valueAxisWidth;
                periodBounds = new RectF(left, top + 2, right, bottom - 2);
                canvas.drawRect(periodBounds, periodPaint);
            }
        }
    }

    // Draws a vertical line at the given time from the top of the view to the top of the time-axis
    // band; onDraw passes the window centre.
    public void drawPlayLine(Canvas canvas, RectF bounds, long dataTime) {
        float start = valueAxisWidth + (float) (dataTime - startTime) * pixelsPerMs;
        float end = valueAxisWidth + (float) (dataTime - startTime) * pixelsPerMs;
        float stop = 0;
        float top = bounds.height() - timeAxisHeight;
        canvas.drawLine(start, stop, end, top, playPositionPaint);
    }

    // Drops the cached extent and the window and rebuilds both through the current mode. In FIX
    // mode the window therefore becomes the full data extent.
    public synchronized void refresh() {

        resetDataAndRange();
        updateRange(true);
        invalidate();

    }

    // Like refresh, but then moves the rebuilt window, keeping its width, so that it is centred on
    // the given time.
    public synchronized void refreshAt(long dataTime) {

        resetDataAndRange();
        updateRange(true);
        setCenter(dataTime);
        invalidate();

    }

    // Paints must exist before updateAxisSizes, which sets the text size on textPaint. setScalable
    // creates the pinch detector.
    protected void init(Context context, AttributeSet attrs) {

        initPaints(context, attrs);
        setScalable(true);

        updateAxisSizes();

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                long period = endTime - startTime;
                long diffMillis = 10 * 60 * 1000;
                // A window shorter than maxZoom plus 10 minutes counts as zoomed in, and a double
                // tap then resets it through refreshAt while keeping the centre. With a 3-minute
                // maxZoom, a 5-minute window is reset, while a one-hour window zooms in to 3
                // minutes.
                if (period < (maxZoom + diffMillis)) {
                    refreshAt(startTime + ((endTime - startTime) / 2));
                } else {
                    zoomToMaxZoom();
                }
                updateRange(true);
                if (onDiagramScaleListener != null) {
                    onDiagramScaleListener.onItemDragged(DiagramViewEx.this, startTime, endTime, true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent arg0) {
                return false;
            }
        });

    }

    public boolean isScrollable() {
        return this.scrollable;
    }

    // The local startTime holds the current centre; the window is rebuilt maxZoom wide around it.
    public void zoomToMaxZoom() {

        long startTime = this.startTime + ((this.endTime - this.startTime) / 2);
        this.startTime = startTime - (this.maxZoom / 2);
        this.endTime = startTime + (this.maxZoom / 2);
        updateRange(true);
        invalidate();

    }

    // The local startTime holds the current centre; the window is rebuilt minZoom wide around it.
    public void zoomToMinZoom() {
        long startTime = this.startTime + ((this.endTime - this.startTime) / 2);
        this.startTime = startTime - (this.minZoom / 2);
        this.endTime = startTime + (this.minZoom / 2);
        updateRange(true);
        invalidate();
    }

    // Keeps the window width and moves its centre. Halving uses integer division, so an odd width
    // becomes even: a 1001 ms window centred at 500 becomes 0..1000. The labels are rebuilt
    // without reapplying the mode.
    public void setCenter(long center) {

        long diff = (this.endTime - this.startTime) / 2;
        this.startTime = center - diff;
        this.endTime = center + diff;
        updateRange(false);
        invalidate();

    }

    // Slides the window centre to the target over 300 ms. Each frame sets the centre to start +
    // value * diff / 100, so moving from 1000 to 3000 sets 2000 at value 50.
    public void animateTo(long centreLineTime) {

        final long start = this.startTime + ((this.endTime - this.startTime) / 2);
        final long targetTime = centreLineTime;
        final long diff = targetTime - start;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                long target = start + ((value * diff) / 100);
                setCenter(target);
            }
        });

        valueAnimator.start();
    }

    public void clearMarkers() {
        this.markerLines.clear();
    }

    // Adds a horizontal marker at the given value, drawn with 20 px dashes and 10 px gaps in the
    // given colour and stroke width, and returns it so the caller can adjust or find it later.
    public PaintConfig addMarkerLine(double level, int color, float width) {

        PaintConfig line = new PaintConfig();
        line.setValue(level);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(color);
        line.setStrokeWidth(width);
        line.getPaint().setPathEffect(new DashPathEffect(new float[]{20, 10, 20, 10}, 0));
        this.markerLines.add(line);
        return line;

    }

    // Sets the inverted sentinel window, which the next FIX-mode refresh replaces with the data
    // extent.
    public void clearRange() {
        this.startTime = Long.MAX_VALUE;
        this.endTime = Long.MIN_VALUE;
    }

    // A null series is ignored and its style is not added, which keeps both lists the same length.
    public void insertSeries(int position, DataSeries series, ColorState styleItem) {
        if (series != null) {
            this.series.add(position, series);
            this.seriesStyles.add(position, styleItem);
        }
    }

    public void addSeries(DataSeries series, ColorState styleItem) {
        if (series != null) {
            this.series.add(series);
            this.seriesStyles.add(styleItem);
        }
    }

    public void addTimePeriod(Segment period) {
        this.timePeriods.add(period);
    }

    // Enforces the minimum window, then draws the layers from back to front: title, grid (when not
    // on top), periods, series, markers, grid (when on top) and finally the play line.
    @Override
    protected void onDraw(Canvas canvas) {

        // The window may have been set directly through setStartTime or setEndTime without
        // rescaling, so it is widened and reapplied here before drawing.
        if (this.startTime >= this.endTime - this.maxZoom) {
            this.endTime = this.startTime + this.maxZoom;
            refreshRange();
        }
        // Title
        drawTitle(canvas, this.diagramBounds);
        if (!gridOnTop) {
            drawValueAxis(canvas, this.diagramBounds, this.valueAxis, drawValueAxisLabels);
            drawTimeAxis(canvas, this.diagramBounds, this.timeLabels, drawTimeAxisLabels);
        }
        // Zeiten und Periodenanzeige
        drawTimePeriods(canvas, this.diagramBounds, this.timePeriods, this.startTime, this.endTime);
        // Messkurve, Messpunkte
        drawSeries(canvas, this.diagramBounds, this.startTime, this.endTime);
        drawMarkerLines(canvas, this.diagramBounds);
        if (gridOnTop) {
            drawValueAxis(canvas, this.diagramBounds, this.valueAxis, drawValueAxisLabels);
            drawTimeAxis(canvas, this.diagramBounds, this.timeLabels, drawTimeAxisLabels);
        }
        // Anzeigenidikator
        if (this.drawPlayPosition) {
            drawPlayLine(canvas, this.diagramBounds, this.startTime + ((this.endTime - this.startTime) / 2));
        }

    }

    // The scales depend on the view size, so they are recomputed here; until this first call,
    // range updates do nothing.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        diagramBounds.left = 0;
        diagramBounds.top = 0;
        diagramBounds.right = getWidth();
        diagramBounds.bottom = getHeight();
        updateRange(true);

    }

    // Feeds each event to the pinch detector and then to the gesture detector, and handles drags
    // itself only while no pinch has started in this gesture.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isScrollable()) {
            return super.onTouchEvent(event);
        }
        boolean result = false;
        if (this.scalable && (this.scaleDetector != null)) {
            this.scaleDetector.onTouchEvent(event);
            // scaling is set as soon as a pinch is in progress and stays set until the gesture
            // ends, so the remaining fingers do not scroll the window afterwards.
            result = scaleDetector.isInProgress();
            if (result) {
                this.scaling = true;
            }
        }
        if (this.gestureDetector != null) {
            // This replaces result with the gesture detector's answer, which is true only for a
            // handled double tap; in that case the event is not treated as a drag.
            result = this.gestureDetector.onTouchEvent(event);
        }
        if (result) return result;
        // The down handling runs for every event; up (or cancel) and move are recognized by the
        // masked action.
        Log.i("MotionEvent.ACTION_DOWN", "");
        if (!this.scaling) {
            // dragging goes from false to true only on the first event of a gesture, so
            // onDiagramReady fires once per drag.
            if (!this.dragging && this.onDiagramChangedListener != null) {
                this.onDiagramChangedListener.onDiagramReady(this);
            }
            this.dragging = true;
            result = true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            Log.i("MotionEvent.ACTION_UP", "");
            if (!this.scaling) {
                this.dragging = false;
                // After a drag, the window is first pulled back towards the data and then bounded
                // by maxZoom and minZoom, and only then is the listener given the final centre.
                clampToData();
                clampMaxZoom();
                clampMinZoom();
                if (onDiagramChangedListener != null) {
                    onDiagramChangedListener.onItemPressed(this, this.startTime + ((this.endTime - this.startTime) / 2), true);
                }
                lastTouchUpTime = System.currentTimeMillis();
                this.touchX = 0;
                result = true;
            } else {
                this.touchX = 0;
                this.scaling = false;
                this.dragging = false;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Log.i("MotionEvent.ACTION_MOVE", "");
            if (!this.scaling) {
                // Scrolling needs a recorded previous x and exactly one pointer; a previous x of
                // exactly 0 counts as none. From 300 to 320 the window scrolls by 20 px.
                if (!(this.touchX == 0 || event.getPointerCount() != 1)) {
                    scrollBy(event.getX() - this.touchX);
                    startsAfterData();
                    endsBeforeData();
                    if (onDiagramChangedListener != null) {
                        onDiagramChangedListener.onItemReleased(this, this.startTime + ((this.endTime - this.startTime) / 2), true);
                    }
                    lastTouchUpTime = 0;
                }
                // The current x is stored after scrolling, so the next move scrolls only by the
                // new delta.
                this.touchX = event.getX();
                return true;
            }
        }
        return result;

    }

    // Appends the periods from the given list to the current list one by one; a null list adds
    // nothing.
    public void addTimePeriods(List timePeriods) {

        if (timePeriods != null) {
            for (int i = 0; i < timePeriods.size(); i++) {
                Segment segment = (Segment) timePeriods.get(i);
                this.timePeriods.add(segment);
            }
        }

    }

    public void setAlphaPeriods(int alpha) {
        this.alphaPeriods = alpha;
    }

    public void setBackgroundText(String text) {
        this.backgroundText = text;
    }

    public void setCalcDiagramRange(boolean calcDiagramRange) {
        this.calcDiagramRange = calcDiagramRange;
    }

    public void setCompressType(CompressType compressType) {
        this.compressType = compressType;
    }

    public void setDrawHorizontalLines(boolean drawHorizontalLines) {
        this.drawHorizontalLines = drawHorizontalLines;
    }

    public void setDrawPlayPosition(boolean drawPlayPosition) {
        this.drawPlayPosition = drawPlayPosition;
    }

    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    // Recomputes the band sizes at once; the scales use them the next time updateScale runs.
    public void setDrawTimeAxisLabels(boolean drawTimeAxisLabels) {
        this.drawTimeAxisLabels = drawTimeAxisLabels;
        updateAxisSizes();
    }

    // Recomputes the band sizes at once; the scales use them the next time updateScale runs.
    public void setDrawValueAxisLabels(boolean drawValueAxisLabels) {
        this.drawValueAxisLabels = drawValueAxisLabels;
        updateAxisSizes();
    }

    public void setDrawVerticalLines(boolean drawVerticalLines) {
        this.drawVerticalLines = drawVerticalLines;
    }

    // Only stores the value; nothing is rescaled or redrawn until onDraw or a range update runs.
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGridOnTop(boolean gridOnTop) {
        this.gridOnTop = gridOnTop;
    }

    public void setLineColors(int[] lineColors) {
        this.lineColors = lineColors;
    }

    public void setMaxZoom(long maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinPeriodInPixels(int minPeriodInPixels) {
        this.minPeriodInPixels = minPeriodInPixels;
    }

    public void setMinZoom(long minZoom) {
        this.minZoom = minZoom;
    }

    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    public void setOnDiagramChangedListener(DiagramEventListener listener) {
        this.onDiagramChangedListener = listener;
    }

    public void setOnDiagramScaleListener(DiagramDragListener listener) {
        this.onDiagramScaleListener = listener;
    }

    public void setOnDiagramSwipeOutListener(DiagramSwipeOutListener listener) {
    }

    // Long.MAX_VALUE asks for the whole data through refresh. Any other length gives a window that
    // ends at the newest data: 3,600,000 ms with data ending at 10,000,000 gives
    // 6,400,000..10,000,000.
    public void setRange(long millis) {
        if (millis == Long.MAX_VALUE) {
            refresh();
            return;
        }
        long maxTime = getMaxTime();
        setStartTime(maxTime - millis);
        setEndTime(maxTime);
        // updateRange(true) reapplies the mode, so FIT and MOVE replace this window; FIX keeps it
        // as long as it overlaps the data.
        updateRange(true);
    }

    public void setSaveState(boolean saveState) {
        this.saveState = saveState;
    }

    // The pinch detector is created only on the first call with true; later calls only change the
    // flag that onTouchEvent checks.
    public synchronized void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (scalable && (this.scaleDetector == null)) {
            setScrollable(true);
            this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {

                    float scalef = detector.getScaleFactor();
                    // Spreading the fingers (factor above 1) makes add positive and narrows the
                    // window. In a 1000 px view at 0.01 px/ms, a factor of 1.1 gives 100 px, which
                    // is 100 / 0.02 = 5000 ms taken off each end.
                    float width = scalef * diagramBounds.width();
                    float diff = width - diagramBounds.width();
                    diff = diff / (pixelsPerMs * 2f);
                    long add = (long) diff;
                    long newStart = startTime - add;
                    long newEnd = endTime + add;
                    // only apply when the new time range stays positive
                    long diffTime = newEnd - newStart;
                    if (!(diffTime > 0)) {
                        return true;
                    }
                    startTime += add;
                    endTime -= add;
                    // The clamp keeps a pinched window at least maxZoom long. updateRange(true)
                    // then reapplies the mode, so in FIT and MOVE the mode's window replaces the
                    // pinched one.
                    clampMaxZoom();
                    updateRange(true);
                    invalidate();

                    if (onDiagramScaleListener != null) {
                        onDiagramScaleListener.onItemDragged(DiagramViewEx.this, startTime, endTime, true);
                    }
                    return true;

                }
            });
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    // Only stores the value; nothing is rescaled or redrawn until onDraw or a range update runs.
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    // Stores the given list itself, so later edits by the caller change what is drawn.
    public void setTimePeriodes(List<Segment> timePeriodes) {
        this.timePeriods = timePeriodes;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setValueAxis(float[] valueAxis) {
        this.valueAxis = valueAxis;
    }

    public int getAlphaPeriods() {
        return this.alphaPeriods;
    }

    public String getBackgroundText() {
        return this.backgroundText;
    }

    public CompressType getCompressType() {
        return this.compressType;
    }

    public long getEndTime() {
        return this.endTime;
    }

    // With no periods it returns a newly created Segment, so the caller never receives null.
    public Segment getLastTimePeriod() {
        if (this.timePeriods.size() > 0) {
            return (Segment) this.timePeriods.get(this.timePeriods.size() - 1);
        }
        return new Segment();
    }

    public int[] getLineColors() {
        return this.lineColors;
    }

    public long getMaxZoom() {
        return this.maxZoom;
    }

    public int getMinPeriodInPixels() {
        return this.minPeriodInPixels;
    }

    public long getMinZoom() {
        return this.minZoom;
    }

    public ViewMode getMode() {
        return this.mode;
    }

    public DiagramEventListener getOnDiagramChangedListener() {
        return this.onDiagramChangedListener;
    }

    public DiagramDragListener getOnDiagramScaleListener() {
        return this.onDiagramScaleListener;
    }

    public DiagramSwipeOutListener getOnDiagramSwipeOutListener() {
        return null;
    }

    // Returns half the window length in milliseconds, not a timestamp: a window of 0..600,000
    // gives 300,000.
    public long getPosition() {
        return (this.endTime - this.startTime) / 2;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public List<Segment> getTimePeriodes() {
        return this.timePeriods;
    }

    public float[] getValueAxis() {
        return this.valueAxis;
    }

    // Pairs a formatted label with its epoch-millisecond position; drawTimeAxis turns the position
    // into an x coordinate using the window start and pixelsPerMs.
    private class AxisLabel {

        final String label;
        final long position;

        public AxisLabel(String label, long position) {
            this.label = label;
            this.position = position;
        }
    }

}
