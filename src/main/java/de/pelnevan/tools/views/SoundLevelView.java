/*
 * Draws a horizontal decibel scale from the first to the last entry of speeds, with labeled major
 * ticks and short minor ticks. On top of it go a red marker line for value and, when value2 is
 * positive, a translucent light gray marker for value2. onSizeChanged copies the view size into
 * bounds, which both drawScale and drawMarker map onto. onMeasure fixes the height at 40 dp and
 * takes the width from the parent. The setters only store values, which appear at the next draw.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SoundLevelView extends View {

    private final RectF bounds = new RectF();
    /**
     * Public default scale. The constructor assigns this same array to speeds, so a change made
     * through either reference shows in both.
     */
    public final int[] defaultSpeeds = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100};    // db
    private Paint strokePaint;
    private Paint borderPaint;
    private Paint gridPaint;
    private Paint majorGridPaint;
    private Paint tickPaint;
    private Paint markerPaint;
    private Paint bandPaint;
    private Paint labelPaint;
    private double value;
    private double value2;
    private int[] speeds;

    public SoundLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        value = 0;
        value2 = 0;
        speeds = defaultSpeeds;

        initPaints();
    }

    /**
     * Maps value linearly so that speeds[0] lands at x 0 and the last entry at the right edge. At
     * 800 px and 20..100 dB that is 10 px per dB, so 65 dB draws at x 450. Values outside the
     * scale fall beyond the edges, and the line stops 1 px short of the top and bottom.
     */
    private void drawMarker(Canvas canvas, RectF bounds, Paint pencil, double value) {
        float w = (float) (speeds[speeds.length - 1] - speeds[0]);
        float ratio = (float) (bounds.width() / w);

        float b = (float) (value * ratio) - speeds[0] * ratio;
        canvas.drawLine(b, bounds.height() - 1, b, 1, pencil);
    }

    private void drawScale(Canvas canvas, RectF bounds, int[] speeds) {
        // labels hinzufügen => beschriftet den Außenbereich.
        labelPaint.setTextSize(bounds.height() / 2.5f);

        gridPaint.setStrokeWidth(bounds.height() / 32);
        tickPaint.setStrokeWidth(bounds.height() / 16);

        canvas.drawRect(bounds, borderPaint);

        float tickOffset = (float) ((bounds.bottom - bounds.top) / 4); // rechnen nach oben
        float gridOffset = (float) ((bounds.bottom - bounds.top) / 8); // rechnen nach oben

        // Five steps per scale interval: the default 9 entries give 40 steps of width/40 px. Every
        // fifth step from 5 to 35 gets a quarter-height tick and a label, and the other steps get
        // eighth-height lines. The loop stops short of both ends, so the first and last entries
        // get no tick or label.
        int ticks = (speeds.length - 1) * 5;        // Feine Ticks zur besseren Größeneinordnung
        float ratio = bounds.width() / ticks;

        // index starts at 1 and advances once per major tick, so the labels run from speeds[1] to
        // speeds[length-2], which is 30 to 90 by default.
        int index = 1;
        for (int t = 1; t <= ticks - 1; t++) {
            if (t % 5 == 0)    // nur alle 5 Takte mit tick
            {
                float xBottom1 = bounds.height();
                float xTop = bounds.height() - tickOffset;
                canvas.drawLine(t * ratio, xBottom1, t * ratio, xTop, tickPaint);

                // Labels für jeden fünften
                String s = String.valueOf(speeds[index]);

                Rect rect = new Rect();
                labelPaint.getTextBounds(s, 0, s.length(), rect);
                float textWidth = rect.exactCenterX();
                float textHeight = rect.exactCenterY();

                // Subtracting the text bounds' centre centres the label on the tick horizontally
                // and puts its vertical centre a quarter of the height above the tick top.
                canvas.drawText(String.valueOf(speeds[index]), (float) (t * ratio) - textWidth, xTop - textHeight - tickOffset, labelPaint);
                index++;
            } else {
                canvas.drawLine(t * ratio, bounds.height(), t * ratio, bounds.height() - gridOffset, gridPaint);
            }
        }
    }

    /**
     * Liefert die Größe aus der MeasureSpec, ohne Vorgabe 200.
     *
     * @param measureSpec
     * @return
     */
    private int measureDimension(int measureSpec) {
        // UNSPECIFIED gives 200 px, while AT_MOST and EXACTLY both return the parent's size.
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

    protected void initPaints() {
        setFocusable(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(3.0f);
        gridPaint.setStyle(Paint.Style.STROKE);

        majorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorGridPaint.setColor(Color.WHITE);
        majorGridPaint.setStrokeWidth(6.0f);
        majorGridPaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(9.0f);
        tickPaint.setStyle(Paint.Style.STROKE);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(6.0f);
        markerPaint.setStyle(Paint.Style.STROKE);

        // Alpha 99 makes the value2 marker translucent, so the scale shows through it.
        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setColor(Color.LTGRAY);
        bandPaint.setStrokeWidth(6.0f);
        bandPaint.setStyle(Paint.Style.STROKE);
        bandPaint.setAlpha(99);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(28.0f);
        labelPaint.setStrokeWidth(1.0f);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    public int[] getSpeeds() {
        return speeds;
    }

    public double getValue() {
        return value;
    }

    public double getValue2() {
        return value2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScale(canvas, bounds, speeds);

        // value2 is drawn only when positive, and before value, so the red marker lies on top
        // where the two overlap.
        if (value2 > 0) {
            drawMarker(canvas, bounds, bandPaint, value2);
        }

        drawMarker(canvas, bounds, markerPaint, value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 40 dp converted to pixels, for example 120 px at 3x density,
        // whatever the parent allows.
        setMeasuredDimension(measureDimension(widthMeasureSpec), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // bounds is only filled here, so drawScale and drawMarker work on the size from the last
        // size change.
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    // Setzen der Skalenwerte

    public void setSpeeds(int[] speeds) {
        // Stores the caller's array itself rather than a copy. It needs at least two entries with
        // different ends, or the scale ratios become infinite.
        this.speeds = speeds;
    }

    public void setValue(double d) {
        value = d;
    }

    public void setValue2(double d) {
        value2 = d;
    }
}
