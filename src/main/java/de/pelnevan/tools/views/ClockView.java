/*
 * Draws a square clock face centred in the view, and turns touches into day changes or time and
 * alarm adjustments. The constructor calls initPaints, which builds the paints, the ClockFaceView
 * painter and the two DialRenderer gauges. onSizeChanged then calls layoutRings to size the ring
 * and gauge rectangles. onDraw reads the fields that the setters fill and passes the drawing to
 * the painter and gauges; it picks a no-time message, a countdown, or one of four clock styles.
 * onTouchEvent sends each event to handleTimeTouch or handleAlarmTouch, depending on
 * useMotionEvents. Those handlers change time or alertTime and report through the listeners or the
 * day callbacks.
 */
package de.pelnevan.tools.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.billing2.ClockAttrs;
import app.billing2.TimeUtils;
import app.dialog.ActionCallback;
import app.views.ViewGestureListener;

import java.util.ArrayList;
import java.util.List;

public class ClockView extends View {

    /**
     * Run by handleHorizontalSwipe when a lift ends a mostly horizontal swipe: a swipe to the left
     * runs nextDayCommand and a swipe to the right runs prevDayCommand. A null command is skipped.
     */
    private ActionCallback nextDayCommand;
    private ActionCallback prevDayCommand;
    /**
     * Notified from adjustByDrag after every vertical drag step that changes time while
     * timeChangeOn is set.
     */
    private ViewGestureListener timeChangedListener;
    private final String label = "SnoreClock";
    /**
     * Shown by the left gauge, whose scale runs from 0 to 80; setValue fills it.
     */
    private float value = 0;
    private long date = 0;
    private long time = 0;
    private long alertTime = 330000L;
    /**
     * Shown by the right gauge, whose scale runs from 0 to 100; setRightInstrument fills it.
     */
    private float recordDurationRatio = 0;
    private long alarmOffset = 0; // <alarm>.offset = alarm.alarm_time - click.startTime
    /**
     * These two flags choose what a vertical drag changes in adjustByDrag. When both are set,
     * timeChangeOn wins.
     */
    private boolean timeChangeOn = false;
    private boolean alarmChangeOn = false;
    /**
     * Marks that a gesture is in progress, so that its first event sets up the per-gesture state
     * exactly once. A lift or a cancel clears it.
     */
    private boolean touching = false;
    /**
     * Set by any ACTION_MOVE. A lift with no move counts as a click.
     */
    private boolean moved = false;
    /**
     * Where the gesture started. On a lift the total offset from this point decides the swipe;
     * touchX and touchY instead track the previous event for step-by-step drags.
     */
    private float downX;
    private float downY;
    /**
     * True only while a gesture that began inside the ring band is moving the alarm hand.
     */
    private boolean alarmDragging = false;
    /**
     * periodStart is compared with System.currentTimeMillis in onDraw, and dragged time values are
     * clamped between periodStart and periodStop.
     */
    private long periodStart = 0;
    private long periodStop = 0;
    /**
     * The full length of the countdown, used as the 100 percent reference for the progress ring
     * shown before periodStart.
     */
    private long initialCountdown = 0;

    /**
     * Holds the Segment objects drawn by painter.drawIntervals; addTimePeriod and clearTimePeriods
     * change it.
     */
    private final List timePeriods = new ArrayList<>();
    /**
     * Holds the Sample objects drawn by painter.drawScaledIntervals; setSegments replaces it with
     * the caller's list.
     */
    private List segments = new ArrayList<>();

    private boolean drawLeftGauge = true;
    private boolean drawRightGauge = true;
    private boolean drawAlarm = false;
    private boolean drawAlarmAtCenter = false;
    /**
     * ringWidth is a fraction of the face's side length, used by layoutRings to work out
     * ringThickness; innerRadius is derived from it too.
     */
    private float ringWidth = 0.04f;
    private float ringThickness = 0f;
    private float innerRadius = 0f;
    /**
     * The previous move position. It is zero between gestures, and a move is skipped while both
     * coordinates are zero.
     */
    private float touchX;
    private float touchY;

    /**
     * The full view area set in onSizeChanged. Its centre is the pivot for isInRing and
     * angleToTime, and it matches the centre of the square from centeredRect.
     */
    private final RectF bounds = new RectF();
    private final RectF ringRect = new RectF();
    private final RectF outerRect = new RectF();
    private final RectF frameRect = new RectF();
    private final RectF leftGaugeRect = new RectF();
    private final RectF rightGaugeRect = new RectF();

    GestureDetector gestureDetector;

    /**
     * Returns only whole hours and minutes of base + delta as a time of day, and drops any seconds
     * and milliseconds. An hour of 24 or more is reduced modulo 24, a negative hour is moved up
     * by 24, and a negative minute is moved up by 60 with one hour taken off. For example, 23:50
     * plus 20 minutes gives 00:10.
     */
    private long wrapTime(final long base, final long delta) {
        long sum = base + delta;

        long hh = TimeUtils.wholeHours(sum);
        long mm = TimeUtils.minutesOfHour(sum);

        // wrap time
        if (hh >= 24) {
            hh %= 24; // hours of day
        }
        if (hh < 0) {
            hh = 24 + hh;
            if (mm < 0) {
                mm = 60 + mm;
                hh = hh - 1;
            }
        }

        if (hh == 0 && mm < 0) {
            mm = 60 + mm;
            hh = 23;
        }
        return hh * 3600000L + mm * 60000L;
    }

    /**
     * Returns the largest square that fits in w by h, centred along the longer side. For example,
     * w=1080 and h=600 gives left=240, top=0, right=840 and bottom=600.
     */
    private RectF centeredRect(int w, int h) {
        RectF ret = new RectF();
        if (w > h) {
            // wide layout
            ret.left = (w - h) / 2f;
            ret.top = 0f;
            ret.right = ret.left + h;
            ret.bottom = h;
        } else {
            // tall layout
            ret.left = 0f;
            ret.top = (h - w) / 2f;
            ret.right = w;
            ret.bottom = ret.top + w;
        }
        return ret;
    }

    /**
     * The bounds argument only guards against a zero size; the square itself comes from the
     * measured width and height. This method runs only from onSizeChanged, so changes made later
     * to ringWidth or frameWidth take effect at the next size change.
     */
    private void layoutRings(RectF bounds) {
        if (bounds.width() > 0 && bounds.height() > 0) {
            RectF b = centeredRect(getMeasuredWidth(), getMeasuredHeight());
            float w = (float) Math.min(b.width(), b.height());

            // With a side of 600 and a ringWidth of 0.04, ringThickness = round(24) = 24 and
            // innerRadius = (600 - 48) / 2 = 276.
            ringThickness = Math.round(w * ringWidth);
            innerRadius = (w - 2 * ringThickness) / 2f;

            painter.setStrokeWidth(ringThickness);

            // outerRect is inset by one pixel plus the frame width on each side, and ringRect sits
            // a further ringThickness inside it.
            outerRect.left = b.left + 1 + frameWidth;
            outerRect.top = b.top + 1 + frameWidth;
            outerRect.right = b.right - 1 - frameWidth;
            outerRect.bottom = b.bottom - 1 - frameWidth;

            // Arc with full radius
            ringRect.left = outerRect.left + ringThickness;
            ringRect.top = outerRect.top + ringThickness;
            ringRect.right = outerRect.right - ringThickness;
            ringRect.bottom = outerRect.bottom - ringThickness;

            // Left and rights gauges
            leftGaugeRect.left = ringRect.left + ringRect.width() / 8;
            leftGaugeRect.top = ringRect.top + ringRect.height() / 6;
            leftGaugeRect.right = leftGaugeRect.left + ringRect.width() / 3;
            leftGaugeRect.bottom = leftGaugeRect.top + ringRect.height() / 3;

            // This mirrors the left gauge about the vertical centre line. If ringRect has width W,
            // the left gauge ends at W/8 + W/3 = 11W/24, so offsetH = W/2 + W/24 = 13W/24. The
            // right gauge then ends at 21W/24, which leaves the same W/8 gap at the right edge.
            float offsetH = ringRect.width() / 2 + (ringRect.left + ringRect.width() / 2 - leftGaugeRect.right);
            rightGaugeRect.left = ringRect.left + offsetH;
            rightGaugeRect.top = ringRect.top + ringRect.height() / 6;
            rightGaugeRect.right = rightGaugeRect.left + ringRect.width() / 3;
            rightGaugeRect.bottom = rightGaugeRect.top + ringRect.height() / 3;
        }
    }

    /**
     * The stroke width of strokePaint is passed to both gauges as their scale line width.
     * textPaint follows setTextSize and setTextScale.
     */
    private Paint strokePaint;
    private Paint tickPaint;
    private Paint handPaint;
    private Paint alarmPaint;
    private Paint textPaint;
    private float frameWidth = 0f;

    /**
     * painter draws every part of the face except the two gauges. The DialRenderer instances draw
     * those, each into its own rectangle from layoutRings.
     */
    private ClockFaceView painter;
    private DialRenderer leftGauge;
    private DialRenderer rightGauge;

    /**
     * Runs from the constructor, so painter, leftGauge and rightGauge exist before any setter that
     * uses them. If the layout attributes give no hand or accent colour, both fall back to red.
     */
    protected void initPaints(Context context, AttributeSet attrs) {
        setFocusable(true);
        gestureDetector = new GestureDetector(context, new GestureListener());

        TypedArray array = context.obtainStyledAttributes(attrs, ClockAttrs.styleable);
        int handColor = array.getColor(ClockAttrs.handColor, Color.RED);
        int accentColor = array.getColor(ClockAttrs.accentColor, Color.RED);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(3);
        tickPaint.setStyle(Paint.Style.STROKE);

        handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handPaint.setColor(Color.WHITE);
        handPaint.setStrokeWidth(6);
        handPaint.setStyle(Paint.Style.STROKE);

        alarmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alarmPaint.setColor(Color.WHITE);
        alarmPaint.setStrokeWidth(9);
        alarmPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);

        painter = new ClockFaceView(this.getContext());
        painter.setHandColor(handColor);
        painter.setAccentColor(accentColor);

        // The left gauge gets ticks every 10 with labels from 0 to 80, and the right gauge gets
        // labels from 0 to 100. Both start in ANALOG mode until setClockStyle changes them.
        leftGauge = new DialRenderer();
        leftGauge.setTickInterval(10);
        leftGauge.setScaleValues(new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80});
        leftGauge.setMode(DialRenderer.DialMode.ANALOG);

        rightGauge = new DialRenderer();
        rightGauge.setTickInterval(10);
        rightGauge.setScaleValues(new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
        rightGauge.setMode(DialRenderer.DialMode.ANALOG);
    }

    public enum PeriodStyle {BAR, ARROW}

    /**
     * With ARROW, the styled branches of onDraw draw a span from time to alertTime; with BAR, they
     * draw a progress arc from periodStart to periodStop.
     */
    private PeriodStyle periodStyle = PeriodStyle.ARROW;

    public enum ClockStyle {ANALOG, ANALOG_REDUCED, ANALOG_MODERN, DIGITAL}

    /**
     * The default style is DIGITAL, and setClockStyle keeps the gauge modes in step with it.
     */
    private ClockStyle clockStyle = ClockStyle.DIGITAL;

    /**
     * The message shown inside the ring while time is zero or negative.
     */
    private String noTimeText = "";

    public ClockView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until time is positive, only the ring outline and noTimeText are drawn, and no clock
        // style applies.
        if (time <= 0) {
            painter.drawRingOutline(canvas, outerRect, 2);
            painter.drawMultilineText(canvas, ringRect, noTimeText);
            return;
        }

        // While the period has not started, a countdown to periodStart replaces the clock face.
        // The view does not schedule its own next frame, so the shown value advances only when
        // something invalidates the view.
        if (periodStart > System.currentTimeMillis()) {
            painter.drawRingOutline(canvas, outerRect, 2);
            long duration = periodStart - System.currentTimeMillis();
            String absDuration = TimeUtils.formatAbsDuration(duration);
            painter.drawScaledText(canvas, ringRect, absDuration, "00:00:00", 6f);

            // The value is the remaining share of the countdown in percent. For example, 150000 ms
            // left of an initialCountdown of 600000 gives 25.
            float progress = duration * 100.0f / (float) initialCountdown;
            painter.drawProgress(canvas, outerRect, progress);

            return;
        }

        // The digital style shows alertTime in the centre when drawAlarmAtCenter is set. Otherwise
        // it shows time with a month label, and adds a day label for alertTime when drawAlarm is
        // set.
        if (clockStyle == ClockStyle.DIGITAL) {
            painter.drawRingOutline(canvas, outerRect, 2);
            if (drawAlarmAtCenter) {
                painter.drawDigitalTime(canvas, ringRect, alertTime);
            } else {
                int dateTimeHeight = painter.drawFormattedTime(canvas, ringRect, time);
                painter.drawMonthLabel(canvas, ringRect, dateTimeHeight, time);
                if (drawAlarm) {
                    painter.drawDayLabel(canvas, ringRect, dateTimeHeight, alertTime);
                }
            }
            // The layout editor preview skips every time-dependent overlay and draws only the
            // static face.
            if (!isInEditMode()) {
                if (periodStyle == PeriodStyle.ARROW) {
                    painter.drawTimeSpan(canvas, outerRect, time, alertTime);
                } else {
                    painter.drawProgressArc(canvas, outerRect, periodStart, periodStop);
                }
                painter.drawIntervals(canvas, outerRect, timePeriods);
                painter.drawScaledIntervals(canvas, outerRect, segments);
            }
        }
        else if (clockStyle == ClockStyle.ANALOG) {
            // These flags are set again on every frame, so values passed to setDrawHours or
            // setDrawBigSegments are overwritten while an analog style is active.
            painter.setNumbersEnabled(true);
            painter.setMajorTicksEnabled(true);
            painter.setMinorTicksEnabled(true);

            // The layers are drawn back to front: face, ticks, label, ring outline, gauge scales,
            // then needles, date, period mark and intervals. The hands and scaled intervals go on
            // top.
            painter.drawFaceBackground(canvas, ringRect);
            painter.drawTickMarks(canvas, ringRect);
            if (drawLabel)
                painter.drawCenteredText(canvas, ringRect, label);

            painter.drawRingOutline(canvas, outerRect, 2);

            if (drawLeftGauge) {
                leftGauge.drawSegments(canvas, leftGaugeRect);
                leftGauge.drawScale(canvas, leftGaugeRect, strokePaint.getStrokeWidth());
                leftGauge.drawCenterText(canvas, leftGaugeRect, "dB(SPL)", true);
            }

            if (drawRightGauge) {
                rightGauge.drawSegments(canvas, rightGaugeRect);
                rightGauge.drawScale(canvas, rightGaugeRect, strokePaint.getStrokeWidth());
                rightGauge.drawCenterText(canvas, rightGaugeRect, "%", true);
            }

            if (!isInEditMode()) {
                if (drawLeftGauge)
                    leftGauge.drawNeedle(canvas, leftGaugeRect, value);

                if (drawRightGauge)
                    rightGauge.drawNeedle(canvas, rightGaugeRect, recordDurationRatio);

                if (drawDate) {
                    painter.drawDate(canvas, ringRect, date);
                }

                if (periodStyle == PeriodStyle.ARROW) {
                    painter.drawTimeSpan(canvas, outerRect, time, alertTime);
                } else {
                    painter.drawProgressArc(canvas, outerRect, periodStart, periodStop);
                }
                painter.drawIntervals(canvas, outerRect, timePeriods);
                painter.drawHands(canvas, ringRect, time, alertTime);
                painter.drawScaledIntervals(canvas, outerRect, segments);
            }
        }
        else if (clockStyle == ClockStyle.ANALOG_REDUCED) {
            // The reduced style turns off numbers and major ticks but never sets minor ticks, so
            // it keeps whatever minor-tick setting was left before. It also draws no face
            // background.
            painter.setNumbersEnabled(false);
            painter.setMajorTicksEnabled(false);

            painter.drawTickMarks(canvas, ringRect);
            if (drawLabel)
                painter.drawCenteredText(canvas, ringRect, label);

            painter.drawRingOutline(canvas, outerRect, 2);

            if (drawLeftGauge) {
                leftGauge.drawSegments(canvas, leftGaugeRect);
                leftGauge.drawScale(canvas, leftGaugeRect, strokePaint.getStrokeWidth());
            }

            if (drawRightGauge) {
                rightGauge.drawSegments(canvas, rightGaugeRect);
                rightGauge.drawScale(canvas, rightGaugeRect, strokePaint.getStrokeWidth());
            }

            if (!isInEditMode()) {
                if (drawLeftGauge) {
                    leftGauge.drawNeedle(canvas, leftGaugeRect, value);
                    leftGauge.drawCenterText(canvas, leftGaugeRect, "dB(SPL)", true);
                }

                if (drawRightGauge) {
                    rightGauge.drawNeedle(canvas, rightGaugeRect, recordDurationRatio);
                    rightGauge.drawCenterText(canvas, rightGaugeRect, "%", true);
                }

                if (drawDate) {
                    painter.drawDate(canvas, ringRect, date);
                }

                if (periodStyle == PeriodStyle.ARROW) {
                    painter.drawTimeSpan(canvas, outerRect, time, alertTime);
                } else {
                    painter.drawProgressArc(canvas, outerRect, periodStart, periodStop);
                }
                painter.drawIntervals(canvas, outerRect, timePeriods);
                painter.drawHands(canvas, ringRect, time, alertTime);
                painter.drawScaledIntervals(canvas, outerRect, segments);
            }
        }
        else if (clockStyle == ClockStyle.ANALOG_MODERN) {
            // The modern style's gauges are in DIGITAL mode (see setClockStyle). They draw a
            // progress fill and a value label in place of a needle, and no segments.
            painter.setNumbersEnabled(true);
            painter.setMajorTicksEnabled(true);
            painter.setMinorTicksEnabled(false);

            painter.drawFaceBackground(canvas, ringRect);
            painter.drawTickMarks(canvas, ringRect);
            if (drawLabel)
                painter.drawCenteredText(canvas, ringRect, label);

            painter.drawRingOutline(canvas, outerRect, 2);

            if (drawLeftGauge) {
                leftGauge.drawScale(canvas, leftGaugeRect, strokePaint.getStrokeWidth());
            }

            if (drawRightGauge) {
                rightGauge.drawScale(canvas, rightGaugeRect, strokePaint.getStrokeWidth());
            }

            if (!isInEditMode()) {
                if (drawLeftGauge) {
                    leftGauge.drawProgress(canvas, leftGaugeRect, value);
                    leftGauge.drawValueLabel(canvas, leftGaugeRect, value);
                    leftGauge.drawCenterText(canvas, leftGaugeRect, "dB(SPL)", false);
                }
                if (drawRightGauge) {
                    rightGauge.drawProgress(canvas, rightGaugeRect, recordDurationRatio);
                    rightGauge.drawValueLabel(canvas, rightGaugeRect, recordDurationRatio);
                    rightGauge.drawCenterText(canvas, rightGaugeRect, "%", false);
                }
                if (drawDate) {
                    painter.drawDate(canvas, ringRect, date);
                }
                if (periodStyle == PeriodStyle.ARROW) {
                    painter.drawTimeSpan(canvas, outerRect, time, alertTime);
                } else {
                    painter.drawProgressArc(canvas, outerRect, periodStart, periodStop);
                }
                painter.drawIntervals(canvas, outerRect, timePeriods);
                painter.drawHands(canvas, ringRect, time, alertTime);
                painter.drawScaledIntervals(canvas, outerRect, segments);
            }
        }
    }

    /**
     * getWidth and getHeight already hold the new size at this point, so bounds and all ring
     * rectangles are rebuilt before the next draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();
        layoutRings(bounds);

        super.onSizeChanged(w, h, old_w, old_h);
    }

    /**
     * The detector receives every event, but this listener only claims onDown and does nothing on
     * a double tap. All real touch handling happens in onTouchEvent's handlers.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            return true;
        }
    }

    /**
     * Chooses between dragging the alarm hand around the ring (true) and the swipe and
     * vertical-drag mode (false, the default).
     */
    private boolean useMotionEvents = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, and the handler chosen below always returns true, so
        // the view keeps every gesture.
        gestureDetector.onTouchEvent(event);

        // Use Motion events directly on ring with time period arcs inside
        if (useMotionEvents)
            return handleAlarmTouch(event);

        return handleTimeTouch(event);
    }

    /**
     * Handle touch events:
     * horizontal: next/prev date
     * vertical: ++/- -- time
     * @param event the MotionEvent
     */
    private boolean handleTimeTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // The first event of any gesture starts it, whatever its action type. Both the origin and
        // the last point are set to that event.
        if (!touching) {
            touchX = event.getX();
            touchY = event.getY();

            downX = event.getX();
            downY = event.getY();

            touching = true;
            dragged = false;
            moved = false;
        }

        // The masked action is compared for equality, so only a real lift or move is handled. A
        // cancel ends the gesture without a swipe or click.
        if (action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        if (action == MotionEvent.ACTION_UP) {
            touching = false;
            // A horizontal swipe is read only when no vertical drag changed a value in this
            // gesture. A tap without moves passes 0,0, which handleHorizontalSwipe ignores.
            if (!dragged) {
                handleHorizontalSwipe(event.getX() - downX, event.getY() - downY);
            }

            touchX = 0f;
            touchY = 0f;
            downX = 0f;
            downY = 0f;
            dragged = false;
            // Any move, including a swipe, suppresses the click.
            if (!moved) performClick();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moved = true;
            // Each move passes only the offset from the previous event, so adjustByDrag changes
            // the value step by step.
            if (touchX != 0f || touchY != 0f) {
                adjustByDrag(event.getX() - touchX, event.getY() - touchY);
            }
            touchX = event.getX();
            touchY = event.getY();
        }

        return true;
    }

    /**
     * Handle touch events solely inside ring:
     * move alarm hand across the day
     *
     * @param event the MotionEvent
     */
    private boolean handleAlarmTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (!touching) {
            touching = true;
            dragged = false;
            moved = false;

            // The alarm hand can be grabbed only when the press lands inside the ring band. A
            // gesture that starts elsewhere never moves it.
            if (isInRing(event.getX(), event.getY(), innerRadius, ringThickness)) {
                // ON ALARM HAND
                alarmDragging = true;

                // The offset keeps the hand from jumping to the finger. If alertTime is 07:00 and
                // the press reads as 07:10, then alarmOffset = -10 min. A later move read as 07:40
                // gives wrapTime(07:40, -10 min) = 07:30.
                long eventTime = angleToTime(event.getX(), event.getY(), alertTime);
                alarmOffset = alertTime - eventTime;

                if (alarmChangedListener != null) {
                    alarmChangedListener.onViewPressed(this, alertTime, true);
                }
            }
        }

        // On a lift, onViewMoved runs whenever there was movement, even if the touch began outside
        // the ring. Without movement it runs only when the alarm was grabbed. A cancel ends the
        // gesture without either.
        if (action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            alarmDragging = false;
        }
        if (action == MotionEvent.ACTION_UP) {
            touching = false;
            if (!moved) {
                performClick();
                if (alarmDragging && alarmChangedListener != null) {
                    alarmChangedListener.onViewMoved(this, alertTime, true);
                }
            } else {
                if (alarmChangedListener != null) {
                    alarmChangedListener.onViewMoved(this, alertTime, true);
                }
            }
            alarmDragging = false;
            moved = false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moved = true;
            if (alarmDragging) {
                long eventTime = angleToTime(event.getX(), event.getY(), alertTime);
                alertTime = wrapTime(eventTime, alarmOffset);
                // The result is rounded to five minutes by TimeUtils, and the listener's
                // onViewReleased is called on every such move. onViewMoved is called once, on the
                // lift.
                alertTime = TimeUtils.roundToFiveMinutes(alertTime);

                if (alarmChangedListener != null) {
                    alarmChangedListener.onViewReleased(this, alertTime, true);
                }
            }
        }

        return true;
    }

    /**
     * True when the point's distance from the centre is within half a ring thickness of
     * innerRadius. With innerRadius 276 and thickness 24, the band runs from 264 to 288 pixels,
     * exclusive.
     */
    private boolean isInRing(float eventX, float eventY, float innerRadius, float ringThickness) {
        // The y axis is flipped so that up is positive, which gives atan2 in angleToTime the usual
        // mathematical orientation.
        float dx = eventX - bounds.centerX();
        float dy = -(eventY - bounds.centerY());

        double dist = (float) Math.sqrt(dx * dx + dy * dy);
        return dist < innerRadius + ringThickness / 2.0 && dist > innerRadius - ringThickness / 2.0;
    }

    /**
     * Turns a touch position into a time of day on a 12-hour dial, then picks the morning or
     * evening hour nearer to originalTime.
     */
    private long angleToTime(float eventX, float eventY, long originalTime) {
        float dx = eventX - bounds.centerX();
        float dy = -(eventY - bounds.centerY());

        // atan2 is 0 at 3 o'clock and grows counterclockwise. The negation below turns it
        // clockwise, and dividing the degrees by 0.5 gives minutes. For example, 2 o'clock is 30
        // degrees above the axis, which gives -60 min, and adding 3 h gives 02:00.
        float radians = (float) Math.atan2(dy, dx);
        // one degree on the dial equals two minutes
        long angle = Math.round(-(double) radians * (180.0 / Math.PI) / 0.5) * 60000L;
        // invert to calculate from 12 o'clock
        long milliSec = 10800000L + angle;
        // A point counterclockwise of 12 o'clock gives a negative sum, which is moved up. For
        // example, 9 o'clock is 180 degrees, so angle = -6 h; the first sum is then -3 h, and
        // 97200000 - 21600000 gives 21 h.
        if (milliSec < 0) {
            milliSec = 97200000L + angle;
        }

        long hh = TimeUtils.wholeHours(milliSec);
        long mm = TimeUtils.minutesOfHour(milliSec);
        // morning and evening variant of the hour
        long variantA = 0;
        long variantB = hh;
        // Every hour yields a pair such as 9 and 21. hh below 12 adds 12 for the second variant,
        // and hh of 12 or more subtracts 12 for the first.
        if (hh >= 12) {
            variantA = hh - 12;
        } else if (hh < 12) {
            variantA = hh;
            variantB = hh + 12;
        } else {
            variantB = 0;
        }

        // get variant closest to original time
        int curr = (int) TimeUtils.wholeHours(originalTime);
        // The distance comes from TimeUtils.hoursBetween, and a tie goes to the smaller hour. For
        // example, with originalTime at 22:00, a touch at 9 o'clock returns 21:xx.
        if (TimeUtils.hoursBetween((int) variantA, curr) <= TimeUtils.hoursBetween((int) variantB, curr)) {
            return variantA * 3600000L + mm * 60000L;
        } else {
            return variantB * 3600000L + mm * 60000L;
        }
    }

    /**
     * Set once adjustByDrag has handled a mostly vertical move, even if neither change flag is on.
     * It stops the lift from also being read as a swipe.
     */
    private boolean dragged;

    /**
     * Handle horizontal dragging left or right
     *
     * @param diffX dragged horizontal distance
     * @param diffY dragged vertical distance
     * @return true if handled
     */
    private boolean handleHorizontalSwipe(float diffX, float diffY) {
        // A swipe must travel more than one twentieth of the view width. On a 1080-pixel view that
        // is 54 pixels.
        float widthP = getWidth() * 1.0f;
        // The horizontal offset must exceed half the vertical offset. Otherwise the movement does
        // not count as a horizontal swipe, and nothing is run.
        if (Math.abs(diffX) > Math.abs(diffY) * 0.5f) {
            float step = widthP / 20.0f;

            if (-diffX > step) {
                // Left swipe
                if (nextDayCommand != null)
                    nextDayCommand.onAction();
            } else if (diffX > step) {
                // Right swipe
                if (prevDayCommand != null)
                    prevDayCommand.onAction();
            }
            // This returns true for any mostly horizontal movement, even one too short to run a
            // command.
            return true;
        }
        return false;
    }

    /**
     * Handles only mostly vertical steps; any step where the horizontal offset exceeds half the
     * vertical one is ignored. Moving up subtracts from the value and moving down adds to it.
     */
    private void adjustByDrag(float diffX, float diffY) {
        if (Math.abs(diffX) > Math.abs(diffY) * 0.5f) {
            return;
        }

        if (timeChangeOn) {
            // change grows with the square of the dragged distance, capped at one hour
            float amount = diffY * diffY * 100.0f;
            // The change is diffY² × 100 ms. A 10-pixel step gives 10 s, a 30-pixel step gives 90
            // s, and from about 190 pixels on the change stays at one hour.
            long delta = Math.round(amount > 3600000f ? 3600000f : amount);
            if (diffY < 0f) {
                time = time - delta;
            } else {
                time = time + delta;
            }
            // The period bounds are both 0 until set, so before setPeriodStart and setPeriodStop
            // are called, any time drag pins time to 0.
            if (time < periodStart) {
                time = periodStart;
            } else if (time > periodStop) {
                time = periodStop;
            }

            if (timeChangedListener != null) {
                timeChangedListener.onViewReleased(this, time, true);
            }
        } else if (alarmChangeOn) {
            // The alarm drag uses the same squared step as time, but its result is neither clamped
            // nor wrapped to a day.
            float amount = diffY * diffY * 100.0f;
            long delta = Math.round(amount > 3600000f ? 3600000f : amount);
            if (diffY < 0f) {
                alertTime = alertTime - delta;
            } else {
                alertTime = alertTime + delta;
            }
            if (alarmChangedListener != null) {
                alarmChangedListener.onViewReleased(this, alertTime, true);
            }
        }

        // This is set after a vertical step, even when neither change flag is on.
        dragged = true;
    }

    /**
     * The click reaches the base view, so its click listener and accessibility handling still run.
     * This method returns true whatever the base call returns.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Periods are appended in call order; getLastTimePeriod returns the one added last.
     */
    public void addTimePeriod(Segment timePeriod) {
        timePeriods.add(timePeriod);
    }

    public void clearTimePeriods() {
        timePeriods.clear();
    }

    public ClockStyle getClockStyle() {
        return clockStyle;
    }

    public long getDate() {
        return date;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    public long getInitialCountdown() {
        return initialCountdown;
    }

    /**
     * Returns a fresh empty Sample instead of null when the list is empty, so callers need no null
     * check.
     */
    public Sample getLastSegment() {
        if (segments.size() > 0)
            return (Sample) segments.get(segments.size() - 1);
        return new Sample();
    }

    /**
     * Returns a fresh empty Segment instead of null when no period has been added.
     */
    public Segment getLastTimePeriod() {
        if (timePeriods.size() > 0)
            return (Segment) timePeriods.get(timePeriods.size() - 1);
        return new Segment();
    }

    public ActionCallback getNextDayCommand() {
        return nextDayCommand;
    }

    public String getNoTimeText() {
        return noTimeText;
    }

    public float getPeriodStart() {
        return periodStart;
    }

    public long getPeriodStop() {
        return periodStop;
    }

    public PeriodStyle getPeriodStyle() {
        return periodStyle;
    }

    public ActionCallback getPrevDayCommand() {
        return prevDayCommand;
    }

    public float getRecordDurationRatio() {
        return recordDurationRatio;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    /**
     * Returns the list that the view draws from, so changes made through it appear on the next
     * draw.
     */
    public List<Sample> getSegments() {
        return segments;
    }

    public float getValue() {
        return value;
    }

    public void setAlarmTimeChangeOn(boolean alarmTimeChangeOn) {
        this.alarmChangeOn = alarmTimeChangeOn;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    /**
     * The two analog styles drive the gauges as needles, and the modern and digital styles as
     * progress fills with value labels. Neither the setters nor this method call invalidate.
     */
    public void setClockStyle(ClockStyle clockStyle) {
        this.clockStyle = clockStyle;
        if (clockStyle == ClockStyle.ANALOG) {
            leftGauge.setMode(DialRenderer.DialMode.ANALOG);
            rightGauge.setMode(DialRenderer.DialMode.ANALOG);
        } else if (clockStyle == ClockStyle.ANALOG_REDUCED) {
            leftGauge.setMode(DialRenderer.DialMode.ANALOG);
            rightGauge.setMode(DialRenderer.DialMode.ANALOG);
        } else if (clockStyle == ClockStyle.ANALOG_MODERN) {
            leftGauge.setMode(DialRenderer.DialMode.DIGITAL);
            rightGauge.setMode(DialRenderer.DialMode.DIGITAL);
        } else if (clockStyle == ClockStyle.DIGITAL) {
            leftGauge.setMode(DialRenderer.DialMode.DIGITAL);
            rightGauge.setMode(DialRenderer.DialMode.DIGITAL);
        }
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The flag is also passed to the painter, and the digital style uses it to decide whether to
     * draw the day label for alertTime.
     */
    public void setDrawAlarm(boolean drawAlarm) {
        this.drawAlarm = drawAlarm;
        painter.setAlarmEnabled(drawAlarm);
    }

    public void setDrawAlarmAtCenter(boolean drawAlarmAtCenter) {
        this.drawAlarmAtCenter = drawAlarmAtCenter;
    }

    /**
     * The analog styles set major ticks again on every frame, so this setting lasts only while the
     * digital style is in use.
     */
    public void setDrawBigSegments(boolean drawBigSegments) {
        painter.setMajorTicksEnabled(drawBigSegments);
    }

    public void setDrawDate(boolean drawDate) {
        this.drawDate = drawDate;
    }

    private boolean drawDate = true;

    /**
     * Like setDrawBigSegments, this is overwritten on each frame by the analog styles.
     */
    public void setDrawHours(boolean drawHours) {
        painter.setNumbersEnabled(drawHours);
    }

    private boolean drawLabel = true;

    public void setDrawLabel(boolean drawLabel) {
        this.drawLabel = drawLabel;
    }

    public void setDrawLeftGauge(boolean drawLeftGauge) {
        this.drawLeftGauge = drawLeftGauge;
    }

    public void setDrawRightGauge(boolean drawRightGauge) {
        this.drawRightGauge = drawRightGauge;
    }

    /**
     * The new width is used only when layoutRings next runs, which happens on a size change.
     */
    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setInitialCountdown(long initialCountdown) {
        this.initialCountdown = initialCountdown;
    }

    public void setNextDayCommand(ActionCallback nextDayCommand) {
        this.nextDayCommand = nextDayCommand;
    }

    public void setNoTimeText(String noTimeText) {
        this.noTimeText = noTimeText;
    }

    private ViewGestureListener alarmChangedListener;

    public void setOnAlarmChangedListener(ViewGestureListener listener) {
        this.alarmChangedListener = listener;
    }

    public void setOnTimeChangedListener(ViewGestureListener listener) {
        this.timeChangedListener = listener;
    }

    /**
     * A start later than the current time makes onDraw show the countdown instead of the clock.
     */
    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public void setPeriodStop(long periodStop) {
        this.periodStop = periodStop;
    }

    public void setPeriodStyle(PeriodStyle bar) {
        this.periodStyle = bar;
    }

    public void setPrevDayCommand(ActionCallback prevDayCommand) {
        this.prevDayCommand = prevDayCommand;
    }

    /**
     * The right gauge reads this value against its 0 to 100 scale.
     */
    public void setRightInstrument(float recordDurationRatio) {
        this.recordDurationRatio = recordDurationRatio;
    }

    /**
     * Like the frame width, this takes effect only after the next size change.
     */
    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * The given list is stored as it is, so later changes the caller makes to it show on the next
     * draw.
     */
    public void setSegments(List<Sample> segments) {
        this.segments = segments;
    }

    public void setTextScale(float textScale) {
        textPaint.setTextScaleX(textScale);
        painter.setTextScale(textScale);
    }

    /**
     * The size goes to both the local text paint and the painter, so text drawn by either keeps
     * the same size.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        painter.setTextSize(textSize);
    }

    /**
     * The value is stored without a redraw; the no-time message shows while it is zero or
     * negative.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeChangeOn(boolean timeChangeOn) {
        this.timeChangeOn = timeChangeOn;
    }

    /**
     * Animate move of time hand to new time position
     *
     * @param newTime destination position
     */
    public void setTimeWithAnimation(long newTime) {
        final long start = time;
        final long finalDelta = newTime - start;

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int a = (Integer) animation.getAnimatedValue();
                // The animator yields 0 to 100, so time moves in at most 100 integer steps. Going
                // from 10:00 to 10:30 (delta 1800000), step 50 gives 10:15, and step 100 lands
                // exactly on newTime.
                final long added = (a * finalDelta) / 100;
                time = start + added; // old_time + delta
                // will draw this time
                invalidate();
            }
        });

        valueAnimator.start();
    }

    /**
     * Takes effect from the next touch event, because onTouchEvent reads the flag on every event.
     */
    public void setUseMotionEventsEx(boolean useMotionEvents) {
        this.useMotionEvents = useMotionEvents;
    }

    /**
     * The left gauge reads this value against its 0 to 80 scale.
     */
    public void setValue(float value) {
        this.value = value;
    }
}
