/*
 * Draws a round gauge onto an Android Canvas inside a caller-given RectF: a background disc,
 * either a tick scale with numeric labels (ANALOG) or a plain thick frame (DIGITAL), a needle, a
 * progress arc, colored segment arcs and centered text. Each draw method works on its own and
 * recomputes its geometry from the rect on every call. Most also resize the shared Paint objects
 * from the rect's width, so those sizes persist into later calls. The needle and progress arc map
 * a value to degrees as value × 360 / last scale value. Only the tick scale uses startAngle,
 * sweepAngle and tickInterval.
 */
package de.pelnevan.tools.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Can render a dial with optional additional components like a needle, text or
 * progress circle. It doesn't calculate values (e.g. for the needle or the
 * progress).
 */
public class DialRenderer {

    private final Paint dialPaint;
    private final Paint majorTickPaint;
    private final Paint minorTickPaint;
    private final Paint needlePaint;
    private final Paint progressPaint;
    private final Paint segmentPaint;
    private final Paint centerTextPaint;
    // for background
    private final Paint backgroundPaint;
    // for digital design
    private final Paint frameOuterPaint;
    /**
     * Raw list of Segment objects; drawSegments casts each element, so anything else stored here
     * throws ClassCastException when drawn.
     */
    private final List segments;
    public enum DialMode
    {
        ANALOG,
        DIGITAL
    }
    /**
     * Canvas degrees run clockwise from 3 o'clock because the y axis points down, so 90 starts the
     * scale at the bottom.
     */
    private final float startAngle;
    private final float sweepAngle;
    private final boolean clockwise;
    private final boolean showTicks;
    private final Paint labelPaint;

    /**
     * Create the default dial.
     */
    public DialRenderer() {
        // some default values
        showTicks = true;
        tickInterval = 5;
        // Field initializers run before this body, so defaultTicks is already set; the array is
        // shared, not copied, so writing into defaultTicks changes the scale.
        scaleValues = defaultTicks;
        startAngle = 90;
        sweepAngle = 360;
        clockwise = true;
        this.segments = new ArrayList();
        mode = DialMode.ANALOG;


        dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dialPaint.setColor(Color.WHITE);
        dialPaint.setStrokeWidth(1);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        frameOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frameOuterPaint.setColor(Color.DKGRAY);
        frameOuterPaint.setStrokeWidth(3);
        frameOuterPaint.setStyle(Paint.Style.STROKE);

        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setColor(Color.WHITE);
        minorTickPaint.setStrokeWidth(3);
        minorTickPaint.setStyle(Paint.Style.STROKE);

        majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint.setColor(Color.WHITE);
        majorTickPaint.setStrokeWidth(9);
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(28);
        labelPaint.setStrokeWidth(1);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        this.centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centerTextPaint.setColor(Color.WHITE);
        this.centerTextPaint.setTextSize(28);
        this.centerTextPaint.setStrokeWidth(1);
        this.centerTextPaint.setStyle(Paint.Style.FILL);
        this.centerTextPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        this.needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.needlePaint.setColor(Color.RED);
        this.needlePaint.setStrokeWidth(2);
        this.needlePaint.setStyle(Paint.Style.STROKE);
        this.needlePaint.setShadowLayer(5, 5, 5, Color.BLACK);

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setColor(Color.RED);
        this.progressPaint.setStrokeWidth(2);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setShadowLayer(5, 5, 5, Color.BLACK);

        this.segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.segmentPaint.setStrokeWidth(4);
        this.segmentPaint.setStyle(Paint.Style.STROKE);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(Color.argb(255, 24, 24, 24));
    }

    /**
     * Render the background.
     *
     * @param canvas Canvas to render on.
     */
    public void drawBackground(final Canvas canvas, RectF dialRect) {
        canvas.drawArc(dialRect, 0, 360, true, backgroundPaint);
    }

    /**
     * This renders the complete scale inside the current rect.
     *
     * @param canvas Canvas to render on.
     */
    public void drawScale(final Canvas canvas, final RectF dialRect, float padding) {
        if (this.mode == DialMode.ANALOG) {
            // radius
            float texthb = (dialRect.bottom - dialRect.top) / 2;

            // For a 400×400 rect with padding 10: radius 200, major ticks run from 190 in to 171,
            // minor ticks from 190 to 180.5 (midway), and labels are centered at radius 150.
            float major_bottom = texthb * 1.0f - padding;
            float major_offset = major_bottom * .9f;
            float text_bottom = texthb * .75f;

            // A 400 px wide rect gives text size 25, a minor stroke of 1.5625 and a major stroke
            // of 6.25; these stay on the shared paints after return.
            float dynamicTextSize = dialRect.width() / 16.0f;
            labelPaint.setTextSize(dynamicTextSize);

            float dynamicMinorStrokeWidth = dialRect.width() / 256.0f;
            minorTickPaint.setStrokeWidth(dynamicMinorStrokeWidth);

            float dynamicMajorStrokeWidth = dialRect.width() / 64.0f;
            majorTickPaint.setStrokeWidth(dynamicMajorStrokeWidth);


            // dial
            canvas.drawArc(dialRect, startAngle, sweepAngle, false, dialPaint);
            final float centerX = dialRect.left + dialRect.width() / 2;
            final float centerY = dialRect.top + dialRect.height() / 2;
            // Angular step per tick: 11 default values with tickInterval 5 give 50 steps, so 360 /
            // 50 = 7.2 degrees. With tickInterval 0 or a single value the step is not finite, but
            // the loop below then runs zero times.
            final float degrees = sweepAngle / ((scaleValues.length - 1) * tickInterval);

            // draw the ticks
            float minor_offset=(major_bottom-major_offset)/2+major_offset;
            int k=0;
            float startAngle = this.startAngle;
            // Visits ticks 0 to 49 for the defaults, so the end of the sweep gets no tick and
            // value 100 no label; with a 360° sweep that position coincides with the start.
            for (int ii = 0; ii <= ((scaleValues.length - 1) * tickInterval) - 1; ++ii) {
                final double rads = Math.toRadians(startAngle);
                // Every tickInterval-th step is a major tick and consumes the next scale value
                // through k, so k stays below scaleValues.length.
                if (ii % tickInterval == 0) {
                    //draw the major ticks
                    float p1x = centerX + (float) (major_bottom * Math.cos(rads));
                    float p1y = centerY + (float) (major_bottom * Math.sin(rads));
                    float p2x = centerX + (float) (major_offset * Math.cos(rads));
                    float p2y = centerY + (float) (major_offset * Math.sin(rads));
                    canvas.drawLine(p1x, p1y, p2x, p2y, majorTickPaint);
                    //draw the text
                    final float text_x = centerX + (float) (text_bottom * Math.cos(rads));
                    final float text_y = centerY + (float) (text_bottom * Math.sin(rads));
                    String label=String.valueOf(scaleValues[k]);
                    Rect rect = new Rect();
                    labelPaint.getTextBounds(label, 0, label.length(), rect);
                    // Text bounds are relative to the baseline origin, so subtracting their center
                    // puts the text's visual center on the label point.
                    float xOffset=rect.exactCenterX();
                    float yOffset=rect.exactCenterY();
                    canvas.drawText(String.valueOf(scaleValues[k]), text_x-xOffset, text_y-yOffset, labelPaint);


                    ++k;
                } else {
                    //draw the minor ticks
                    float p1x = centerX + (float) (major_bottom * Math.cos(rads));
                    float p1y = centerY + (float) (major_bottom * Math.sin(rads));
                    float p2x = centerX + (float) (minor_offset * Math.cos(rads));
                    float p2y = centerY + (float) (minor_offset * Math.sin(rads));
                    canvas.drawLine(p1x, p1y, p2x, p2y, minorTickPaint);
                }
                startAngle += degrees;
            }
            // Drawn last, over the ticks; its width is 3 unless an earlier DIGITAL draw widened
            // the shared frameOuterPaint.
            canvas.drawArc(dialRect, 90, 360, false, frameOuterPaint);

        }else if (this.mode == DialMode.DIGITAL) {
            // Digital mode draws no ticks: a filled disc plus a frame 3 × width / 64 wide, 18.75
            // px for a 400 px rect.
            drawBackground(canvas,dialRect);

            float dynamicMajorStrokeWidth = dialRect.width() / 64.0f;
            frameOuterPaint.setStrokeWidth(dynamicMajorStrokeWidth * 3);
            // draw the outer frame
            canvas.drawArc(dialRect, 90, 360, false, frameOuterPaint);


        }

    }
    /**
     * Draw the needle.
     * @param canvas    Canvas to render.
     * @param value     Value for the position.
     */
    public void drawNeedle(final Canvas canvas, final RectF dialRect, final float value) {
        final float texthb = (dialRect.bottom - dialRect.top) / 2;
        // The needle tip stops short of the segment ring by that paint's stroke width (4); the hub
        // radius is 2% of the half height.
        final float radius = texthb * .95f  - this.segmentPaint.getStrokeWidth();
        final float inner = texthb * .02f;
        final float max = 360;
        final int maxValue = scaleValues[scaleValues.length - 1];

        // dynamic stroke size
        float dynamicNeedleStrokeWidth = dialRect.width() / 128.0f;
        this.needlePaint.setStrokeWidth(dynamicNeedleStrokeWidth);
        // --
        final float centerX = dialRect.left + dialRect.width() / 2;
        final float centerY = dialRect.top + dialRect.height() / 2;
        RectF dialInnerRect = new RectF();
        dialInnerRect.left = centerX - inner;
        dialInnerRect.top = centerY - inner;
        dialInnerRect.right = centerX + inner;
        dialInnerRect.bottom = centerY + inner;

        // Adding 90 puts zero straight down: with a maximum of 100, a value of 25 gives 180°
        // (pointing left) and 50 gives 270° (straight up). The first scale value and the
        // startAngle and sweepAngle fields play no part here.
        float degrees = value / ((float) maxValue / max);
        degrees += 90;
        // draw the outer line
        float p1x = centerX + (float) (radius * Math.cos(Math.toRadians(degrees)));
        float p1y = centerY + (float) (radius * Math.sin(Math.toRadians(degrees)));
        // and the inner line
        float p2x = centerX + (float) (inner * Math.cos(Math.toRadians(degrees)));
        float p2y = centerY + (float) (inner * Math.sin(Math.toRadians(degrees)));
        canvas.drawLine(p1x, p1y, p2x, p2y, this.needlePaint);
        // and inner circle
        canvas.drawArc(dialInnerRect, 0, 360, true, this.needlePaint);
    }

    /**
     * Render the segments.
     *
     * @param canvas Canvas to render on.
     */
    public void drawSegments(final Canvas canvas, final RectF dialRect) {
        for (Object o : segments) {
            Segment segment = (Segment) o;
            long min = segment.getStartTime();
            long max = segment.getEndTime();
            this.segmentPaint.setColor(segment.getColor());

            RectF rectF = new RectF();
            // Inset by 2 px, half the 4 px segment stroke, so the arc's outer edge meets the
            // rect's edge.
            rectF.left = dialRect.left + 2;
            rectF.top = dialRect.top + 2;
            rectF.right = dialRect.right - 2;
            rectF.bottom = dialRect.bottom - 2;
            int v = scaleValues[0];
            // Degrees per scale unit, with last minus first spanning the full circle: 3.6 for the
            // defaults.
            float degree = 360.0f / (scaleValues[scaleValues.length - 1] - v);
            // Since -270 equals 90, time 0 sits at the bottom like the needle's zero, and the
            // sweep reduces to (end - start) × degree. With the defaults, start 10 and end 25 give
            // -234 and a 54° sweep.
            float min_deg = min * degree + -270;
            float max_deg = max * degree + -270 - min_deg;

            // Zero-length or reversed segments still show a 1° sliver.
            if (max_deg < 1) {
                max_deg = 1;
            }

            canvas.drawArc(rectF, min_deg, max_deg, false, this.segmentPaint);
        }
    }

    /**
     * Will render the progress circle based on the given value (standing
     * alone).
     *
     * @param canvas Canvas to render on.
     * @param value  The progress value.
     */
    public void drawProgress(final Canvas canvas, final RectF dialRect, final float value) {
        final float texthb = (dialRect.bottom - dialRect.top) / 2;
        final float max = 360;
        final int maxValue = scaleValues[scaleValues.length - 1];
        final float centerX = dialRect.left + dialRect.width() / 2;
        final float centerY = dialRect.top + dialRect.height() / 2;
        RectF dialInnerRect = new RectF();

        // A square of side equal to the rect height around its center, so the arc stays circular
        // even for a wide rect.
        dialInnerRect.left = centerX - texthb;
        dialInnerRect.top = centerY - texthb;
        dialInnerRect.right = centerX + texthb;
        dialInnerRect.bottom = centerY + texthb;

        // dynamic stroke size
        float dynamicProgressStrokeWidth = (float) dialRect.width() * 3 / 64.0f;
        this.progressPaint.setStrokeWidth(dynamicProgressStrokeWidth);
        // --
        canvas.drawArc(dialInnerRect, -90, (float)(value / ((float) maxValue / max)), false, this.progressPaint);
    }

    /**
     * Draw text centered horizontally in the dial.
     *
     * @param canvas Canvas to render on.
     * @param text   Text to print.
     * @param top    Indicates if text should be drawn at the top or bottom.
     */
    public void drawCenterText(final Canvas canvas, final RectF dialRect, final String text, boolean top) {
        // calculate the size depending on the available space
        Rect rect = new Rect();
        final float centerX = dialRect.left + dialRect.width() / 2;
        final float centerY = dialRect.top + dialRect.height() / 2;
        final float dynamicTextSize = dialRect.width() / 10.0f;
        this.centerTextPaint.setTextSize(dynamicTextSize);
        // Bounds are measured after the size is set, so the offsets match the drawn text.
        this.centerTextPaint.getTextBounds(text, 0, text.length(), rect);
        float xOffset=rect.exactCenterX();

        // The bounds' center y is negative for text above the baseline. With a 400 px rect and a
        // bounds center of -14, top text sits on baseline 200 + 28 - 100 = 128 and bottom text on
        // 200 + 14 + 133.3 = 347.3.
        if (top) {
            canvas.drawText(text, centerX - xOffset, centerY - rect.centerY() * 2.0f - dialRect.height() / 4, this.centerTextPaint);
        } else {
            canvas.drawText(text, centerX - xOffset, centerY - rect.centerY() + dialRect.height() / 3, this.centerTextPaint);
        }

    }

    /**
     * Draw a textual label corresponding to a value on center of the widget
     *
     * @param v        value
     */
    public void drawValueLabel(final Canvas canvas, final RectF dialRect, float v) {
        // calculate the size depending on the available space
        Rect rect = new Rect();
        // Rounds to a whole number in the default locale, e.g. 42.6 becomes "43".
        final String text = String.format("%.0f", v);
        final float centerX = dialRect.left + dialRect.width() / 2;
        final float centerY = dialRect.top + dialRect.height() / 2;

        final float dynamicTextSize = dialRect.width() / 2.5f;
        // This reuses labelPaint at width / 2.5, 160 px for a 400 px rect. drawScale sets its own
        // size again before drawing labels, so the order of the two calls does not matter.
        this.labelPaint.setTextSize(dynamicTextSize);
        this.labelPaint.getTextBounds(text, 0, text.length(), rect);
        float xOffset=rect.exactCenterX();
        float yOffset=rect.exactCenterY();
        canvas.drawText(text, centerX - xOffset, centerY - yOffset, this.labelPaint);
    }

    public final int[] defaultTicks= new int[] { 0, 10, 20, 30, 40, 50, 60, 70, 80,
            90, 100 };
    /**
     * Number of steps from one major tick to the next; only drawScale reads it.
     */
    private int tickInterval;
    /**
     * The last entry is the full-circle maximum for the needle and progress. An empty array makes
     * drawNeedle and drawProgress throw ArrayIndexOutOfBoundsException.
     */
    private int [] scaleValues;
    private DialMode mode;

    /**
     * Changes the appearance.
     */
    public void setMode(DialMode value)
    {
        // Read on each drawScale call; null matches neither branch, so the scale draws nothing.
        this.mode = value;
    }

    public void setTickInterval(int tickInterval) {

        this.tickInterval = tickInterval;
    }

    public void setScaleValues(int[] scaleValues) {
        // Keeps the caller's array itself, so later edits to it show up on the next draw.
        this.scaleValues = scaleValues;
    }
}
