/*
 * Renders a circular clock diagram with two nested rings, optional gauges, period markers, time
 * periods and segments, and turns touch gestures into day navigation or time and alarm changes.
 * Drawing is handed to a ClockRenderer and two Gauge objects created in initViews. onSizeChanged
 * computes the ring and gauge rectangles, and onDraw passes them to these objects, so layout has
 * to run before drawing can give sensible geometry. The ClockStyle decides which rings, gauges and
 * lists are drawn. onTouchEvent tracks one gesture at a time: vertical moves go to handleDrag,
 * which adjusts time or alertTime and notifies a listener, while a horizontal release with no drag
 * goes to handleSwipe, which runs the next or previous day command.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import res.Styleable;

import java.util.ArrayList;
import java.util.List;

import command.Command;
import listener.ValueListener;

public class CircleDiagramView extends View {

    public enum PeriodStyle {
        BAR,
        ARROW
    }

    public enum ClockStyle {
        ANALOG,
        ANALOG_REDUCED,
        DIGITAL
    }

    /**
     * Fixed text passed to the renderer's drawLabel in both analog styles when drawLabel is set.
     */
    private final String label = "SnoreClock";

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint thickArcPaint;
    private Paint thickestArcPaint;
    private Paint textPaint;

    /**
     * Reading drawn on the left gauge; recordDurationRatio is drawn on the right gauge, and both
     * only in the analog styles.
     */
    private float value = 0;
    private float recordDurationRatio = 0;

    private long date = 0;
    /**
     * Bounds for time: handleDrag clamps a dragged time into [periodStart, periodStop], and both
     * values are also passed to the period arrow or bar.
     */
    private long periodStart = 0;
    private long periodStop = 0;
    private long time = 0;
    /**
     * Alarm time adjusted by vertical drags when alarmChangeOn is set; unlike time, it is not
     * clamped to the period.
     */
    private long alertTime = 330000;
    /**
     * Time periods drawn on innerRect; the second list is drawn on outerRect. getLastTimePeriod
     * reads the end of the first list.
     */
    private final List lastTimePeriods = new ArrayList();
    private final List lastTimePeriodsInnerCircle = new ArrayList();

    /**
     * Segments drawn on innerRect in every style; segmentsInnerCircle is drawn on outerRect only
     * in the digital style. Both are replaced by reference through their setters.
     */
    private List segments = new ArrayList();
    private List segmentsInnerCircle = new ArrayList();

    private boolean drawLeftGauge = true;
    private boolean drawRightGauge = true;

    /**
     * layoutRings fills all of these in place. innerRect lies inside the centered square,
     * outerRect lies ringWidthPx + 1 px inside innerRect, and the gauges sit in the upper part of
     * outerRect.
     */
    private final RectF boundsRect = new RectF(); // Real size of the view
    private final RectF outerRect = new RectF();            // Max size of the inner ring view
    private final RectF innerRect = new RectF();            // Max size of the outer ring view
    private final RectF spareRect = new RectF();
    private final RectF leftGaugeRect = new RectF();            // Left gauge
    private final RectF rightGaugeRect = new RectF();            // Right gauge

    /**
     * Select which value vertical drags change; time takes precedence when both are on.
     */
    private boolean timeChangeOn = false;
    private boolean alarmChangeOn = false;
    /**
     * Per-gesture state for onTouchEvent: touching marks a gesture in progress, dragged records
     * that handleDrag ran, and moved records that a move event arrived, which suppresses the
     * click.
     */
    private boolean touching = false;
    private boolean dragged = false;
    private boolean moved = false;
    private boolean drawAlarm = false;
    private float ringWidth = 0.04f;   // fraction of the short side
    private float ringWidthPx = 0;      // in pixels
    /**
     * touchStart holds the previous move position and is updated on each move, so it is the drag
     * origin; touchLast keeps the gesture's first position for the swipe distance. Both pairs are
     * reset to 0 on release.
     */
    private float touchStartX;
    private float touchStartY;
    private float touchLastX;
    private float touchLastY;
    private boolean drawLabel = true;
    private boolean drawDate = true;
    private PeriodStyle periodStyle = PeriodStyle.ARROW;
    private ClockStyle clockStyle = ClockStyle.DIGITAL;
    private float frameWidth = 0;       // Inset around the outer ring

    private Gauge leftGauge;
    private Gauge rightGauge;

    private ValueListener onTimeChangedListener;
    private ValueListener onAlarmChangedListener;
    private Command nextDayCommand;
    private Command prevDayCommand;

    private ClockRenderer renderer;

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the largest square centered in an area of the given size.
     */
    private RectF createCenteredRect(int measuredWidth, int measuredHeight) {
        final RectF rect = new RectF();
        if (measuredWidth > measuredHeight) {                           // Landscape
            // Example: 1920 x 1080 landscape gives left 420, right 1500, top 0, bottom 1080.
            rect.left = (measuredWidth - measuredHeight) / 2f;
            rect.top = 0;
            rect.right = rect.left + measuredHeight;
            rect.bottom = measuredHeight;
        } else {                                                        // Portrait
            rect.left = 0;
            // Equal sides also land here and yield the whole area. Example: 1080 x 1920 portrait
            // gives left 0, top 420, right 1080, bottom 1500.
            rect.top = (measuredHeight - measuredWidth) / 2f;
            rect.right = measuredWidth;
            rect.bottom = rect.top + measuredWidth;
        }
        return rect;
    }

    /**
     * Calculates the rectangles of the circles and gauges.
     */
    private void layoutRings(RectF rect) {
        // The rect's size only gates the layout, and the geometry comes from the measured size.
        // While either side is zero the previous rectangles stay unchanged.
        if (rect.width() > 0 && rect.height() > 0) {
            //-------------------------------------------
            // Available square
            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();
            final RectF centeredRect = createCenteredRect(measuredWidth, measuredHeight);

            //-------------------------------------------
            // Ring width
            ringWidthPx = (float) Math.round(Math.min(centeredRect.width(), centeredRect.height()) * ringWidth);

            // The width is rounded to whole pixels from the short side of the square; a 1080 px
            // square with ringWidth 0.04 gives round(43.2) = 43. The renderer gets the same width
            // so its rings match this layout.
            renderer.setRingWidth(ringWidthPx);

            //-------------------------------------------
            // Outer ring, inset by the frame width

            innerRect.left = centeredRect.left + 1f + frameWidth;
            // innerRect is the square inset by 1 px plus frameWidth on every side; with frameWidth
            // 0 and the square above, it spans x 1..1079.
            innerRect.top = centeredRect.top + 1f + frameWidth;
            innerRect.right = centeredRect.right - 1f - frameWidth;
            innerRect.bottom = centeredRect.bottom - 1f - frameWidth;

            // outerRect lies another ringWidthPx + 1 px inside, here 44 px, giving x 45..1035 and
            // a width of 990.
            outerRect.left = innerRect.left + ringWidthPx + 1f;
            outerRect.top = innerRect.top + ringWidthPx + 1f;
            outerRect.right = innerRect.right - ringWidthPx - 1f;
            outerRect.bottom = innerRect.bottom - ringWidthPx - 1f;

            //----------------------------------------------
            // Left gauge size
            leftGaugeRect.left = outerRect.left + outerRect.width() / 8f;
            // The left gauge is a third of outerRect's width and height, placed 1/8 of the width
            // from the left edge and 1/6 of the height from the top; in the example it spans x
            // 168.75..498.75.
            leftGaugeRect.top = outerRect.top + outerRect.height() / 6f;
            leftGaugeRect.right = leftGaugeRect.left + outerRect.width() / 3f;
            leftGaugeRect.bottom = leftGaugeRect.top + outerRect.height() / 3f;

            //----------------------------------------------
            // Right gauge size
            float diff = (outerRect.left + outerRect.width() / 2f) - leftGaugeRect.right;
            // diff is the gap between the left gauge and the vertical centre line, mirrored to the
            // right of it so both gauges sit symmetrically. In the example, 540 - 498.75 = 41.25
            // gives x 581.25..911.25, which is 123.75 px from outerRect's right edge, as the left
            // gauge is from the left edge.
            rightGaugeRect.left = outerRect.left + outerRect.width() / 2f + diff;
            rightGaugeRect.top = outerRect.top + outerRect.height() / 6f;
            rightGaugeRect.right = rightGaugeRect.left + outerRect.width() / 3f;
            rightGaugeRect.bottom = rightGaugeRect.top + outerRect.height() / 3f;
        }
    }

    /**
     * Handles only left and right swipes. A left swipe runs the next day command,
     * a right swipe the previous day command.
     *
     * @param dx
     * @param dy
     * @return true if the movement was mainly horizontal
     */
    private boolean handleSwipe(float dx, float dy) {
        // The swipe threshold is a twentieth of the view width, e.g. 54 px for a 1080 px wide
        // view.
        final float touchSlop = 1 * getWidth();

        boolean handled = false;

        // A movement counts as horizontal when |dx| exceeds half of |dy|. It is then reported as
        // handled even if it is too short to run a command.
        if (Math.abs(dx) > Math.abs(dy) * 0.5) {
            // Negative dx is a finger moving left, which runs the next day command; a null command
            // is skipped.
            if (-dx > touchSlop / 20) {
                if (nextDayCommand != null) {
                    nextDayCommand.execute();
                }
            } else if (dx > touchSlop / 20) {
                if (prevDayCommand != null) {
                    prevDayCommand.execute();
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Changes the time or the alarm time by vertical drags and notifies the matching listener.
     *
     * @param dx
     * @param dy
     */
    private void handleDrag(float dx, float dy) {
        // Uses the same ratio as handleSwipe, in reverse, so a mainly horizontal move leaves both
        // values and dragged untouched.
        if (Math.abs(dx) > Math.abs(dy) * 0.5) {
            return;
        }
        if (timeChangeOn) {
            final int maxChange = 60 * 60 * 1000;     // 1 hour

            // The step grows with the square of the vertical distance since the last move event
            // and is capped at one hour. dy = 20 px gives 400 * 100 = 40000 ms, and the sign of dy
            // picks the direction.
            long change = Math.round(Math.min(dy * dy * 100, maxChange));
            if (dy < 0) {
                time -= change;
            } else {
                time += change;
            }

            // Keeps time within [periodStart, periodStop] after every step, so long drags stop at
            // the period edges.
            if (time < periodStart) {
                time = periodStart;
            } else if (time > periodStop) {
                time = periodStop;
            }

            if (onTimeChangedListener != null) {
                // Each drag-driven change is reported with the new value and true as the third
                // argument.
                onTimeChangedListener.onValueChanged(this, time, true);
            }
        } else if (alarmChangeOn) {
            final int maxChange = 60 * 60 * 1000;     // 1 hour

            // Same step rule as for time, but the alarm time is not clamped.
            long change = Math.round(Math.min(dy * dy * 100, maxChange));
            if (dy < 0) {
                alertTime -= change;
            } else {
                alertTime += change;
            }

            if (onAlarmChangedListener != null) {
                onAlarmChangedListener.onValueChanged(this, alertTime, true);
            }
        }
        // Marks the gesture as a drag so its release is not checked for a swipe. This is set even
        // when neither change mode is on.
        dragged = true;
    }

    //------------------------------------------------------------------------------------------------------------------

    protected void initViews(Context context, AttributeSet attrs) {
        setFocusable(true);

        // Reads the alarm and secondary colors from the view's XML attributes, both defaulting to
        // red, and hands them to the renderer below.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CircleDiagramView);

        final int alarmColor = a.getColor(Styleable.CircleDiagramView_alarmColor, Color.RED);
        final int wpp = a.getColor(Styleable.CircleDiagramView_secondaryColor, Color.RED);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG. ringPaint's stroke width is reused in onDraw as the
        // gauge frame width.
        ringPaint = new Paint(1);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(3f);

        ringPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(1);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(3f);
        arcPaint.setStyle(Paint.Style.STROKE);

        thickArcPaint = new Paint(1);
        thickArcPaint.setColor(Color.WHITE);
        thickArcPaint.setStrokeWidth(6f);
        thickArcPaint.setStyle(Paint.Style.STROKE);

        thickestArcPaint = new Paint(1);
        thickestArcPaint.setColor(Color.WHITE);
        thickestArcPaint.setStrokeWidth(9f);
        thickestArcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);

        //------------------------------------------------------------------------------

        renderer = new ClockRenderer(getContext());
        renderer.setAlarmColor(alarmColor);
        renderer.setSecondaryColor(wpp);

        leftGauge = new Gauge();
        leftGauge.setSubdivisions(5);
        // The left gauge scale runs 0 to 80 in steps of 10 with 5 subdivisions; the right one runs
        // 0 to 100 with 10 subdivisions.
        leftGauge.setScaleValues(new int[] {
                0, 10, 20, 30, 40, 50, 60, 70, 80
        });
        leftGauge.setScaleStyle(Gauge.ScaleStyle.DIGITAL);

        rightGauge = new Gauge();
        rightGauge.setSubdivisions(10);
        rightGauge.setScaleValues(new int[] {
                0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100
        });
        rightGauge.setScaleStyle(Gauge.ScaleStyle.DIGITAL);
    }

    //------------------------------------------------------------------------------------------------------------------

    public ClockStyle getClockStyle() {
        return clockStyle;
    }

    public long getDate() {
        return date;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    public Segment getLastSegment() {
        // Returns a new empty Segment instead of null when there are no segments, so callers get
        // an object either way.
        if (segments.size() > 0) {
            return (Segment) segments.get(segments.size() - 1);
        }
        return new Segment();
    }

    public TimePeriod getLastTimePeriod() {
        // Same rule as getLastSegment: an empty list yields a new TimePeriod rather than null.
        if (lastTimePeriods.size() > 0) {
            return (TimePeriod) lastTimePeriods.get(lastTimePeriods.size() - 1);
        }
        return new TimePeriod();
    }

    public Command getNextDayCommand() {
        return nextDayCommand;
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

    public Command getPrevDayCommand() {
        return prevDayCommand;
    }

    public float getRecordDurationRatio() {
        return recordDurationRatio;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public List<Segment> getSegments() {
        // Returns the stored list itself, so changes made to it show up at the next draw.
        return segments;
    }

    public float getValue() {
        return value;
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {

        // Digital style: both rings, with period bars, time periods and segments drawn on each
        // ring, or a period arrow on innerRect alone.
        if (clockStyle == ClockStyle.DIGITAL) {
            renderer.drawDigitalFace(canvas, innerRect);
            renderer.drawRing(canvas, innerRect, 1f);
            renderer.drawRing(canvas, outerRect, 1f);

            // isInEditMode is true in the layout editor preview, where only faces, rings, labels
            // and gauge frames are drawn, and none of the data layers.
            if (!isInEditMode()) {
                if (periodStyle == PeriodStyle.ARROW) {
                    renderer.drawPeriodArrow(canvas, innerRect, periodStart, periodStop);
                } else {
                    renderer.drawPeriodBar(canvas, innerRect, periodStart, periodStop);
                    renderer.drawPeriodBar(canvas, outerRect, periodStart, periodStop);
                }
                renderer.drawTimePeriods(canvas, innerRect, lastTimePeriods);
                renderer.drawTimePeriods(canvas, outerRect, lastTimePeriodsInnerCircle);
                renderer.drawSegments(canvas, innerRect, segments);
                renderer.drawSegments(canvas, outerRect, segmentsInnerCircle);
            }
        } else if (clockStyle == ClockStyle.ANALOG) {
            // The analog styles set these renderer flags on every draw, overriding setDrawHours
            // and setDrawBigSegments, so those setters only last in the digital style.
            renderer.setDrawHours(true);
            renderer.setDrawBigSegments(true);

            // The face is drawn first, so the later layers are painted over it.
            renderer.drawAnalogFace(canvas, outerRect);

            if (drawLabel) {
                renderer.drawLabel(canvas, outerRect, label);
            }
            renderer.drawRing(canvas, innerRect, 1f);

            // Gauge background and frame are drawn even in edit mode; the needle values follow
            // only outside it.
            if (drawLeftGauge) {
                leftGauge.drawBackground(canvas, leftGaugeRect);
                leftGauge.drawFrame(canvas, leftGaugeRect, ringPaint.getStrokeWidth());
            }
            if (drawRightGauge) {
                rightGauge.drawBackground(canvas, rightGaugeRect);
                rightGauge.drawFrame(canvas, rightGaugeRect, ringPaint.getStrokeWidth());
            }

            if (!isInEditMode()) {
                if (drawLeftGauge) {
                    leftGauge.drawValue(canvas, leftGaugeRect, value);
                }
                if (drawRightGauge) {
                    rightGauge.drawValue(canvas, rightGaugeRect, recordDurationRatio);
                }

                if (drawDate) {
                    renderer.drawDate(canvas, outerRect, date);
                }

                // Here only innerRect gets the period marker, and the time and alarm hands are
                // drawn only in the two analog styles.
                if (periodStyle == PeriodStyle.ARROW) {
                    renderer.drawPeriodArrow(canvas, innerRect, periodStart, periodStop);
                } else {
                    renderer.drawPeriodBar(canvas, innerRect, periodStart, periodStop);
                }
                renderer.drawTimePeriods(canvas, innerRect, lastTimePeriods);
                renderer.drawTimePeriods(canvas, outerRect, lastTimePeriodsInnerCircle);
                renderer.drawTimeAndAlert(canvas, outerRect, time, alertTime);
                renderer.drawSegments(canvas, innerRect, segments);
            }
        } else if (clockStyle == ClockStyle.ANALOG_REDUCED) {
            // Reduced analog style: the same layers as ANALOG, but with drawHours and
            // drawBigSegments off.
            renderer.setDrawHours(false);
            renderer.setDrawBigSegments(false);

            renderer.drawAnalogFace(canvas, outerRect);

            if (drawLabel) {
                renderer.drawLabel(canvas, outerRect, label);
            }
            renderer.drawRing(canvas, innerRect, 1f);

            if (drawLeftGauge) {
                leftGauge.drawBackground(canvas, leftGaugeRect);
                leftGauge.drawFrame(canvas, leftGaugeRect, ringPaint.getStrokeWidth());
            }
            if (drawRightGauge) {
                rightGauge.drawBackground(canvas, rightGaugeRect);
                rightGauge.drawFrame(canvas, rightGaugeRect, ringPaint.getStrokeWidth());
            }

            if (!isInEditMode()) {
                if (drawLeftGauge) {
                    leftGauge.drawValue(canvas, leftGaugeRect, value);
                }
                if (drawRightGauge) {
                    rightGauge.drawValue(canvas, rightGaugeRect, recordDurationRatio);
                    rightGauge.drawValue(canvas, rightGaugeRect, recordDurationRatio);
                }

                if (drawDate) {
                    renderer.drawDate(canvas, outerRect, date);
                }

                if (periodStyle == PeriodStyle.ARROW) {
                    renderer.drawPeriodArrow(canvas, innerRect, periodStart, periodStop);
                } else {
                    renderer.drawPeriodBar(canvas, innerRect, periodStart, periodStop);
                }
                renderer.drawTimePeriods(canvas, innerRect, lastTimePeriods);
                renderer.drawTimePeriods(canvas, outerRect, lastTimePeriodsInnerCircle);
                renderer.drawTimeAndAlert(canvas, outerRect, time, alertTime);
                renderer.drawSegments(canvas, innerRect, segments);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // boundsRect covers the whole view, and layoutRings only checks it for a positive size.
        // Since layoutRings runs only from here, changes to ringWidth or frameWidth take effect at
        // the next size change.
        boundsRect.left = 0;
        boundsRect.top = 0;
        boundsRect.right = getWidth();
        boundsRect.bottom = getHeight();

        layoutRings(boundsRect);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The first event after a release starts a new gesture, whatever its action, so both the
        // start and the first-position fields begin there.
        if (!touching) {
            touchStartX = event.getX();
            touchStartY = event.getY();
            touchLastX = event.getX();
            touchLastY = event.getY();
            touching = true;
            dragged = false;
            moved = false;
        }

        final boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
        // On up or cancel the gesture ends. Only an up with no drag is checked for a swipe,
        // measured from the gesture's first position.
        if (released || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touching = false;

            if (!dragged && released) {
                float dx = event.getX() - touchLastX;
                float dy = event.getY() - touchLastY;
                handleSwipe(dx, dy);
            }
            // The reset to (0, 0) is also what the move check below treats as having no origin.
            touchStartX = 0;
            touchStartY = 0;
            touchLastX = 0;
            touchLastY = 0;
            dragged = false;

            // A tap is an up with no move event in between; it goes through performClick so click
            // listeners and accessibility events run.
            if (!moved && released) {
                performClick();
            }
        }

        // Tests the ACTION_MOVE bit of the raw action, and each match marks the gesture as moved.
        if ((event.getAction() & MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE) {
            moved = true;

            // A start point of (0, 0) is treated as the reset state and skips the drag; otherwise
            // dx and dy are the distance since the previous move event.
            if (touchStartX != 0 || touchStartY != 0) {
                float dx = event.getX() - touchStartX;
                float dy = event.getY() - touchStartY;
                handleDrag(dx, dy);
            }

            // Moving the origin on every event makes each drag step incremental, and handleDrag
            // squares that step.
            touchStartX = event.getX();
            touchStartY = event.getY();
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Reports the click as handled whatever the listeners do.
        return true;
    }

    //------------------------------------------------------------------------------------------------------------------

    public void setAlarmTimeChangeOn(boolean newValue) {
        this.alarmChangeOn = newValue;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public void setClockStyle(ClockStyle clockStyle) {
        this.clockStyle = clockStyle;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDrawAlarm(boolean drawAlarm) {
        this.drawAlarm = drawAlarm;
        // Stored here and forwarded to the renderer, which does the alarm drawing.
        renderer.setDrawAlarm(drawAlarm);
    }

    public void setDrawBigSegments(boolean drawBigSegments) {
        renderer.setDrawBigSegments(drawBigSegments);
    }

    public void setDrawDate(boolean drawDate) {
        this.drawDate = drawDate;
    }

    public void setDrawHours(boolean drawHours) {
        renderer.setDrawHours(drawHours);
    }

    public void setDrawLabel(boolean drawLabel) {
        this.drawLabel = drawLabel;
    }

    public void setDrawLeftGauge(boolean drawLeftGauge) {
        this.drawLeftGauge = drawLeftGauge;
    }

    public void setDrawRightGauge(boolean drawRightGauge) {
        this.drawRightGauge = drawRightGauge;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setNextDayCommand(Command nextDayCommand) {
        this.nextDayCommand = nextDayCommand;
    }

    public void setOnAlarmChangedListener(ValueListener onAlarmChangedListener) {
        this.onAlarmChangedListener = onAlarmChangedListener;
    }

    public void setOnTimeChangedListener(ValueListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public void setPeriodStop(long periodStop) {
        this.periodStop = periodStop;
    }

    public void setPeriodStyle(PeriodStyle periodStyle) {
        this.periodStyle = periodStyle;
    }

    public void setPrevDayCommand(Command prevDayCommand) {
        this.prevDayCommand = prevDayCommand;
    }

    public void setRecordDurationRatio(float recordDuration) {
        this.recordDurationRatio = recordDuration;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * The list is kept by reference; the caller's later changes to it appear at the next draw.
     */
    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public void setSegmentsInnerCircle(List<Segment> segmentsInnerCircle) {
        this.segmentsInnerCircle = segmentsInnerCircle;
    }

    public void setTextScale(float scale) {
        textPaint.setTextScaleX(scale);
        renderer.setTextScale(scale);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        renderer.setTextSize(textSize);
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Allows the time to be changed by swiping up or down.
     */
    public void setTimeChangeOn(boolean timeChangeOn) {
        this.timeChangeOn = timeChangeOn;
    }

    public void setValue(float value) {
        this.value = value;
    }

    //------------------------------------------------------------------------------------------------------------------

    public CircleDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews has to run here, before any setter or layout, because it creates the renderer
        // and gauges they use.
        initViews(context, attrs);
    }

    public CircleDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }
}
