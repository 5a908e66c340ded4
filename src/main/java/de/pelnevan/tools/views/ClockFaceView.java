/*
 * Draws the parts of a clock face onto a Canvas that the caller supplies, each into a RectF it
 * also supplies: the face disc, ticks and numerals, hands, digital time and date text, and arcs
 * for time spans, intervals and progress. The class is not a View; callers compose a face by
 * calling the draw methods they need in their own order. Every method shares one set of Paint
 * objects, and both the draw calls and the setters change those paints' text sizes, stroke widths
 * and colours, so a later call can depend on what an earlier call left behind. Angles follow the
 * Canvas convention of 0 degrees at three o'clock, growing clockwise, with -90 at the top. Time
 * maps to the ring at 30 degrees per hour, so one turn covers twelve hours.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;

import app.views.DataSeriesStats;

import java.util.List;
import java.util.logging.Logger;

import app.billing2.TimeUtils;

public class ClockFaceView {
    private static final Logger LOGGER = Logger.getLogger(ClockFaceView.class.getName());
    /**
     * Holds 13 numerals running clockwise from the bottom of the face and ending on 6 again, so
     * the tick loop closes back at its start. The array length sets how many ticks are drawn: (13
     * - 1) * 5 = 60.
     */
    public final int[] hourLabels = new int[]{6, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5, 6};
    /**
     * Another reference to the same array, so a change to hourLabels shows up here too;
     * drawTickMarks reads this one.
     */
    private final int[] labels = hourLabels;
    private final boolean drawEnabled = false;
    private final Context context;
    private final Paint progressPaint;
    private final Paint trackPaint;
    private final Paint minorTickPaint;
    private final Paint majorTickPaint;
    private final Paint hourHandPaint;
    private final Paint hourHandOutlinePaint;
    private final Paint hourHandGlowPaint;
    private final Paint minuteHandPaint;
    private final Paint minuteHandOutlinePaint;
    private final Paint minuteHandGlowPaint;
    private final Paint secondHandPaint;
    private final Paint secondHandGlowPaint;
    private final Paint hubPaint;
    private final Paint alarmHandPaint;
    private final Paint handOutlinePaint;
    private final Paint ringGlowPaint;
    private final Paint arcPaint;
    private final Paint trailPaint;
    private final Paint trailGlowPaint;
    private final Paint activityPaint;
    private final Paint activityGlowPaint;
    private final Paint bezelPaint;
    private final Paint timePaint;
    private final Paint secondaryTextPaint;
    private final Paint numberPaint;
    private final TextPaint labelPaint;
    private final Paint facePaint;
    private int handColor = Color.RED;
    private int accentColor = Color.RED;
    /**
     * Angles in degrees and tip coordinates that drawHands rewrites on each call; they keep the
     * last drawn values afterwards.
     */
    private float hourAngle;
    private float hourTipX;
    private float hourTipY;
    private float minuteAngle;
    private float minuteTipX;
    private float minuteTipY;
    private float secondAngle;
    private float secondTipX;
    private float secondTipY;
    private boolean alarmEnabled = false;
    private boolean minorTicksEnabled = false;
    private boolean majorTicksEnabled = true;
    private boolean numbersEnabled = true;
    /**
     * Bounds of the centre hub disc, reused by every hand that drawHands draws on each call.
     */
    RectF hubRect = new RectF();
    /**
     * The width that timePaint was last fitted to; fitTextToWidth skips all work when it is asked
     * for the same width again.
     */
    private float cachedTextFitWidth = 0f;

    /**
     * Builds every paint once. The stroke widths and text sizes set here are only starting values,
     * because several draw methods replace them from the size of the rectangle on each call. The
     * paints coloured from handColor start red until setHandColor is called.
     */
    public ClockFaceView(Context context) {
        this.context = context;

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(3f);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setShadowLayer(5f, 10, 10, Color.BLACK);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStrokeWidth(3f);
        trackPaint.setStyle(Paint.Style.STROKE);

        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setColor(Color.WHITE);
        minorTickPaint.setStrokeWidth(3f);
        minorTickPaint.setStyle(Paint.Style.STROKE);

        majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint.setColor(Color.WHITE);
        majorTickPaint.setStrokeWidth(9f);
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setShadowLayer(5, 5, 5, Color.BLACK);

        hourHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourHandPaint.setColor(Color.WHITE);
        hourHandPaint.setStrokeWidth(20f);
        hourHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hourHandPaint.setShadowLayer(5, 5, 5, Color.BLACK);

        hourHandOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourHandOutlinePaint.setColor(Color.WHITE);
        hourHandOutlinePaint.setStrokeWidth(20f);
        hourHandOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        hourHandGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourHandGlowPaint.setColor(Color.WHITE);
        hourHandGlowPaint.setStrokeWidth(20f);
        hourHandGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hourHandGlowPaint.setMaskFilter(new BlurMaskFilter(20f, BlurMaskFilter.Blur.OUTER));

        minuteHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteHandPaint.setColor(Color.WHITE);
        minuteHandPaint.setStrokeWidth(5f);
        minuteHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        minuteHandPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        minuteHandOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteHandOutlinePaint.setColor(Color.WHITE);
        minuteHandOutlinePaint.setStrokeWidth(5f);
        minuteHandOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        minuteHandGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteHandGlowPaint.setColor(handColor);
        minuteHandGlowPaint.setStrokeWidth(5f);
        minuteHandGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        minuteHandGlowPaint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.OUTER));

        secondHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondHandPaint.setColor(handColor);
        secondHandPaint.setStrokeWidth(1f);
        secondHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondHandPaint.setShadowLayer(5, 15, 15, Color.BLACK);

        hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hubPaint.setColor(handColor);
        hubPaint.setStrokeWidth(1f);
        hubPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        secondHandGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondHandGlowPaint.setColor(Color.RED);
        secondHandGlowPaint.setStrokeWidth(2f);
        secondHandGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondHandGlowPaint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.OUTER));


        alarmHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alarmHandPaint.setColor(handColor);
        alarmHandPaint.setStrokeWidth(3f);
        alarmHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        alarmHandPaint.setShadowLayer(5, 15, 15, Color.BLACK);

        handOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handOutlinePaint.setColor(handColor);
        handOutlinePaint.setStrokeWidth(3f);
        handOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringGlowPaint.setColor(Color.WHITE);
        ringGlowPaint.setStrokeWidth(5f);
        ringGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ringGlowPaint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.OUTER));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAlpha(150);
        arcPaint.setShadowLayer(5, 10, 10, Color.BLACK);


        trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailPaint.setColor(Color.LTGRAY);
        trailPaint.setAlpha(255);
        trailPaint.setStrokeWidth(0f);
        trailPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        trailGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailGlowPaint.setColor(Color.LTGRAY);
        trailGlowPaint.setStrokeWidth(0f);
        trailGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trailGlowPaint.setMaskFilter(new BlurMaskFilter(40.0f, BlurMaskFilter.Blur.OUTER));

        bezelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bezelPaint.setColor(Color.DKGRAY);
        bezelPaint.setStyle(Paint.Style.STROKE);
        bezelPaint.setAlpha(255);

        activityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activityPaint.setColor(Color.RED);
        activityPaint.setStyle(Paint.Style.STROKE);

        activityGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activityGlowPaint.setColor(Color.RED);
        activityGlowPaint.setStyle(Paint.Style.STROKE);
        activityGlowPaint.setShadowLayer(5, 10, 10, Color.BLACK);
        activityGlowPaint.setMaskFilter(new BlurMaskFilter(40.0f, BlurMaskFilter.Blur.OUTER));

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextSize(56);
        numberPaint.setStrokeWidth(1);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setShadowLayer(5, 10, 10, Color.BLACK);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextSize(128);
        timePaint.setStyle(Paint.Style.FILL);

        secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryTextPaint.setColor(Color.WHITE);
        secondaryTextPaint.setTextSize(64);
        secondaryTextPaint.setStyle(Paint.Style.FILL);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(16);
        labelPaint.setStrokeWidth(1);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));


        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(Color.argb(255, 24, 24, 24));

    }

    /**
     * Changes the paint's text size in 1-unit steps until the string plus the width of "00"
     * crosses the target width, then records that width. The refit happens only when the width
     * differs from the last one, whatever the string or paint, so a new string drawn at the same
     * width keeps the earlier size.
     */
    private void fitTextToWidth(String string, float width, Paint paint) {
        // If the measured width equals the target exactly, neither loop runs and the cache is left
        // unchanged.
        if (cachedTextFitWidth != width) {
            Rect bounds = new Rect();
            Rect cntBounds = new Rect();
            paint.getTextBounds("00", 0, 2, cntBounds);
            paint.getTextBounds(string, 0, string.length(), bounds);
            float textWidth = bounds.width();
            float textSize = paint.getTextSize();
            float cntWidth = cntBounds.width();

            // The first test measures the string alone, but both loops measure it plus "00", so
            // the final size leaves room for about two more digits. For example, at width 400, if
            // "00:00" measures 500, the size drops until "00:00" plus "00" is at most 400.
            if (textWidth > width) {
                do {
                    paint.setTextSize(paint.getTextSize() - 1f);
                    paint.getTextBounds(string, 0, string.length(), bounds);
                    paint.getTextBounds("00", 0, 2, cntBounds);
                } while ((bounds.width() + cntBounds.width()) > width);
                cachedTextFitWidth = width;
            } else if (textWidth < width) {
                // The growing loop stops at the first size where the combined width reaches or
                // passes the target, so the result can be up to one step wider than the target.
                do {
                    paint.setTextSize(paint.getTextSize() + 1f);
                    paint.getTextBounds(string, 0, string.length(), bounds);
                    paint.getTextBounds("00", 0, 2, cntBounds);
                } while ((bounds.width() + cntBounds.width()) < width);
                cachedTextFitWidth = width;
            }
        }
    }

    /**
     * drawTickMarks and the label methods that set their own size override these values on their
     * next call, so this size lasts only until then.
     */
    public void setTextSize(float size) {
        numberPaint.setTextSize(size);
        labelPaint.setTextSize(size);
    }

    /**
     * Draws the label centred on the rectangle and raised by vertOffset, so it sits above the
     * centre that drawMonthLabel pushes down from.
     */
    public void drawDayLabel(Canvas canvas, RectF rect, int vertOffset, long timeSecond) {
        String dayLabel = TimeUtils.formatClock(context.getApplicationContext(), timeSecond);
        Rect bounds = new Rect();
        // The size is a quarter of timePaint's current size. That size comes from the last
        // fitTextToWidth, so this label follows whatever the digital time was last fitted to.
        secondaryTextPaint.setTextSize(timePaint.getTextSize() / 4f);
        secondaryTextPaint.getTextBounds(dayLabel, 0, dayLabel.length(), bounds);
        // exactCenterX/Y of the glyph bounds are offsets from the text origin, so subtracting them
        // from the rectangle's centre puts the glyph box's middle at the centre.
        final float stubWidth = bounds.exactCenterX();
        final float stubHeight = bounds.exactCenterY();
        canvas.drawText(dayLabel,
                rect.left + rect.width() / 2f - stubWidth,
                -vertOffset + rect.top + rect.height() / 2f - stubHeight,
                secondaryTextPaint);
    }

    /**
     * Draws the current time centred in the rectangle and returns the height of the template
     * text's glyph bounds, which callers can use to place the text around it.
     */
    public int drawDigitalTime(Canvas canvas, RectF rect, long timeSecond) {
        String clockText;
        String stubText;
        // The template matches the chosen clock format, so the size and centring stay fixed as the
        // digits change, and AM/PM text gets room only in 12-hour mode.
        if (DateFormat.is24HourFormat(context.getApplicationContext())) {
            clockText = TimeUtils.format24h(timeSecond);
            stubText = "00:00";
        } else {
            clockText = TimeUtils.formatAmPm(timeSecond);
            stubText = "00:00 AM";
        }
        Rect bounds = new Rect();
        // The text is fitted and centred on the template, not on the real time, so a narrow time
        // such as 11:11 does not shift sideways or change size from minute to minute.
        fitTextToWidth(stubText, rect.width(), timePaint);
        timePaint.getTextBounds(stubText, 0, stubText.length(), bounds);
        final float stubWidth = bounds.exactCenterX();
        final float stubHeight = bounds.exactCenterY();
        canvas.drawText(clockText,
                rect.left + rect.width() / 2f - stubWidth,
                rect.top + rect.height() / 2f - stubHeight,
                timePaint);
        return bounds.height();
    }

    /**
     * Fills a band-shaped arrow around the ring. It starts at the clock position of the start time
     * and ends in a 15-degree arrow head at the end of the span.
     */
    public void drawTimeSpan(Canvas canvas, RectF rect, long timeStartSec, long timeEndSec) {

        final long hrs = TimeUtils.hourOfDay(timeStartSec);
        final long mins = TimeUtils.minuteOfHourRaw(timeStartSec);
        final long secs = TimeUtils.secondOfMinute(timeStartSec);

        // The span in milliseconds that sets the arc's length; a span of zero or less draws
        // nothing.
        long millis = TimeUtils.millisUntil(timeStartSec, timeEndSec);

        // strokeWidth is half of arcPaint's width, so the inner arc below is inset by one full arc
        // stroke, and widthInset, a quarter of that stroke, is how far the barbs reach beyond the
        // band.
        float strokeWidth = arcPaint.getStrokeWidth() / 2f;
        final float widthInset = strokeWidth / 2f;

        final RectF outerRect = new RectF();
        outerRect.left = rect.left;
        outerRect.top = rect.top;
        outerRect.right = rect.right;
        outerRect.bottom = rect.bottom;

        final RectF mainArcRect = new RectF();
        mainArcRect.left = rect.left + strokeWidth * 2f;
        mainArcRect.top = rect.top + strokeWidth * 2f;
        mainArcRect.right = rect.right - strokeWidth * 2f;
        mainArcRect.bottom = rect.bottom - strokeWidth * 2f;

        // sweep of the span in degrees, the hour hand turning 30 degrees per hour
        final float trail = millis * 8.333333e-06F;

        float beginDegree;
        float endDegree;
        float arrowDegree;
        // A span of more than one turn draws a full 360-degree ring that ends at the start
        // position plus the whole sweep. Only the end angle of such a span shows up.
        if (trail > 360f) {
            endDegree = (hrs + mins / 60f + secs / 3600L) * 30f + -90f + trail;
            arrowDegree = endDegree - 15f;
            beginDegree = endDegree - 360f;
        } else {
            // In the normal case the arc begins at the start time's clock position. For example,
            // 3:00 gives 3 * 30 - 90 = 0 degrees, the three o'clock position.
            beginDegree = (hrs + mins / 60f + secs / 3600L) * 30f + -90f;
            endDegree = beginDegree + trail;
            arrowDegree = endDegree - 15f;
            // the arrow head takes the last 15 degrees
            if (beginDegree >= arrowDegree) {
                // A span shorter than the head has no body. For 20 minutes, trail = 1,200,000 *
                // 8.333e-6 = 10 degrees, so arrowDegree lies 5 degrees before the start,
                // beginDegree moves back to it, and both arcs sweep 0 degrees.
                beginDegree = arrowDegree;
            }
        }
        if (millis > 0) {
            // draw the arc trail with an arrow head at its end
            float cx = rect.left + rect.width() / 2f;
            // The outer radius is half the width of the rectangle and the inner radius is half the
            // width of the inset one, so the band is one arcPaint stroke deep.
            float cy = rect.top + rect.height() / 2f;
            float innerRadius = mainArcRect.width() / 2f;
            float outerRadius = outerRect.width() / 2f;
            float startX = cx + (float) (outerRadius * Math.cos(Math.toRadians(beginDegree)));
            float startY = cy + (float) (outerRadius * Math.sin(Math.toRadians(beginDegree)));
            // The barbs sit at the arrow's base angle, just outside the outer radius and just
            // inside the inner radius, so the head comes out wider than the band.
            float outerBarbX = cx + (float) ((outerRadius + widthInset) * Math.cos(Math.toRadians(arrowDegree)));
            float outerBarbY = cy + (float) ((outerRadius + widthInset) * Math.sin(Math.toRadians(arrowDegree)));
            // The tip lies halfway across the band, at the exact end angle.
            float tipRadius = (outerRadius - innerRadius) / 2f + innerRadius;
            float tipX = cx + (float) (tipRadius * Math.cos(Math.toRadians(endDegree)));
            float tipY = cy + (float) (tipRadius * Math.sin(Math.toRadians(endDegree)));
            float innerBarbX = cx + (float) ((innerRadius - widthInset) * Math.cos(Math.toRadians(arrowDegree)));
            float innerBarbY = cy + (float) ((innerRadius - widthInset) * Math.sin(Math.toRadians(arrowDegree)));
            float innerX = cx + (float) (innerRadius * Math.cos(Math.toRadians(arrowDegree)));
            float innerY = cy + (float) (innerRadius * Math.sin(Math.toRadians(arrowDegree)));
            // The path runs along the outer arc from begin to the arrow base, out to the outer
            // barb, to the tip, back to the inner barb and the inner edge, and then along the
            // inner arc with a negative sweep back toward the start.
            Path path = new Path();
            path.moveTo(startX, startY);
            path.addArc(outerRect, beginDegree, arrowDegree - beginDegree);
            path.lineTo(outerBarbX, outerBarbY);
            path.lineTo(tipX, tipY);
            path.lineTo(innerBarbX, innerBarbY);
            path.lineTo(innerX, innerY);
            path.addArc(mainArcRect, arrowDegree, beginDegree - arrowDegree);
            path.lineTo(startX, startY);
            path.close();
            // trailPaint has a stroke width of 0 and a FILL_AND_STROKE style, so the shape is
            // mainly filled, in light grey.
            canvas.drawPath(path, trailPaint);
        }
    }

    /**
     * Fills the whole oval of the rectangle with the dark face colour; call it before the other
     * parts, or it will cover them.
     */
    public void drawFaceBackground(Canvas canvas, RectF rect) {
        canvas.drawArc(rect, 0, 360, true, facePaint);
    }

    /**
     * Draws major ticks every 30 degrees, optional minor ticks every 6 degrees, and numerals only
     * at the four quarter positions, walking clockwise from the bottom.
     */
    public void drawTickMarks(Canvas canvas, RectF rect) {
        // calculate
        float radius = ((rect.bottom - rect.top) / 2f);
        // Ticks run inward from 98% of the radius. Major ticks end at 90% of that, minor ticks end
        // halfway between, and numerals sit at 75% of the radius.
        float outerTickRadius = radius - 0.02f * radius;
        float innerTickRadius = 0.9f * outerTickRadius;
        float labelRadius = radius * 0.75f;

        // These sizes scale with the face width and replace any size set through setTextSize. For
        // a 512-pixel face they give a font of 32, minor strokes of 1 and major strokes of 8.
        float fontSize = rect.width() / 16f;
        numberPaint.setTextSize(fontSize);
        float tickStroke = rect.width() / 512f;
        minorTickPaint.setStrokeWidth(tickStroke);
        float majorTickStroke = rect.width() / 64f;
        majorTickPaint.setStrokeWidth(majorTickStroke);

        // The centre is taken one pixel up and left of the true middle, because 2 is taken off the
        // width and the height.
        float cx0 = rect.left + (rect.width() - 2) / 2f;
        float cy0 = rect.top + (rect.height() - 2) / 2f;

        // start at the bottom of the face
        float startAngle = 90f;
        // With 13 labels this is 360 / 60 = 6 degrees per step.
        float deltaAngle = 360f / ((labels.length - 1) * 5);

        int index = 0;
        int maxI = (labels.length - 1) * 5;
        float minorTickRadius = (outerTickRadius - innerTickRadius) / 2f + innerTickRadius;
        // The bound is inclusive, so 61 steps run; the last one, i = 60, lands on 90 + 360 = 450
        // degrees, the bottom again.
        for (int i = 0; i <= maxI; i++) {
            // index counts only the multiples of 5, so it moves one numeral per 30 degrees and
            // stays in line with the labels array.
            if (i % 5 == 0) {
                if (majorTicksEnabled) {
                    canvas.drawLine(cx0 + (float) (outerTickRadius * Math.cos(Math.toRadians(startAngle))),
                            cy0 + (float) (outerTickRadius * Math.sin(Math.toRadians(startAngle))),
                            cx0 + (float) (innerTickRadius * Math.cos(Math.toRadians(startAngle))),
                            cy0 + (float) (innerTickRadius * Math.sin(Math.toRadians(startAngle))), majorTickPaint);
                }
                if (numbersEnabled) {
                    // Numerals appear at i = 0, 15, 30, 45 and 60, which is index 0, 3, 6, 9 and
                    // 12, giving 6 at the bottom, 9 at the left, 12 at the top, 3 at the right,
                    // and 6 again at the bottom.
                    if (i % (5 * 3) == 0) {
                        float cxText = cx0 + (float) (labelRadius * Math.cos(Math.toRadians(startAngle)));
                        float cyText = cy0 + (float) (labelRadius * Math.sin(Math.toRadians(startAngle)));

                        // Each numeral is centred on its point by the middle of its own glyph
                        // bounds, the same way the other text methods centre theirs.
                        final String text = String.valueOf(labels[index]);
                        Rect rectText = new Rect();
                        numberPaint.getTextBounds(text, 0, text.length(), rectText);
                        final float stubWidth = rectText.exactCenterX();
                        final float stubHeight = rectText.exactCenterY();
                        canvas.drawText(String.valueOf(labels[index]), cxText - stubWidth, cyText - stubHeight, numberPaint);
                    }
                }
                index++;
            } else {
                // Minor ticks are drawn half as long as major ticks, reaching only to
                // minorTickRadius.
                if (minorTicksEnabled) {
                    float cx1 = cx0 + (float) (outerTickRadius * Math.cos(Math.toRadians(startAngle)));
                    float cy1 = cy0 + (float) (outerTickRadius * Math.sin(Math.toRadians(startAngle)));
                    float cx2 = cx0 + (float) (minorTickRadius * Math.cos(Math.toRadians(startAngle)));
                    float cy2 = cy0 + (float) (minorTickRadius * Math.sin(Math.toRadians(startAngle)));
                    canvas.drawLine(cx1, cy1, cx2, cy2, minorTickPaint);
                }
            }
            // The angle moves on every step, including steps that draw nothing, so tick positions
            // do not depend on which parts are enabled.
            startAngle += deltaAngle;
        }
    }

    /**
     * Draws the date a sixth of the rectangle's height below its centre, in labelPaint's current
     * size. That size is whatever the last of setTextSize, drawCenteredText, drawMultilineText or
     * drawScaledText left there.
     */
    public void drawDate(Canvas canvas, RectF rect, long timeGmtNowMillis) {
        String date = TimeUtils.dateTimeString(context, timeGmtNowMillis);
        Rect bounds = new Rect();
        labelPaint.getTextBounds(date, 0, date.length(), bounds);
        final float stubWidth = bounds.exactCenterX();
        final float stubHeight = bounds.exactCenterY();
        canvas.drawText(date, rect.centerX() - stubWidth, rect.centerY() - stubHeight + rect.height() / 6f, labelPaint);
    }

    /**
     * Draws an optional alarm hand, then the hour, minute and second hands, each later hand on top
     * of the earlier ones. The hand lengths and stroke widths come from the rectangle.
     */
    public void drawHands(Canvas canvasMinute, RectF rect, long timeStartSec, long alarmTimeStart) {
        final long hrs = TimeUtils.hourOfDay(timeStartSec);
        final long mins = TimeUtils.minuteOfHourRaw(timeStartSec);
        final long secs = TimeUtils.secondOfMinute(timeStartSec);

        // calculate radius of hands
        float radius = (rect.bottom - rect.top) / 2f;
        // The hub radius is 2% of the face radius. The hour hand is 60% long, the minute hand 80%,
        // and the second hand reaches the full radius less the bezel stroke width.
        float hubRadius = (0.02f * radius);
        float hourLength = 0.6f * radius;
        float minuteLength = 0.8f * radius;
        // Because the second hand's length depends on the bezel stroke, setStrokeWidth also
        // changes how long the second hand is.
        float selfLength = radius * 1f - this.bezelPaint.getStrokeWidth();

        // Thicker hands come from smaller divisors: the hour hand is width/32, the minute and
        // alarm hands width/64, and the second hand width/128.
        alarmHandPaint.setStrokeWidth(rect.width() / 64f);
        secondHandPaint.setStrokeWidth(rect.width() / 128f);
        minuteHandPaint.setStrokeWidth(rect.width() / 64f);
        hourHandPaint.setStrokeWidth(rect.width() / 32f);
        float cx = rect.left + rect.width() / 2f;
        float cy = rect.top + rect.height() / 2f;

        // The hub rectangle is rebuilt around the current centre on each call, so it stays correct
        // when the rectangle moves.
        hubRect.left = cx - hubRadius;
        hubRect.top = cy - hubRadius;
        hubRect.right = cx + hubRadius;
        hubRect.bottom = cy + hubRadius;

        // The alarm hand is the length of the hour hand and uses the hour angle for the alarm
        // time. It writes hourAngle, which the hour hand then replaces.
        if (alarmEnabled) {
            long hour1 = TimeUtils.wholeHours(alarmTimeStart);
            long mins1 = TimeUtils.minutesOfHour(alarmTimeStart);
            // For an alarm at 7:30, (7 + 0.5) * 30 - 90 = 135 degrees, pointing toward half past
            // seven.
            hourAngle = (hour1 + mins1 / 60f) * 30 + -90f;
            float cxAlarm = cx + (float) (hubRadius * Math.cos(Math.toRadians(hourAngle)));
            float cyAlarm = cy + (float) (hubRadius * Math.sin(Math.toRadians(hourAngle)));
            float cxAlarmEnd = cx + (float) (hourLength * Math.cos(Math.toRadians(hourAngle)));
            float cyAlarmEnd = cy + (float) (hourLength * Math.sin(Math.toRadians(hourAngle)));
            // Each hand draws the hub disc before and after its line, so the hub stays round and
            // on top of where the line starts.
            canvasMinute.drawArc(hubRect, 0, 360, true, alarmHandPaint);
            canvasMinute.drawLine(cxAlarm, cyAlarm, cxAlarmEnd, cyAlarmEnd, alarmHandPaint);
            canvasMinute.drawArc(hubRect, 0, 360, true, alarmHandPaint);
        }

        // hours
        hourAngle = (hrs + mins / 60f) * 30 + -90f;
        // Each hand's line starts at the edge of the hub, not at the centre, and runs out to the
        // tip.
        float cxHour = cx + (float) (hubRadius * Math.cos(Math.toRadians(hourAngle)));
        float cyHour = cy + (float) (hubRadius * Math.sin(Math.toRadians(hourAngle)));
        // At 3:30:00 the hour angle is (3 + 0.5) * 30 - 90 = 15 degrees, the minute angle is 30 *
        // 6 - 90 = 90 degrees (straight down), and the second angle is -90 degrees (straight up).
        hourTipX = cx + (float) (hourLength * Math.cos(Math.toRadians(hourAngle)));
        hourTipY = cy + (float) (hourLength * Math.sin(Math.toRadians(hourAngle)));
        canvasMinute.drawArc(hubRect, 0, 360, true, hourHandPaint);
        canvasMinute.drawLine(cxHour, cyHour, hourTipX, hourTipY, hourHandPaint);
        canvasMinute.drawArc(hubRect, 0, 360, true, hourHandPaint);

        // minutes
        minuteAngle = (mins + secs / 60f) * 6 + -90f;
        // The minute hand moves smoothly with the seconds, at 6 degrees per minute.
        float cxMinute = cx + (float) (hubRadius * Math.cos(Math.toRadians(minuteAngle)));
        float cyMinute = cy + (float) (hubRadius * Math.sin(Math.toRadians(minuteAngle)));
        minuteTipX = cx + (float) (minuteLength * Math.cos(Math.toRadians(minuteAngle)));
        minuteTipY = cy + (float) (minuteLength * Math.sin(Math.toRadians(minuteAngle)));
        canvasMinute.drawArc(hubRect, 0, 360, true, minuteHandPaint);
        canvasMinute.drawLine(cxMinute, cyMinute, minuteTipX, minuteTipY, minuteHandPaint);
        canvasMinute.drawArc(hubRect, 0, 360, true, minuteHandPaint);

        // seconds
        secondAngle = secs * 6f + -90f;
        float cxSecond = cx + (float) (hubRadius * Math.cos(Math.toRadians(secondAngle)));
        float cySecond = cy + (float) (hubRadius * Math.sin(Math.toRadians(secondAngle)));
        // The second hand jumps in whole 6-degree steps, because secs is a whole number.
        secondTipX = cx + (float) (selfLength * Math.cos(Math.toRadians(secondAngle)));
        secondTipY = cy + (float) (selfLength * Math.sin(Math.toRadians(secondAngle)));
        // The second hand's hub uses hubPaint, which setHandColor colours, so the centre shows the
        // hand colour on top of the white hour and minute hubs.
        canvasMinute.drawArc(hubRect, 0, 360, true, hubPaint);
        canvasMinute.drawLine(cxSecond, cySecond, secondTipX, secondTipY, secondHandPaint);
        canvasMinute.drawArc(hubRect, 0, 360, true, hubPaint);
    }


    /**
     * Sets labelPaint to width/24 and draws the text centred across the rectangle, a quarter of
     * its height below the centre. That size stays on labelPaint for drawDate afterwards.
     */
    public void drawCenteredText(Canvas canvas, RectF rect, String text) {
        Rect bounds = new Rect();
        // Twice the size of drawMultilineText's width/12 divisor gives half its text size.
        float textSize = rect.width() / 24f;
        labelPaint.setTextSize(textSize);
        labelPaint.getTextBounds(text, 0, text.length(), bounds);
        final float stubWidth = bounds.exactCenterX();
        final float stubHeight = bounds.exactCenterY();
        canvas.drawText(text,
                rect.centerX() - stubWidth,
                rect.centerY() - stubHeight + rect.height() / 4f,
                labelPaint);
    }

    /**
     * Wraps the text to the rectangle's width with a centred StaticLayout at width/12 size and
     * draws it through a translated canvas.
     */
    public void drawMultilineText(Canvas canvas, RectF rect, String text) {
        Rect bounds = new Rect();//Rect bounds for using by canvas.DrawText
        RectF boundsString = new RectF();//Rect bounds for calculate by staticLayout
        boundsString.left = rect.left;
        boundsString.top = rect.top;
        boundsString.right = rect.right;
        boundsString.bottom = rect.bottom;
        // The single-line bounds measured next are used only to nudge the layout down by half a
        // line of glyph height.
        float textSize = rect.width() / 12f;
        labelPaint.setTextSize(textSize);
        labelPaint.getTextBounds(text, 0, text.length(), bounds);
        //Get text layout using StaticLayout and textPaint which has needed textSize
        StaticLayout layout = new StaticLayout(text, labelPaint, (int) rect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
        //Update only top position because text width do not must exceed box width
        boundsString.top = rect.height() / 2f - layout.getHeight() / 2f + bounds.height() / 2f;
        //save  canvas translate for revert after our needed text draw
        canvas.save();
        //bypass to text draw box
        canvas.translate(boundsString.left, boundsString.top);
        //draw text
        layout.draw(canvas);
        //restore  canvas translate for its future using
        canvas.restore();
    }

    /**
     * Centres the text using the bounds of a separate template string, so texts that share one
     * template stay in the same place. For example, changing digits keep their spot.
     */
    public void drawScaledText(Canvas canvas, RectF rect, String text, String textBounds, float scaleFactor) {
        Rect bounds = new Rect();
        // scaleFactor is a divisor: a larger factor gives smaller text, and a 240-pixel rectangle
        // with factor 12 gives size 20.
        float textSize = rect.width() / scaleFactor;
        labelPaint.setTextSize(textSize);
        // centerX/centerY of an integer Rect round to whole pixels, unlike the exactCenter values
        // the other text methods use.
        labelPaint.getTextBounds(textBounds, 0, textBounds.length(), bounds);
        final float stubWidth = bounds.centerX();
        final float stubHeight = bounds.centerY();
        canvas.drawText(text,
                rect.centerX() - stubWidth,
                rect.centerY() - stubHeight,
                labelPaint);
    }

    /**
     * The counterpart of drawDayLabel, lowered by vertOffset instead of raised. It shares the
     * quarter-of-timePaint size, so the two labels match.
     */
    public void drawMonthLabel(Canvas canvas, RectF rect, int vertOffset, long timeSecond) {
        String monthLabel = TimeUtils.formatLongDate(context, timeSecond);
        Rect bounds = new Rect();
        secondaryTextPaint.setTextSize(timePaint.getTextSize() / 4f);
        secondaryTextPaint.getTextBounds(monthLabel, 0, monthLabel.length(), bounds);
        final float stubWidth = bounds.exactCenterX();
        final float stubHeight = bounds.exactCenterY();
        canvas.drawText(monthLabel,
                rect.left + rect.width() / 2f - stubWidth,
                vertOffset + rect.top + rect.height() / 2f - stubHeight,
                secondaryTextPaint);
    }

    /**
     * Draws an arc on the ring from the start time's clock position, with a length set by the
     * difference between the end and the start.
     */
    public void drawProgressArc(Canvas canvas, RectF rect, long timeStartSec, long timeEndSec) {
        final long hrs = TimeUtils.hourOfDay(timeStartSec);
        final long mins = TimeUtils.minuteOfHourRaw(timeStartSec);

        // The arc is inset by half the bezel stroke, so a stroke of the same width stays inside
        // the rectangle.
        float strokeWidth = bezelPaint.getStrokeWidth() / 2f;

        final RectF mainArcRect = new RectF();
        mainArcRect.left = rect.left + strokeWidth;
        mainArcRect.top = rect.top + strokeWidth;
        mainArcRect.right = rect.right - strokeWidth;
        mainArcRect.bottom = rect.bottom - strokeWidth;

        // Seconds are not used here, so the start angle moves only with the minutes.
        float beginDegree = (hrs + mins / 60f) * 30 + -90f;
        // the hour hand turns 30 degrees per hour
        float endDegree = (timeEndSec - timeStartSec) * 8.333333e-06F + beginDegree;


        // The sweep is kept between 1 and 360 degrees. A difference of 3,600,000 gives 30 degrees
        // and is drawn as it is, while zero or negative differences still show a 1-degree mark.
        if (endDegree - beginDegree > 1 && endDegree - beginDegree <= 360) {
            canvas.drawArc(mainArcRect, // rect that defines the oval
                    beginDegree,        // start angle (-90 is the top)
                    endDegree - beginDegree,      // sweep angle
                    false,
                    arcPaint);
        } else if (endDegree - beginDegree <= 1) {
            // This branch also takes negative sweeps, for an end before the start.
            canvas.drawArc(mainArcRect, // rect that defines the oval
                    beginDegree,        // start angle (-90 is the top)
                    1,                  // sweep angle
                    false,
                    arcPaint);
        } else if (endDegree - beginDegree >= 360) {
            // More than a full turn is drawn as one full ring.
            canvas.drawArc(mainArcRect, // rect that defines the oval
                    beginDegree,        // start angle (-90 is the top)
                    360,                  // sweep angle
                    false,
                    arcPaint);
        }
    }

    /**
     * Draws one arc for each Segment in its own colour, on the same inset ring as drawProgressArc.
     */
    public void drawIntervals(Canvas canvas, RectF rect, List<Segment> intervals) {
        final RectF mainArcRect = new RectF();
        // The arcs are inset by half the bezel stroke, the same as drawProgressArc and
        // drawProgress, so all three share one ring.
        float strokeWidth = bezelPaint.getStrokeWidth() / 2f;
        mainArcRect.left = rect.left + strokeWidth;
        mainArcRect.top = rect.top + strokeWidth;
        mainArcRect.right = rect.right - strokeWidth;
        mainArcRect.bottom = rect.bottom - strokeWidth;

        // An empty list draws nothing. Each segment is drawn on top of the ones before it, so
        // where they overlap the later one shows.
        for (Segment segment : intervals) {
            final long startTime = segment.startTime;
            final long endTime = segment.endTime;
            final long durMillis = endTime - startTime;
            // The colour is set on the shared paint and is not put back, so activityPaint keeps
            // the last segment's colour after the loop.
            activityPaint.setColor(segment.getColor());
            activityGlowPaint.setColor(segment.getColor());
            // Segments with no end time greater than 0 are skipped.
            if (endTime > 0) {
                // The start angle uses only the start's hour and minute, so a segment starting at
                // 9:15 begins at (9 + 0.25) * 30 - 90 = 187.5 degrees.
                float beginDegree = (TimeUtils.hourOfDay(startTime) + TimeUtils.minuteOfHourRaw(startTime) / 60f) * 30 + -90f;
                // Unlike drawProgressArc, the sweep has no upper limit, and any sweep under 1
                // degree, including a negative one, is drawn as 1 degree.
                float endDegree = durMillis * 8.333333e-06F + beginDegree;
                float sweep = endDegree - beginDegree;
                canvas.drawArc(mainArcRect, // rect that defines the oval
                        beginDegree,        // start angle (-90 is the top)
                        sweep < 1 ? 1f : sweep,      // sweep angle, at least one degree
                        false,
                        activityPaint);
            }
        }
    }

    /**
     * Draws a full circle in the bezel colour, inset by the bezel stroke divided by scaleFactor. A
     * factor of 2 puts it on the same ring as the interval arcs.
     */
    public void drawRingOutline(Canvas canvas, RectF rect, float scaleFactor) {
        float strokeWidth = bezelPaint.getStrokeWidth() / scaleFactor;
        final RectF mainArcRect = new RectF();
        mainArcRect.left = rect.left + strokeWidth;
        mainArcRect.top = rect.top + strokeWidth;
        mainArcRect.right = rect.right - strokeWidth;
        mainArcRect.bottom = rect.bottom - strokeWidth;
        canvas.drawArc(mainArcRect,
                0,
                360,
                false,
                bezelPaint);
    }

    /**
     * Draws a progress arc clockwise from the top, converting a percentage to degrees.
     */
    public void drawProgress(Canvas canvas, RectF rect, float percent) {
        float strokeWidth = bezelPaint.getStrokeWidth() / 2f;
        final RectF mainArcRect = new RectF();
        mainArcRect.left = rect.left + strokeWidth;
        mainArcRect.top = rect.top + strokeWidth;
        mainArcRect.right = rect.right - strokeWidth;
        mainArcRect.bottom = rect.bottom - strokeWidth;
        // The default of 360 is kept only when the arc goes past a full turn.
        float sweep = 360f;
        // For example, 25 percent gives 90 degrees, anything up to 1 degree is drawn as 1 degree,
        // and anything over 100 percent as a full ring.
        float arc = percent / 100f * 360;
        if (!(arc > 360f)) {
            sweep = 1f;
            if (!(arc <= 1f)) {
                sweep = arc;
            }
        }
        canvas.drawArc(mainArcRect,
                -90f,
                sweep,
                false,
                progressPaint);
    }

    /**
     * Draws each positive sample as a blue arc whose thickness grows with its value, then puts
     * activityPaint's colour and width back so other methods see them unchanged.
     */
    public void drawScaledIntervals(Canvas canvas, RectF rect, List<Sample> intervals) {
        // The series' largest and smallest values set the scale, as returned by DataSeriesStats.
        double maxValue = DataSeriesStats.findMaxValue(intervals);
        double minValue = DataSeriesStats.findMinValue(intervals);
        int color = activityPaint.getColor();
        activityPaint.setColor(Color.BLUE);
        final float strokeWidth0 = activityPaint.getStrokeWidth();
        // This is stroke width per unit of value. For example, with min 2, max 10 and an arc
        // stroke of 16, each unit adds 2, so a value of 6 is drawn 8 wide, the smallest value 0
        // wide and the largest 16 wide.
        final float strokeWidth1 = (float) (arcPaint.getStrokeWidth() / (maxValue - minValue));
        // The inset is taken from the starting activity stroke, before any sample changes it.
        final float widthInset = activityPaint.getStrokeWidth() / 2f;

        final RectF mainArcRect = new RectF();
        // Subtracting half the stroke and adding a full one leaves a net inset of half the
        // original activity stroke, the same ring as drawIntervals.
        mainArcRect.left = rect.left - widthInset + strokeWidth0;
        mainArcRect.top = rect.top - widthInset + strokeWidth0;
        mainArcRect.right = rect.right + widthInset - strokeWidth0;
        mainArcRect.bottom = rect.bottom + widthInset - strokeWidth0;

        for (Sample segment : intervals) {
            final long startTime = segment.startTime;
            final long endTime = segment.endTime;
            final double startValue = segment.getValue();
            // Samples of zero or less are skipped, even when they are inside the series' range.
            if (startValue > 0) {
                // stroke width scaled by the value within the series' range
                activityPaint.setStrokeWidth((float) ((startValue - minValue) * strokeWidth1));

                final long durMillis = endTime - startTime;
                // The arc geometry is the same as in drawIntervals, including the 1-degree
                // minimum; only the stroke width changes from sample to sample.
                if (endTime > 0) {
                    final float beginDegree = (TimeUtils.hourOfDay(startTime) + TimeUtils.minuteOfHourRaw(startTime) / 60f) * 30 + -90f;
                    float endDegree = durMillis * 8.333333e-06F + beginDegree;
                    float sweep = endDegree - beginDegree;
                    canvas.drawArc(mainArcRect, // rect that defines the oval
                            beginDegree,        // start angle (-90 is the top)
                            sweep < 1 ? 1f : sweep,      // sweep angle, at least one degree
                            false,
                            activityPaint);
                }
            }
        }

        // Both values are put back only after the loop has drawn every sample.
        activityPaint.setStrokeWidth(strokeWidth0);
        activityPaint.setColor(color);
    }

    /**
     * Draws the time in the format the app's time format gives, centred in the rectangle, and
     * returns the height of the glyph bounds.
     */
    public int drawFormattedTime(Canvas canvas, RectF rect, long timeSecond) {
        String clockText;
        clockText = TimeUtils.getTimeFormat(context.getApplicationContext()).format(Long.valueOf(timeSecond));
        Rect bounds = new Rect();
        // Unlike drawDigitalTime, this fits the real text and not a template. Because the fit is
        // cached by width, the first text drawn at a given width fixes the size for later texts.
        fitTextToWidth(clockText, rect.width(), timePaint);
        timePaint.getTextBounds(clockText, 0, clockText.length(), bounds);
        final float width = bounds.exactCenterX();
        final float height = bounds.exactCenterY();
        canvas.drawText(clockText,
                rect.left + rect.width() / 2f - width,
                rect.top + rect.height() / 2f - height,
                timePaint);
        return bounds.height();
    }

    /**
     * The accent colour is only stored; no shown drawing reads it.
     */
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * When true, drawHands also draws the alarm hand under the other hands.
     */
    public void setAlarmEnabled(boolean value) {
        this.alarmEnabled = value;
    }


    /**
     * Turning major ticks off leaves the numerals in place, because the numerals are checked on
     * their own.
     */
    public void setMajorTicksEnabled(boolean majorTicksEnabled) {
        this.majorTicksEnabled = majorTicksEnabled;
    }

    public void setNumbersEnabled(boolean numbersEnabled) {
        this.numbersEnabled = numbersEnabled;
    }

    public void setMinorTicksEnabled(boolean minorTicksEnabled) {
        this.minorTicksEnabled = minorTicksEnabled;
    }

    /**
     * All three paints get the same width. The bezel width also sets the ring insets and the
     * second hand's length, and the arc width sets the span band's depth and the scale of
     * drawScaledIntervals.
     */
    public void setStrokeWidth(float strokeWidth) {
        arcPaint.setStrokeWidth(strokeWidth / 1f);
        bezelPaint.setStrokeWidth(strokeWidth);
        activityPaint.setStrokeWidth(strokeWidth / 1f);
    }


    /**
     * Recolours the second hand, hub, alarm hand, minute glow and outline paints. The hour and
     * minute hand paints stay white.
     */
    public void setHandColor(int handColor) {
        this.handColor = handColor;
        minuteHandGlowPaint.setColor(handColor);
        secondHandPaint.setColor(handColor);
        hubPaint.setColor(handColor);
        alarmHandPaint.setColor(handColor);
        handOutlinePaint.setColor(handColor);
    }

    /**
     * Stretches or squeezes the numerals and labels sideways, where 1 is normal width, without
     * changing their text size.
     */
    public void setTextScale(float scale) {
        numberPaint.setTextScaleX(scale);
        labelPaint.setTextScaleX(scale);
    }
}
