/*
 * Draws a horizontal bar whose filled length shows value on a linear scale from minValueShown to
 * maxValueShown. It can also draw a white border and a vertical threshold line on the same scale.
 * Setters store the value, threshold, scale ends, color and flags, and onDraw turns each into
 * pixels using the view width divided by the shown range. onMeasure takes the width from the
 * parent's spec and derives the height from that width and barHeight. setValue also widens a
 * running minSeen/maxSeen range that starts at 0..1.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Zeichnet einen horizontalen Balken, der einen Wert darstellt.
 */
public class HorizontalBar extends View {

    private final boolean showLabels;
    private final int capacity;
    /**
     * Raw list whose elements getMinValue and getMaxValue cast to Double; the constructor creates
     * it empty.
     */
    private final List values;
    private final RectF barBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private int barHeight;
    private boolean drawRect;
    private boolean drawThreshold;
    private int color;
    private double value;
    private double threshold;
    /**
     * Smallest and largest value passed to setValue, starting from 0 and 1; setValue only ever
     * widens this range.
     */
    private double minSeen;
    private double maxSeen;
    /**
     * Ends of the shown scale. onDraw divides by their difference, so they must differ; the
     * defaults 0 and 2 put a value of 1 at mid-width.
     */
    private double maxValueShown, minValueShown;        // Skalierung
    private Paint borderPaint;                          // Paint für Umrandung
    private Paint barPaint;                             // Paint für Bargraph
    private Paint thresholdPaint;                       // Paint für Threshold

    // Konstruktor.
    public HorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        showLabels = false;                     // daten anzeigen oder nicht
        barHeight = 16;                         // Höhe des Bargraphen
        capacity = 10;
        value = 0;                              // aktueller Wert (value)
        threshold = 0;
        minSeen = 0;
        maxSeen = 1;
        minValueShown = 0;
        maxValueShown = 2;
        values = new ArrayList();               // Internal ArrayList
        drawRect = true;                        // zeichne Umrandung
        drawThreshold = true;
        color = Color.BLUE;                     // initialize color
        initPaints();                           // initialize Paints
    }

    /**
     * Liefert die Größe aus der MeasureSpec, ohne Vorgabe 200.
     *
     * @param measureSpec
     * @return
     */
    private int measureDimension(int measureSpec) {
        // UNSPECIFIED yields 200 px, while AT_MOST and EXACTLY (the default branch) both return
        // the parent's size unchanged.
        int result = 200;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Size is not specified, set default to 200 */
                result = 200;
                break;
            case MeasureSpec.AT_MOST:
                /* Size is specified by the parent */
                result = specSize;
                break;
            default:
                result = specSize;
                break;
        }
        return result;
    }

    private double getMaxValue() {
        // Starting at 0 means the result is never below 0: an empty list or a list of only
        // negative values gives 0.
        double max = 0;
        for (Object v : values) {
            double d = (Double) v;

            if (d > max) {
                max = d;
            }
        }
        return max;
    }

    private double getMinValue() {
        // Starting at Double.MAX_VALUE, an empty list returns Double.MAX_VALUE; an element that is
        // not a Double throws ClassCastException at the cast.
        double min = Double.MAX_VALUE;
        for (Object v : values) {
            double d = (Double) v;

            if (d < min) {
                min = d;
            }
        }
        return min;
    }

    /**
     * Initialisiert die Paint des Views.
     */
    protected void initPaints() {
        setFocusable(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.BLUE);
        barPaint.setStrokeWidth(1.0f);
        barPaint.setStyle(Paint.Style.FILL);

        thresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thresholdPaint.setColor(Color.WHITE);
        thresholdPaint.setStrokeWidth(2.0f);
        thresholdPaint.setStyle(Paint.Style.FILL);
    }

    public int getBarHeight() {
        return barHeight;
    }

    public int getColor() {
        return color;
    }

    public double getMaxValueShown() {
        return maxValueShown;
    }

    public double getMinValueShown() {
        return minValueShown;
    }

    public double getThreshold() {
        return threshold;
    }

    public double getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border covers the whole view, and the same rect is then reused for the filled bar by
        // overwriting only its right edge.
        barBounds.left = 0;
        barBounds.top = 0;
        barBounds.right = getWidth();
        barBounds.bottom = getHeight();

        if (drawRect) {
            canvas.drawRect(barBounds, borderPaint);
        }

        viewBounds.left = 0;
        viewBounds.top = 0;
        barBounds.bottom = getHeight();
        // w is pixels per value unit: a 200 px wide view with the default 0..2 range gives 100 px
        // per unit.
        float w = (float) (getWidth() / (maxValueShown - minValueShown));

        // Versatz durch Minimumbereich
        float w0 = (float) (-minValueShown * w);

        // A value maps to value*w - minValueShown*w. With range -1..1 on 200 px, w is 100 and w0
        // is 100, so value 0 ends at x 100 (mid-view) and -1 at x 0. Values outside the range
        // reach past the view edges.
        barBounds.right = (float) (value * w) + w0;
        canvas.drawRect(barBounds, barPaint);

        if (drawThreshold) {
            // The threshold uses the same mapping as the bar, so a threshold equal to value lands
            // exactly at the bar's end.
            float x = (float) (threshold * w) + w0;
            canvas.drawLine(x, 0, x, getHeight(), thresholdPaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int d;

        View rootview = this.getRootView();
        int w = rootview.getWidth();        // Get width from root window
        int h = rootview.getHeight();      // Get height from root window

        // Divisor for the height: barHeight when the root is wider than tall, otherwise half of
        // it. For example, width 480 with barHeight 16 gives height 30 in landscape and 60 in
        // portrait. Before the root is laid out both sizes are 0, which takes the portrait branch.
        d = w > h ? barHeight : (barHeight / 2);

// Get the width measurement
        width = measureDimension(widthMeasureSpec);
// Get the height measurement
        height = width / d;

// MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    /**
     * onMeasure reads barHeight, so this takes effect at the next measure pass; nothing here
     * requests a new layout.
     */
    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Updates barPaint as well as the field, so the bar uses the new color at the next draw.
     */
    public void setColor(int color) {
        this.color = color;
        barPaint.setColor(this.color);
    }

    public void setDrawRect(boolean drawRect) {
        this.drawRect = drawRect;
    }

    public void setDrawThreshold(boolean drawThreshold) {
        this.drawThreshold = drawThreshold;
    }

    public void setMaxValueShown(double maxValueShown) {
        this.maxValueShown = maxValueShown;
    }

    public void setMinValueShown(double minValueShown) {
        this.minValueShown = minValueShown;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Stores the value for onDraw and widens minSeen/maxSeen when it falls outside them. Like the
     * other setters it does not call invalidate, so the bar changes at the next redraw.
     */
    public void setValue(double value) {
        this.value = value;
        if (value > maxSeen) {
            maxSeen = value;
        }
        if (value < minSeen) {
            minSeen = value;
        }
    }
}
